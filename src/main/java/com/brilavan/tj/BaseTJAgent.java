/*
 * Declares the contract that each statistics plug-in implements; it holds no state or code of its
 * own. init takes a Context and returns a boolean. The remaining methods split into lifecycle
 * forwarding and game reporting: events, payments, rewards, item trades, levels and player
 * profiles.
 */
package com.brilavan.tj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * A statistics plug-in. The host app drives it: the Application's attachBaseContext and onCreate,
 * then each Activity's lifecycle, and the game's own events.
 */
public abstract class BaseTJAgent {

    public abstract boolean init(Context context);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onCreate(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void applicationOnCreate(Application application);

    /**
     * Runs during the Application's attachBaseContext, so per the Android lifecycle it comes
     * before applicationOnCreate.
     */
    public abstract void applicationAttachBaseContext(Application application);

    /**
     * There are three event overloads: a bare label, an id with a name, or an id with an attribute
     * map. eventValue adds an int duration to the map form.
     */
    public abstract void event(Context context, String label);

    public abstract void event(Context context, String eventId, String eventName);

    public abstract void event(Context context, String eventId, HashMap<String, String> attributes);

    public abstract void eventValue(Context context, String eventId, HashMap<String, String> attributes, int duration);

    public abstract void setDebugMode(boolean isDebugMode);

    public abstract void setOpenGLContext(GL10 gl);

    /**
     * Two pay overloads: one with an order id, quantity and unit price beside the cash, the other
     * with cash and a coin amount; both end with an int source.
     */
    public abstract void pay(double cash, String orderId, int quantity, double price, int source);

    public abstract void pay(double cash, double coin, int source);

    /**
     * bonus gives either an amount of coin or an item with an amount and unit price; both take a
     * source.
     */
    public abstract void bonus(double coin, int source);

    public abstract void bonus(String item, int amount, double price, int source);

    public abstract void buy(String item, int amount, double price);

    public abstract void use(String item, int amount, double price);

    public abstract void startLevel(String level);

    public abstract void finishLevel(String item, String flag);

    public abstract void failLevel(String item, String cause);

    public abstract void setPlayerLevel(int level);

    public abstract void profileSignIn(String id);

    public abstract void profileSignOff();

    /**
     * A second sign-in overload that passes a provider before the id.
     */
    public abstract void profileSignIn(String provider, String id);

    /**
     * Receives an Activity's onActivityResult arguments: request code, result code and the
     * returned Intent.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
