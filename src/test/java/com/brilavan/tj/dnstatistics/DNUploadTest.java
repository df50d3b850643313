/*
 * Drives the analytics SDK's network paths against a local StatsServer whose blacklist and IP
 * table are written to a temp directory. Queued events are posted as one batch with header fields,
 * removed from the database only once the server answers, and rewritten as send_fail rows when the
 * post fails. setUp calls TestSupport.start before setting the dn.* URL properties, because start
 * resets them to closed ports; the package metadata supplies appid and channel. launchCalibrated
 * points NTP at this machine and waits for calibration, since an onPause before calibration sends
 * nothing.
 */
package com.brilavan.tj.dnstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.brilavan.TestSupport;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNTimeUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StatsServer;

/**
 * Upload, server blacklist, NTP clock and IP lookup, against the stand-in server and chrony on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DNUploadTest {
    private Path config;
    private StatsServer server;
    private String base;
    private Application app;
    private DNAnalyticsSDK agent;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        config = Files.createTempDirectory("stats-server");
        // "*" applies to every app and "lantern_game" matches the appid set below, while "other"
        // matches no app here. So at first cheat_used and tutorial_skip are blocked but level_up
        // is not.
        Files.write(config.resolve("blacklist.json"), "{\"*\":[\"cheat_used\"],\"lantern_game\":[\"tutorial_skip\"],\"other\":[\"level_up\"]}".getBytes());
        // Maps this machine's address to the city that the batch header is expected to carry.
        Files.write(config.resolve("ip_table.json"), "{\"127.0.0.1\":\"Hangzhou\"}".getBytes());
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // used.
        server = StatsServer.start(0, config);
        base = "http://127.0.0.1:" + server.port();
        app = TestSupport.start();
        System.setProperty("dn.report_url", base + "/report");
        System.setProperty("dn.black_url", base + "/black?value=");
        System.setProperty("dn.ip_url", base + "/ip");
        Bundle metaData = new Bundle();
        metaData.putString("appid", "lantern_game");
        metaData.putString("channel", "store_a");
        // The metadata is put on Robolectric's package info, where the SDK reads appid and
        // channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch() {
        agent = new DNAnalyticsSDK();
        agent.applicationAttachBaseContext(app);
        agent.applicationOnCreate(app);
    }

    private void launchCalibrated() throws Exception {
        System.setProperty("dn.ntp_host", "127.0.0.1");
        launch();
        TestSupport.await(() -> DNTimeUtils.getInstance().isCalibrated);
    }

    private JSONArray received() throws Exception {
        // The delimiter "\\A" makes the Scanner return the whole response body as one token.
        try (Scanner in = new Scanner(new java.net.URL(base + "/received").openStream()).useDelimiter("\\A")) {
            return new JSONArray(in.next());
        }
    }

    private int receivedCount() {
        try {
            return received().length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void storedEventsReachTheServerAsOneBatchWithTheHeaderAndLeaveTheQueue() throws Exception {
        launchCalibrated();
        // Waits until the IP lookup has filled in the city, so the batch header includes it.
        TestSupport.await(() -> !DNDataUtils.getInstance().city.isEmpty());
        DNAnalyticsSDK.trackEvents("level_up", null);
        DNAnalyticsSDK.trackEvents("shop_open", null);

        // onPause starts the upload; the wait ends only when the server holds one batch and the
        // local rows are gone.
        agent.onPause(activity);
        TestSupport.await(() -> receivedCount() == 1 && TestSupport.rows().isEmpty());

        JSONObject batch = received().getJSONObject(0);
        assertEquals("lantern_game", batch.getString("appid"));
        assertEquals("store_a", batch.getString("channel"));
        assertEquals("127.0.0.1", batch.getString("ip"));
        assertEquals("Hangzhou", batch.getString("city"));
        assertEquals(2, batch.getInt("eventsize"));
        JSONArray events = batch.getJSONArray("events");
        assertEquals("level_up", events.getJSONObject(0).getString("event_name"));
        assertEquals("shop_open", events.getJSONObject(1).getString("event_name"));
        // data_status, which is stored as 0, is left out of the event that is sent.
        assertFalse(events.getJSONObject(0).has("data_status"));
    }

    @Test
    public void aFailedUploadPutsTheEventsBackAsSendFailRows() throws Exception {
        launchCalibrated();
        // Changed after calibration, so only the report goes to a path the server does not serve.
        System.setProperty("dn.report_url", base + "/missing");
        DNAnalyticsSDK.trackEvents("level_up", null);

        agent.onPause(activity);
        TestSupport.await(() -> {
            List<String[]> rows = TestSupport.rows();
            // The event is stored again under the key send_fail, with its original values, and the
            // server receives nothing.
            return !rows.isEmpty() && rows.get(0)[0].equals("send_fail");
        });
        JSONObject event = new JSONObject(TestSupport.rows().get(0)[1]);
        assertEquals("level_up", event.getString("event_name"));
        assertEquals(0, receivedCount());
    }

    @Test
    public void theEventsStayQueuedUntilTheUploadAnswers() throws Exception {
        launchCalibrated();
        // The slow server holds its answer until the answer latch opens. Until then the single row
        // is still in the database, and it is removed only after the reply.
        CountDownLatch posted = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            posted.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"errCode\":\"200\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        System.setProperty("dn.report_url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/report");
        DNAnalyticsSDK.trackEvents("level_up", null);

        agent.onPause(activity);
        assertTrue(posted.await(10, TimeUnit.SECONDS));
        assertEquals(1, TestSupport.rows().size());
        answer.countDown();
        TestSupport.await(() -> TestSupport.rows().isEmpty());
        slow.stop(0);
    }

    @Test
    public void withoutANetworkTheEventsStayQueued() throws Exception {
        launchCalibrated();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, onPause sends nothing: after 300 ms the row is still queued and
        // the server has received nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DNAnalyticsSDK.trackEvents("level_up", null);

        agent.onPause(activity);
        Thread.sleep(300);
        assertEquals(1, TestSupport.rows().size());
        assertEquals(0, receivedCount());
    }

    @Test
    public void thirtyStoredEventsSendABatch() throws Exception {
        launchCalibrated();
        // After onDestroy and a new launch, 30 tracked events start an upload on their own, with
        // no onPause, and arrive as one batch of 30.
        agent.onDestroy(activity);
        launch();
        for (int i = 0; i < 30; i++) {
            DNAnalyticsSDK.trackEvents("tap_" + i, null);
        }
        TestSupport.await(() -> receivedCount() == 1);
        assertEquals(30, received().getJSONObject(0).getJSONArray("events").length());
    }

    @Test
    public void anEventStoredBeforeCalibrationGetsItsTimeRebuiltAtUpload() throws Exception {
        launch();
        DNAnalyticsSDK.trackEvents("early", null);
        long stored = new JSONObject(TestSupport.rows().get(0)[1]).getLong("event_time");
        // Idling the looper moves Robolectric's elapsed clock forward by 5 s while wall time
        // barely changes. The expected sent time is therefore the stored time minus 5000 ms,
        // within 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        System.setProperty("dn.ntp_host", "127.0.0.1");
        // The first onPause only calibrates the clock and sends nothing; the second one uploads
        // the early event.
        agent.onPause(activity);
        TestSupport.await(() -> DNTimeUtils.getInstance().isCalibrated);
        assertEquals(0, receivedCount());
        agent.onPause(activity);
        TestSupport.await(() -> receivedCount() == 1);

        long sent = received().getJSONObject(0).getJSONArray("events").getJSONObject(0).getLong("event_time");
        assertEquals(stored - 5000, sent, 1500);
    }

    @Test
    public void theServerBlacklistIsStoredAndAskedForAtMostEveryThreeHours() throws Exception {
        launch();
        agent.onCreate(activity);
        // onCreate fetches the blacklist and stores it in MMKV. tutorial_skip, listed for this
        // app, and cheat_used, listed under "*", are then dropped, and only level_up is stored.
        TestSupport.await(() -> MMKVUtils.getString("sdk_kafka_black", "").contains("tutorial_skip"));
        DNAnalyticsSDK.trackEvents("tutorial_skip", null);
        DNAnalyticsSDK.trackEvents("cheat_used", null);
        DNAnalyticsSDK.trackEvents("level_up", null);
        assertEquals(1, TestSupport.rows().size());

        // The server's list changes, but within three hours the SDK does not ask again, so the
        // stored list still blocks tutorial_skip and lets the second level_up through.
        Files.write(config.resolve("blacklist.json"), "{\"*\":[\"level_up\"]}".getBytes());
        TestSupport.restart();
        launch();
        agent.onCreate(activity);
        Thread.sleep(300);
        DNAnalyticsSDK.trackEvents("tutorial_skip", null);
        DNAnalyticsSDK.trackEvents("level_up", null);
        assertEquals(2, TestSupport.events("level_up").size());
        assertTrue(TestSupport.events("tutorial_skip").isEmpty());

        // Moving the fetch time back by 3 hours and 1 second makes the next onCreate fetch again.
        // The stored list becomes ["level_up"], so the new level_up is dropped and the rows stay
        // at 2.
        MMKVUtils.putLong("sdk_kafka_black_time", System.currentTimeMillis() - 3 * 3600 * 1000L - 1000);
        TestSupport.restart();
        launch();
        agent.onCreate(activity);
        TestSupport.await(() -> MMKVUtils.getString("sdk_kafka_black", "").equals("[\"level_up\"]"));
        DNAnalyticsSDK.trackEvents("level_up", null);
        assertEquals(2, TestSupport.rows().size());
    }
}
