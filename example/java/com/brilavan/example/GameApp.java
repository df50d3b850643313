package com.brilavan.example;

import android.app.Application;
import android.content.Context;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.tj.dnstatistics.DNAnalyticsSDK;

/**
 * The game's Application: it hands itself to the SDK and to the statistics agent.
 */
public class GameApp extends Application {
    final DNAnalyticsSDK statistics = new DNAnalyticsSDK();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SDKManager.getInstance().init(this);
        statistics.applicationAttachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        statistics.applicationOnCreate(this);
    }
}
