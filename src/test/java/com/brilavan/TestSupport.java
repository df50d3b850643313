package com.brilavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.tj.dnstatistics.db.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Robolectric keeps static state between tests of one run: start() clears the SDK's singletons,
 * as a new process would have them, and points every outside address at this machine.
 */
public final class TestSupport {
    private static final String[] SINGLETONS = {
            "com.brilavan.tj.dnstatistics.business.DNLogicManager",
            "com.brilavan.tj.dnstatistics.business.DNEventBlackManager",
            "com.brilavan.tj.dnstatistics.business.DNGameBusinessManager",
            "com.brilavan.tj.dnstatistics.business.DNFieldManager",
            "com.brilavan.tj.dnstatistics.db.DNSQLManager",
            "com.brilavan.tj.dnstatistics.utils.DNDataUtils",
            "com.brilavan.tj.dnstatistics.utils.DNTimeUtils",
            "com.brilavan.tj.dnstatistics.utils.DNThreadPools",
            "com.brilavan.tj.dnstatistics.SystemInformation",
            "com.brilavan.ad.common.SDKManager",
            "com.mbridge.msdk.StandInAds",
            "com.norneVio.ADAgents.AdSdkBootstrap",
    };

    private TestSupport() {
    }

    /**
     * A fresh SDK on this test's Application. NTP and servers point at unused local ports; each
     * test gets its own background pool, so the NTP requests left waiting by earlier tests hold
     * none of its work back.
     */
    public static Application start() {
        System.setProperty("dn.ntp_host", "127.0.0.2");
        System.setProperty("dn.report_url", "http://127.0.0.1:9/report");
        System.setProperty("dn.black_url", "http://127.0.0.1:9/black?value=");
        System.setProperty("dn.ip_url", "http://127.0.0.1:9/ip");
        return restart();
    }

    /** Clears the singletons, as a new process would, keeping the app's files. */
    public static Application restart() {
        try {
            Class<?> timer = Class.forName("com.brilavan.tj.dnstatistics.business.DNDataReprotManager");
            Field instance = timer.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                timer.getMethod("stopTimer").invoke(instance.get(null));
                instance.set(null, null);
            }
            for (String name : SINGLETONS) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                        f.setAccessible(true);
                        f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
                    }
                }
            }
            Field needsInit = Class.forName("com.norneVio.ADAgents.AdSdkBootstrap").getDeclaredField("needsInit");
            needsInit.setAccessible(true);
            needsInit.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        SDKManager.getInstance().init(app);
        return app;
    }

    /** An ad's param at position "home", with its sid, code and platform, and more key/values. */
    public static ADParam adParam(int id, String type, String openType, String... more) {
        Map<String, String> values = new HashMap<>();
        values.put("id", String.valueOf(id));
        values.put("type", type);
        values.put("openType", openType);
        values.put("positionName", "home");
        values.put("sid", "sid_" + id);
        values.put("code", "unit_" + id);
        values.put("platform", "Mobivista");
        for (int i = 0; i < more.length; i += 2) {
            values.put(more[i], more[i + 1]);
        }
        return new ADParam(values);
    }

    /** The stored event rows, oldest first, as [event_key, event_values]. */
    public static List<String[]> rows() {
        List<String[]> rows = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "dn_statistics.db", null, 1).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT event_key, event_values FROM dn_statistics ORDER BY id", null)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return rows;
    }

    /** The stored events named so, parsed. */
    public static List<JSONObject> events(String name) {
        List<JSONObject> events = new ArrayList<>();
        for (String[] row : rows()) {
            try {
                JSONObject event = new JSONObject(row[1]);
                if (name.equals(event.optString("event_name"))) {
                    events.add(event);
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return events;
    }

    /** Waits up to 10 s, running the main looper, for work that answers on the main thread. */
    public static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    /** Serves a PNG image of the given size at http://127.0.0.1:port/any-name; other paths 404. */
    public static HttpServer imageServer(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean image = exchange.getRequestURI().getPath().endsWith(".png");
            exchange.sendResponseHeaders(image ? 200 : 404, image ? png.size() : -1);
            if (image) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Waits up to 10 s for work on the SDK's background threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
