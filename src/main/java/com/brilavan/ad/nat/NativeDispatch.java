/*
 * Keeps two id-keyed registries, one of native ad data and one of the views showing it, and routes
 * open, close and click requests to those views. dispatchNativeAd and openEmbeddedAd build a view
 * for an ADParam, register it under the param id and show it in a container, using the SDK's
 * container when none is passed. Close listeners set on each view remove its registry entries
 * again. closeNativeAD and closeEmbeddedAd find a registered view by position name or by id and
 * ask it to close, and eventCallBack forwards click events to the view; negative ids are never
 * stored.
 */
package com.brilavan.ad.nat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.view.MixNativeBannerView;
import com.brilavan.ad.nat.view.NativeEmbeddedAdView;
import com.brilavan.ad.nat.view.NativeGifBannerView;
import com.brilavan.ad.nat.view.NativeIconView;
import com.brilavan.ad.nat.view.NativeSplashView;
import com.brilavan.ad.nat.view.NewNativeMsgView;
import com.brilavan.ad.nat.view.NewNativePlaqueView;
import com.brilavan.ad.nat.view.NewNativeYuansView;
import com.brilavan.ad.nat.view.NewYearBannerView;
import com.brilavan.ad.nat.view.NewYearPlaqueView;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.autotest.AutoTestParam;

import java.util.HashMap;

public class NativeDispatch {
    private String tag = NativeDispatch.class.getSimpleName();
    /**
     * Native data per ADParam id; closeNativeAD scans it by position name, and entries are dropped
     * when a dispatch fails or a dispatched view closes.
     */
    private SparseArray<NativeData> nativeDatas = new SparseArray<>();

    /**
     * Views currently shown, per ADParam id; an entry exists from just before showAd until the
     * view's close listener runs.
     */
    private SparseArray<BaseNativeView> baseViews = new SparseArray<>();

    /**
     * Picks the view class from the open type, then the substyle: "plaque" with substyle 17 gives
     * NewYearPlaqueView, "banner" with substyle 5 gives NewYearBannerView, 7 gives
     * NativeGifBannerView and 9 gives MixNativeBannerView; any other open type yields null, which
     * dispatchNativeAd reports as openFail "-19".
     */
    private BaseNativeView createView(Context activity, final ADParam param, NativeAdData nativeAdData) {
        BaseNativeView mView;
        String typeStyle = param.getOpenType();
        switch (typeStyle) {
            case "icon":
                mView = new NativeIconView(activity, nativeAdData);
                break;
            case "msg":
                mView = new NewNativeMsgView(activity, nativeAdData);
                break;
            case "plaque":
                int subStyle = param.getSubstyle();
                switch (subStyle) {
                    case 16:
                    case 17:
                    case 18:
                        mView = new NewYearPlaqueView(activity, nativeAdData);
                        break;
                    default:
                        mView = new NewNativePlaqueView(activity, nativeAdData);
                        break;
                }
                break;
            case "banner":
                // The banner case reads the substyle from the ad data's own param, not from the
                // param passed in.
                subStyle = nativeAdData.getAdParam().getSubstyle();
                if (subStyle == 5) {
                    mView = new NewYearBannerView(activity, nativeAdData);
                } else if (subStyle > 5 && subStyle < 9) {
                    mView = new NativeGifBannerView(activity, nativeAdData);
                } else {
                    mView = new MixNativeBannerView(activity, nativeAdData);
                }
                break;
            default:
                mView = null;
                break;
        }
        return mView;
    }

    /**
     * Copies the incoming values into the SDK-held param with the same id before closing; if the
     * SDK holds no param for that id, no view is closed.
     */
    public boolean closeEmbeddedAd(ADParam param) {
        ADParam mParam = SDKManager.getInstance().getAdParam(param.getId());
        if (mParam != null) {
            mParam.update(param);
            BaseNativeView baseNativeView = baseViews.get(param.getId());
            if (baseNativeView != null) {
                baseNativeView.closeAd();
            }
        }
        return false;
    }

