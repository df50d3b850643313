package com.brilavan.ad.common;

import android.app.Application;

/**
 * The library's one entry point: the host app hands its Application to init, and every part of
 * the SDK takes its context from here.
 */
public class SDKManager {
    private static SDKManager instance;
    private Application application;

    private SDKManager() {
    }

    public static synchronized SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
