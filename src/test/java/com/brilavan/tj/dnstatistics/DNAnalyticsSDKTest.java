/*
 * Checks how DNAnalyticsSDK stores events: trackEvents writes one row for each accepted event and
 * adds time fields; an onResume/onPause pair records stay_time with the latest game level, token
 * balances and still-valid activities; and the first launch time kept in MMKV decides the user
 * type. setUp starts a fresh SDK and then runs the application attach and create steps.
 * TestSupport.restart followed by launch acts as a process restart that keeps the app's files and
 * MMKV.
 */
package com.brilavan.tj.dnstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.brilavan.TestSupport;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DNAnalyticsSDKTest {
    private Application app;
    private DNAnalyticsSDK agent;
    private Activity activity;

    @Before
    public void setUp() {
        app = TestSupport.start();
        agent = launch();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs attach before applicationOnCreate, the same order as the Application lifecycle.
     */
    private DNAnalyticsSDK launch() {
        DNAnalyticsSDK sdk = new DNAnalyticsSDK();
        sdk.applicationAttachBaseContext(app);
        sdk.applicationOnCreate(app);
        return sdk;
    }

    /**
     * Takes alternating keys and values; an odd count would read past the end of the array.
     */
    private static Map<String, Object> props(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void trackEventsStoresAnEventAndDropsEmptyAndDefaultLoadNames() throws Exception {
        // Of these four calls only two are stored: the empty name and the load event for the
        // "default" position are dropped, while the one for "home" is kept.
        DNAnalyticsSDK.trackEvents("level_up", props("reward", "gold"));
        DNAnalyticsSDK.trackEvents("", props());
        DNAnalyticsSDK.trackEvents("ad_banner_default_load", null);
        DNAnalyticsSDK.trackEvents("ad_banner_home_load", null);

        List<String[]> rows = TestSupport.rows();
        assertEquals(2, rows.size());
        assertEquals("level_up", rows.get(0)[0]);
        JSONObject event = new JSONObject(rows.get(0)[1]);
        assertEquals("level_up", event.getString("event_name"));
        assertEquals("gold", event.getString("reward"));
        assertTrue(Math.abs(event.getLong("event_time") - System.currentTimeMillis()) < 60000);
        assertEquals(0, event.getInt("data_status"));
        assertTrue(event.has("elapsed_real_time"));
        assertEquals("ad_banner_home_load", rows.get(1)[0]);
    }

    @Test
    public void sessionStoresStayTimeWithGameStateThatSurvivesARestart() throws Exception {
        // token_type 1 is reported as token_coin and 3 as token_power; type 2 is never sent, so
        // there is no token_diamond. An activity valid until a future date is kept and one that
        // has already expired is left out.
        DNAnalyticsSDK.trackEvents("um_plus_game_level", props("game_level", "7"));
        DNAnalyticsSDK.trackEvents("pay_token_change", props("token_type", "1", "after_token", "120"));
        DNAnalyticsSDK.trackEvents("pay_token_change", props("token_type", "3", "after_token", "5"));
        DNAnalyticsSDK.trackEvents("game_activity", props("activity_id", "spring", "valid_time", "2999/01/01"));
        DNAnalyticsSDK.trackEvents("game_activity", props("activity_id", "old", "valid_time", "2000/01/01"));

        agent.onResume(activity);
        // Sleeping 30 ms between resume and pause makes the recorded time at least 30.
        Thread.sleep(30);
        agent.onPause(activity);

        JSONObject stay = TestSupport.events("stay_time").get(0);
        assertTrue(Integer.parseInt(stay.getString("time")) >= 30);
        assertEquals("7", stay.getString("level_id"));
        assertEquals("120", stay.getString("token_coin"));
        assertEquals("5", stay.getString("token_power"));
        assertFalse(stay.has("token_diamond"));
        String activities = stay.getString("activities");
        assertTrue(activities.contains("spring"));
        assertFalse(activities.contains("old"));

        // After the restart the second stay_time still has the level, the coins and the activity,
        // so this game state is read back from storage and not only from the singletons that were
        // cleared.
        TestSupport.restart();
        agent = launch();
        agent.onResume(activity);
        Thread.sleep(5);
        agent.onPause(activity);
        JSONObject again = TestSupport.events("stay_time").get(1);
        assertEquals("7", again.getString("level_id"));
        assertEquals("120", again.getString("token_coin"));
        assertTrue(again.getString("activities").contains("spring"));
    }

    @Test
    public void firstLaunchTimeIsSavedOnceAndMarksANewUserForADay() {
        // The first applicationOnCreate saves the launch time as now, and the user type is "1".
        long first = MMKVUtils.getLong("sdk_kafka_launch_time", 0);
        assertTrue(Math.abs(first - System.currentTimeMillis()) < 60000);
        assertEquals("1", DNLogicManager.getInstance().getUserType());

        // The launch time is moved back by one day plus 1000 ms. A second applicationOnCreate
        // leaves it unchanged, and because more than 86400000 ms have now passed, the user type
        // becomes "0".
        MMKVUtils.putLong("sdk_kafka_launch_time", first - 86400000L - 1000);
        agent.applicationOnCreate(app);
        assertEquals(first - 86400000L - 1000, MMKVUtils.getLong("sdk_kafka_launch_time", 0));
        assertEquals("0", DNLogicManager.getInstance().getUserType());
    }
}