    /**
     * Closes only the first matching entry that also has a registered view; matches without a view
     * are skipped and the scan goes on, and any exception is logged rather than thrown.
     */
    public void closeNativeAD(String positionName) {
        try {
            ADParam adParam;
            for (int i = 0; i < nativeDatas.size(); i++) {
                adParam = nativeDatas.valueAt(i).getADParam();
                LogUtil.d("ad-manager", "PositionName: " + adParam.getPositionName());
                if (TextUtils.equals(adParam.getPositionName(), positionName)) {
                    if (baseViews.get(adParam.getId()) != null) {
                        LogUtil.e("ad-manager", "SDKManager closeNativeAD adParam.id=" + adParam.getId());
                        baseViews.get(adParam.getId()).closeAd();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("ad-manager", "SDKManager closeNativeAD error", e);
        }
    }

    /**
     * Only "natSplash", "msg" and "yuans" are shown; "msg" defers to createView, so the final view
     * class depends on the open type. Returns true once showAd has been called.
     */
    public boolean dispatchNativeAd(final ADParam param, ADContainer container) {
        String type = param.getType();
        NativeData nativeData = SDKManager.getInstance().getNativeData(param);
        Activity activity = SDKManager.getInstance().getCurrentActivity();
        NativeAdData nativeAdData = (NativeAdData) nativeData;
        String platformName = param.getPlatformName();
        if (nativeData == null) {
            LogUtil.i(tag, "NativeDispatch dispatchNativeAd NativeData is null");
            return false;
        }
        BaseNativeView baseNativeView = null;
        switch (type) {
            case "natSplash":
                baseNativeView = new NativeSplashView(activity, nativeAdData);
                break;
            case "msg":
                baseNativeView = createView(activity, param, nativeAdData);
                break;
            case "yuans":
                baseNativeView = new NewNativeYuansView(activity, nativeAdData);
                // The copy must come before the overwrite below, otherwise closeViewSize would
                // receive "-1" instead of the original subStyle.
                param.setValue("closeViewSize", param.getValue("subStyle"));
                param.setValue("subStyle", "-1");//关闭按钮大小部分修改
                break;
            default:
                param.openFail("-19", "not find this platform : " + platformName);
                LogUtil.i(tag, "NativeDispatch openAD  not find this platform : " + platformName);
                // Failures drop the stored native data for this id, so the data is not left in the
                // registry after a failed open.
                removeNativeData(param.getId());
                return false;
        }
        if (baseNativeView == null) {
            param.openFail("-19", "baseNativeView is null");
            LogUtil.i(tag, "NativeDispatch baseNativeView is null");
            removeNativeData(param.getId());
            return false;
        }
        // Removes both registry entries when the view closes, so later lookups by this id return
        // null.
        baseNativeView.setOnCloseListener(new BaseNativeView.OnCloseListener() {
            @Override
            public void onClose() {
                removeBaseNativeView(param.getId());
                removeNativeData(param.getId());
            }
        });
        param.onSelfShow();
        param.setStatusOpening();
        // Registered before showAd so that eventCallBack and the close methods can reach the view
        // while it is being shown.
        putBaseNativeView(param.getId(), baseNativeView);
        if (container == null) {
            container = SDKManager.getInstance().getADContainer(param);
        }
        baseNativeView.showAd(param, container);
        return true;
    }

    /**
     * Ids without a registered view and events other than CLICK are ignored.
     */
    public void eventCallBack(int id, int event, Object msg) {
        BaseNativeView baseNativeView = baseViews.get(id);
        if (baseNativeView == null) {
            return;
        }
        switch (event) {
            case EventType.CLICK:
                baseNativeView.onAdClick();
                break;
        }
    }

    public BaseNativeView getBaseNativeViewById(int id) {
        // Negative ids return null without a lookup.
        if (id >= 0) {
            return baseViews.get(id);
        }
        return null;
    }

    public NativeData getNativeDataById(int id) {
        if (id >= 0) {
            return nativeDatas.get(id);
        }
        return null;
    }

    /**
     * Returns true once the view is handed its view_json. When opening throws, the failure is
     * printed, reported as openFail and false is returned.
     */
    public boolean openEmbeddedAd(NativeData nativeData, ADContainer container) {
        // Missing data or param returns false without reporting openFail.
        if (nativeData == null || nativeData.getADParam() == null) {
            return false;
        }
        try {
            ADParam param = nativeData.getADParam();
            ADParam mParam = SDKManager.getInstance().getAdParam(param.getId());
            HashMap<String, String> paramsMap = param.getParams();
            // Banner opens skip AutoTestParam; every other open type passes its params map there
            // first.
            if (!param.getOpenType().equals("banner")) {
                AutoTestParam.setOpenADParams(paramsMap);
            }
            // Syncs the SDK-held param with this one before the SDK prunes its param list.
            mParam.update(param);
            SDKManager.getInstance().removeInvialedParams();

            LogUtil.i(tag, "SDKManager openAD  param = " + param);
            param.setStatusOpening();
            if (container == null) {
                container = SDKManager.getInstance().getADContainer(param);
            }

            param.onSelfShow();
            NativeEmbeddedAdView nativeAdView = new NativeEmbeddedAdView(SDKManager.getInstance().getCurrentActivity(), (NativeAdData) nativeData);
            // Unlike dispatchNativeAd, closing removes only the view; the native data stays in
            // nativeDatas.
            nativeAdView.setOnCloseListener(new BaseNativeView.OnCloseListener() {
                @Override
                public void onClose() {
                    removeBaseNativeView(param.getId());
                }
            });
            String jsonViews = param.getValue("view_json");
            nativeAdView.showAd(jsonViews, container);
            // Registered after showAd, so if showAd throws no view is stored and the catch reports
            // openFail.
            putBaseNativeView(param.getId(), nativeAdView);
        } catch (Throwable e) {
            e.printStackTrace();
            nativeData.getADParam().openFail("-19", String.valueOf(e));
            return false;
        }
        return true;
    }

    /**
     * An existing view under the same id is replaced.
     */
    public void putBaseNativeView(int id, BaseNativeView baseNativeView) {
        if (id >= 0) {
            baseViews.put(id, baseNativeView);
        }
    }

    public void putNativeData(int id, NativeData nativeData) {
        if (id >= 0) {
            nativeDatas.put(id, nativeData);
        }
    }

    public void removeBaseNativeView(int id) {
        if (id >= 0) {
            baseViews.remove(id);
        }
    }

    public void removeNativeData(int id) {
        if (id >= 0) {
            nativeDatas.remove(id);
        }
    }

    /**
     * Event codes accepted by eventCallBack; CLICK (1) is the only one it handles.
     */
    public static class EventType {
        public final static int CLICK = 1;
    }
}
