package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.DNAnalyticsSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad's parameters (a string map: id, type, openType, subStyle, code, sid, platform,
 * positionName, bidding, tradeId, x/y/width/height, xdelay, view_json ...), its status and its
 * listeners. Its events are recorded by the statistics module as
 * ad_&lt;openType&gt;_&lt;positionName&gt;_&lt;action&gt;, with the sid, code and platform.
 */
public class ADParam {
    public static final int ADItemStaus_Idle = 0;
    public static final int ADItemStaus_LoadSuccess = 1;
    public static final int ADItemStaus_LoadFail = 2;
    public static final int ADItemStaus_Opening = 3;
    public static final int ADItemStaus_Closing = 4;
    public static final int ADItemStaus_Closed = 5;

    public interface BiddingResult {
        void onWin();

        void onFail();
    }

    public interface NativeDataColseListener {
        void nativeClose();
    }

    private final HashMap<String, String> params = new HashMap<>();
    private int status = ADItemStaus_Idle;
    private BiddingResult biddingResult;
    private NativeDataColseListener nativeDataColseListener;

    public ADParam(Map<String, String> params) {
        this.params.putAll(params);
    }

    /** "" for a key the param does not have. */
    public String getValue(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    public void setValue(String key, String value) {
        params.put(key, value);
    }

    /** -1 for a key the param does not have or that is not a number. */
    public int getIntValue(String key) {
        try {
            return Integer.parseInt(getValue(key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /** Takes over the other param's values. */
    public void update(ADParam other) {
        if (other != null && other != this) {
            params.putAll(other.params);
        }
    }

    public int getId() {
        return getIntValue("id");
    }

    public String getCode() {
        return getValue("code");
    }

    public String getSid() {
        return getValue("sid");
    }

    public String getType() {
        return getValue("type");
    }

    public String getOpenType() {
        return getValue("openType");
    }

    public int getSubstyle() {
        return getIntValue("subStyle");
    }

    public String getPlatformName() {
        return getValue("platform");
    }

    public String getPositionName() {
        return getValue("positionName");
    }

    public String getTradeId() {
        return getValue("tradeId");
    }

    public boolean isBidding() {
        return "1".equals(getValue("bidding")) || "true".equals(getValue("bidding"));
    }

    public int getStatus() {
        return status;
    }

    /** A loaded param is held by SDKManager until it is closed. */
    public void setStatusLoadSuccess() {
        status = ADItemStaus_LoadSuccess;
        SDKManager.getInstance().putAdParam(this);
    }

    public void setStatusLoadFail(String code, String msg) {
        status = ADItemStaus_LoadFail;
        track("load_fail", code, msg);
    }

    public void setStatusOpening() {
        status = ADItemStaus_Opening;
    }

    /** Closing also releases the platform's native data, once. */
    public void setStatusClosed() {
        status = ADItemStaus_Closed;
        NativeDataColseListener listener = nativeDataColseListener;
        nativeDataColseListener = null;
        if (listener != null) {
            listener.nativeClose();
        }
    }

    public void setmNativeDataColseListener(NativeDataColseListener listener) {
        nativeDataColseListener = listener;
    }

    /** Hands native data to the display, where NativeDispatch finds it, and marks the load. */
    public void setNativeDataLoadSuccess(NativeData data) {
        SDKManager.getInstance().getNativeDispatch().putNativeData(getId(), data);
        setStatusLoadSuccess();
    }

    public void setBiddingResult(BiddingResult result) {
        biddingResult = result;
    }

    /** Settles the bid: a price above 0 wins; otherwise the bid is lost and the load fails. */
    public void biddingLoaded(int price) {
        setValue("price", String.valueOf(price));
        if (price > 0) {
            if (biddingResult != null) {
                biddingResult.onWin();
            }
        } else {
            if (biddingResult != null) {
                biddingResult.onFail();
            }
            setStatusLoadFail("-1", "bidding failed");
        }
    }

    public void onDataLoaded() {
        track("load", null, null);
    }

    public void onSelfShow() {
        track("selfshow", null, null);
    }

    public void onADShow() {
        track("show", null, null);
    }

    public void onClicked() {
        track("click", null, null);
    }

    public void onADReward() {
        track("reward", null, null);
    }

    public void openSuccess() {
        track("open_success", null, null);
    }

    public void openFail(String code, String msg) {
        track("open_fail", code, msg);
    }

    public void openFail(String code, String msg, String platformCode, String platformMsg) {
        track("open_fail", TextUtils.isEmpty(platformCode) ? code : code + "/" + platformCode,
                TextUtils.isEmpty(platformMsg) ? msg : msg + "/" + platformMsg);
    }

    private void track(String action, String errCode, String errMsg) {
        String name = "ad_" + getOpenType() + "_" + getPositionName() + "_" + action;
        LogUtil.i("ad-manager", name + " id=" + getId() + (errCode == null ? "" : " code=" + errCode + " msg=" + errMsg));
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("sid", getSid());
        properties.put("code", getCode());
        properties.put("platform", getPlatformName());
        if (errCode != null) {
            properties.put("err_code", errCode);
            properties.put("err_msg", String.valueOf(errMsg));
        }
        DNAnalyticsSDK.trackEvents(name, properties);
    }

    @Override
    public String toString() {
        return "ADParam" + params;
    }
}
