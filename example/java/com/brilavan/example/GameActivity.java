/*
 * Runs a game screen that connects the statistics agent and the ad SDK. onCreate forwards the
 * lifecycle to the DNAnalyticsSDK held by GameApp and records three sample events. It then
 * initialises the ad bootstrap, starts loading three ADParams and posts showAds to the main looper
 * one second later. showAds logs each param's status, dispatches the native plaque, shows the
 * banner in the current activity's container and opens the video. onResume, onPause and onDestroy
 * forward to the same statistics object.
 */
package com.brilavan.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.tj.dnstatistics.DNAnalyticsSDK;
import com.norneVio.ADAgents.AdSdkBootstrap;
import com.norneVio.ADAgents.MobivistaAgent;
import com.norneVio.ADAgents.NativeAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's screen: it forwards its lifecycle to the statistics agent, records a few game
 * events, and loads a native plaque, a banner and a reward video from Mintegral, which it shows a
 * second later.
 */
public class GameActivity extends Activity {
    /**
     * One agent instance serves both the banner and the video, so their loads and shows go through
     * the same object.
     */
    private final MobivistaAgent mintegral = new MobivistaAgent();
    private final NativeAgent nativeAgent = new NativeAgent();
    private final ADParam plaque = ad(1, "plaque", "native_plaque");
    private final ADParam banner = ad(2, "banner", "banner_home");
    private final ADParam video = ad(3, "video", "video_bonus");

    /**
     * Each param's events follow ADParam's naming ad_<openType>_home_<action>; e.g. ad(2,
     * "banner", "banner_home") gives id 2, code banner_home and sid mv_banner, so its show is
     * recorded as ad_banner_home_show.
     */
    private static ADParam ad(int id, String openType, String unit) {
        Map<String, String> values = new HashMap<>();
        values.put("id", String.valueOf(id));
        values.put("type", "msg");
        values.put("openType", openType);
        values.put("subStyle", "1");
        values.put("positionName", "home");
        values.put("code", unit);
        values.put("sid", "mv_" + openType);
        values.put("platform", "Mobivista");
        return new ADParam(values);
    }

    /**
     * Reads the arguments as key, value, key, value and expects an even count; with an odd count
     * the last key has no value and indexing it throws.
     */
    private static Map<String, Object> event(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The cast requires the activity to run under GameApp, which owns the single statistics
     * object.
     */
    private DNAnalyticsSDK statistics() {
        return ((GameApp) getApplication()).statistics;
    }

    /** ADParam's statuses by their numbers. */
    private static final String[] STATUS = {"idle", "loaded", "load failed", "opening", "closing", "closed"};

    /**
     * STATUS is indexed by the status number, which matches ADParam's constants 0 to 5 in order.
     */
    private static void print(String step, ADParam param) {
        System.out.println("[game] " + step + ": " + param.getOpenType() + " " + STATUS[param.getStatus()]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statistics().onCreate(this);
        DNAnalyticsSDK.trackEvents("um_plus_game_level", event("game_level", "3"));
        DNAnalyticsSDK.trackEvents("pay_token_change", event("token_type", "1", "after_token", "250"));
        DNAnalyticsSDK.trackEvents("level_start", event("level", "3"));
        System.out.println("[game] recorded um_plus_game_level, pay_token_change, level_start");

        AdSdkBootstrap.init("mv_app_1", "mv_key_1");
        nativeAgent.loadAd(plaque);
        mintegral.loadBanner(banner);
        mintegral.loadVideo(video);
        // showAds runs on the main thread one second after the loads start; nothing here checks
        // that the loads have finished by then.
        new Handler(Looper.getMainLooper()).postDelayed(this::showAds, 1000);
    }

    private void showAds() {
        print("loaded", plaque);
        print("loaded", banner);
        print("loaded", video);
        boolean shown = SDKManager.getInstance().getNativeDispatch().dispatchNativeAd(plaque, null);
        System.out.println("[game] native plaque dispatched: " + shown);
        mintegral.showBanner(banner, SDKManager.getInstance().getADContainer(banner));
        print("shown", banner);
        mintegral.openVideo(video);
    }

    @Override
    protected void onResume() {
        super.onResume();
        statistics().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        print("on pause", video);
        statistics().onPause(this);
    }

    @Override
    protected void onDestroy() {
        statistics().onDestroy(this);
        super.onDestroy();
    }
}
