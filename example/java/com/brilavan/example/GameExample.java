/*
 * Runs GameActivity under Robolectric and checks that the local report server's batch count grows.
 * received fetches the server's /received endpoint and parses the whole body as a JSON array of
 * batches. play counts the batches first, drives the activity through setup, idles the main
 * looper, waits for clock calibration and pauses. It then polls until a new batch appears and
 * prints the newest one.
 */
package com.brilavan.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavan.tj.dnstatistics.utils.DNTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/**
 * Starts the example game under Robolectric, the Android host here, plays its screen for a few
 * seconds, leaves it, and prints what the report server received. It fails when nothing arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    private static JSONArray received() throws Exception {
        // The \\A delimiter makes next() return the whole response body as one token.
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8765/received").openStream()).useDelimiter("\\A")) {
            return new JSONArray(in.next());
        }
    }

    @Test
    public void play() throws Exception {
        int before = received().length();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Advancing the looper's clock three seconds runs the showAds posted one second after
        // onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits at most 100 × 50 ms, about five seconds; the test goes on whether or not
        // calibration succeeded.
        for (int i = 0; i < 100 && !DNTimeUtils.getInstance().isCalibrated; i++) {
            Thread.sleep(50);
        }
        System.out.println("[game] clock calibrated by NTP: " + DNTimeUtils.getInstance().isCalibrated);
        game.pause();

        JSONArray batches = received();
        // Polls at most 100 times at 100 ms, about ten seconds, for a batch beyond the count taken
        // before the game started.
        for (int i = 0; i < 100 && batches.length() == before; i++) {
            Thread.sleep(100);
            batches = received();
        }
        game.stop().destroy();
        if (batches.length() == before) {
            throw new AssertionError("the report server received nothing; is it running (README)?");
        }
        JSONObject batch = batches.getJSONObject(batches.length() - 1);
        System.out.println("[server] received " + batch.getInt("eventsize") + " events for appid "
                + batch.getString("appid") + ", channel " + batch.getString("channel") + ", city " + batch.optString("city"));
        JSONArray events = batch.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            System.out.println("[server]   " + events.getJSONObject(i));
        }
    }
}
