/*
 * Holds process-wide SDK state behind a lazily created singleton: the Application, the activity in
 * front, loaded ADParams by id, and the NativeDispatch. init registers lifecycle callbacks that
 * keep currentActivity up to date. It must run before activities are created for
 * getCurrentActivity and getADContainer to see them. ADParam.setStatusLoadSuccess adds params
 * here, and removeInvialedParams prunes them.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NativeDispatch;

/**
 * The library's one entry point: the host app hands its Application to init, and every part of
 * the SDK takes its context, the current activity, the loaded ads and their container from here.
 */
public class SDKManager {
    private static SDKManager instance;
    private Application application;
    private Activity currentActivity;
    private final SparseArray<ADParam> adParams = new SparseArray<>();
    private final NativeDispatch nativeDispatch = new NativeDispatch();

    private SDKManager() {
    }

    /**
     * synchronized so two threads calling it first at the same moment cannot each create an
     * instance.
     */
    public static synchronized SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the current one, so an older activity
                // destroyed after a newer one resumed leaves the newer one in place.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public NativeDispatch getNativeDispatch() {
        return nativeDispatch;
    }

    void putAdParam(ADParam param) {
        // Keyed by getId, so a param with the same id replaces the earlier one; a missing or
        // non-numeric id maps to -1.
        adParams.put(param.getId(), param);
    }

    public ADParam getAdParam(int id) {
        return adParams.get(id);
    }

    /** Drops the params that are closed or failed to load. */
    public void removeInvialedParams() {
        // Walks backwards so removeAt does not shift the entries still to be checked.
        for (int i = adParams.size() - 1; i >= 0; i--) {
            int status = adParams.valueAt(i).getStatus();
            if (status == ADParam.ADItemStaus_Closed || status == ADParam.ADItemStaus_LoadFail) {
                adParams.removeAt(i);
            }
        }
    }

    public NativeData getNativeData(ADParam param) {
        return nativeDispatch.getNativeDataById(param.getId());
    }

    public ADContainer getADContainer(ADParam param) {
        // The param is ignored: the container wraps the activity that is current at call time.
        // That is null before init or after it is destroyed, and ADContainer then only logs.
        return new ADContainer(currentActivity);
    }
}
