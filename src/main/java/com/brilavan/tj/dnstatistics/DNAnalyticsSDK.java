/*
 * Adapts the BaseTJAgent callbacks to the DNLogicManager singleton, which does the real work.
 * Setup runs from applicationAttachBaseContext, which stores the context, opens the database and
 * starts the report timer. applicationOnCreate then records the first launch time. Activity create
 * and resume open a session clock, pause closes it and flushes stored events, and destroy stops
 * the timer. Custom events enter only through the static trackEvents.
 */
package com.brilavan.tj.dnstatistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilavan.tj.BaseTJAgent;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class DNAnalyticsSDK extends BaseTJAgent{

    /**
     * Static so callers need no agent instance; the map may be null but, when given, must be
     * mutable because DNLogicManager adds keys to it.
     */
    public static void trackEvents(String event_name, Map<String, Object> propertiesMap){
        DNLogicManager.getInstance().trackEvents(event_name, propertiesMap);
    }

    @Override
    public boolean init(Context context) {
        // Returns true without doing anything; setup happens in applicationAttachBaseContext
        // instead.
        return true;
    }

    @Override
    public void onResume(Activity activity) {
        DNLogicManager.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        DNLogicManager.getInstance().onPause();
    }

    @Override
    public void onCreate(Activity activity) {
        DNLogicManager.getInstance().onCreate();
    }

    @Override
    public void onDestroy(Activity activity) {
        DNLogicManager.getInstance().onDestroy();
    }

    @Override
    public void applicationOnCreate(Application application) {
        // Write-once: a launch time already stored is kept, so it stays the very first launch.
        DNLogicManager.getInstance().saveLaunchTimeKey();
    }

    @Override
    public void applicationAttachBaseContext(Application application) {
        // Must run before the other callbacks, since it sets the context that later device lookups
        // and the database depend on.
        DNLogicManager.getInstance().init(application);
    }

    /**
     * This and all later overrides have empty bodies, so those callbacks store no event.
     */
    @Override
    public void event(Context context, String label) {
    }

    @Override
    public void event(Context context, String eventId, String eventName) {
    }

    @Override
    public void event(Context context, String eventId, HashMap<String, String> attributes) {
    }

    @Override
    public void eventValue(Context context, String eventId, HashMap<String, String> attributes, int duration) {
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
    }

    @Override
    public void setOpenGLContext(GL10 gl) {
    }

    @Override
    public void pay(double cash, String orderId, int quantity, double price, int source) {
    }

    @Override
    public void pay(double cash, double coin, int source) {
    }

    @Override
    public void bonus(double coin, int source) {
    }

    @Override
    public void bonus(String item, int amount, double price, int source) {
    }

    @Override
    public void buy(String item, int amount, double price) {
    }

    @Override
    public void use(String item, int amount, double price) {
    }

    @Override
    public void startLevel(String level) {
    }

    @Override
    public void finishLevel(String item, String flag) {
    }

    @Override
    public void failLevel(String item, String cause) {
    }

    @Override
    public void setPlayerLevel(int level) {
    }

    @Override
    public void profileSignIn(String id) {
    }

    @Override
    public void profileSignOff() {
    }

    @Override
    public void profileSignIn(String provider, String id) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
