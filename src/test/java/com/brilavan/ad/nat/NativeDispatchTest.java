/*
 * Exercises NativeDispatch, which turns a loaded native ad's param into a view chosen by its type,
 * openType and subStyle, attaches it to the activity's content frame and records open, show, click
 * and close events. Each test first registers NativeAdData through load, then calls
 * dispatchNativeAd or openEmbeddedAd and checks the view's class, parent and layout params, plus
 * the events that TestSupport reads back from the statistics database. setUp runs
 * TestSupport.start before anything else, so the SDK and its dispatcher are new for each test. The
 * local image server gives a download either a real PNG or a 404.
 */
package com.brilavan.ad.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.TestSupport;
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
import com.brilavan.mediation.ad.manager.R;
import com.brilavan.tj.dnstatistics.DNAnalyticsSDK;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NativeDispatchTest {
    private Application app;
    private Activity activity;
    private NativeDispatch dispatch;
    /**
     * Local HTTP server on a port the system picks; any path ending in .png gets a 640x360 PNG and
     * every other path gets a 404. tearDown stops it, so each test has its own server.
     */
    private HttpServer images;
    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        // start clears the singletons and initialises SDKManager on this Application. Only
        // applicationAttachBaseContext is run afterwards, with no applicationOnCreate, and the
        // event counts below still find their rows.
        app = TestSupport.start();
        new DNAnalyticsSDK().applicationAttachBaseContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken after start, because restart clears SDKManager's static state and builds a new
        // manager.
        dispatch = SDKManager.getInstance().getNativeDispatch();
        images = TestSupport.imageServer(640, 360);
        // The name ends in .png, so the server answers with the image; the failure tests replace
        // "ad.png" with "missing" to get a 404 instead.
        imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/ad.png";
    }

    @After
    public void tearDown() {
        images.stop(0);
    }

    private static ADParam param(int id, String type, String openType, String... more) {
        return TestSupport.adParam(id, type, openType, more);
    }

    /** Registers the ad's data as a platform's load does; a cached image when image is null. */
    private NativeAdData load(ADParam param, String image) {
        // The image list always has exactly one entry, which may be null; when it is null, a
        // 640x360 bitmap is set as the big bitmap so the view has its image ready.
        NativeAdData data = new NativeAdData(app, param);
        data.setTittle("Star Farm");
        data.setDesc("Grow your own farm");
        data.setImageList(Collections.singletonList(image));
        if (image == null) {
            data.setBigBitmap(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        }
        // Without this step dispatchNativeAd returns false, as the last check of
        // closeByPositionUnknownTypeAndMissingData shows for id 4.
        param.setNativeDataLoadSuccess(data);
        return data;
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private BaseNativeView show(ADParam param) {
        // Fails the test unless the dispatcher accepted the ad, then returns the view it keeps
        // under the param's id.
        assertTrue(dispatch.dispatchNativeAd(param, null));
        return dispatch.getBaseNativeViewById(param.getId());
    }

    private static int count(String event) throws Exception {
        return TestSupport.events(event).size();
    }

    @Test
    public void plaqueShowsWithItsDownloadedImageClosesAfterXdelayAndPassesClicksOn() throws Exception {
        // subStyle 2 selects NewNativePlaqueView, and xdelay 10000 keeps the close button
        // invisible for 10000 ms of looper time.
        ADParam param = param(1, "msg", "plaque", "subStyle", "2", "xdelay", "10000");
        load(param, imageUrl);
        BaseNativeView view = show(param);
        assertTrue(view instanceof NewNativePlaqueView);

        // The plaque is attached only once its image has been downloaded, so the wait keeps idling
        // the main looper until content() becomes its parent.
        TestSupport.awaitMain(() -> view.getParent() == content());
        assertEquals("Star Farm", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        assertNotNull(view.findViewById(R.id.img_big));
        // Robolectric's looper runs the button's endless animation for about 2 s when idled.
        View close = view.findViewById(R.id.close_view);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Idling exactly 10000 ms reaches xdelay, and the close button then becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(View.VISIBLE, close.getVisibility());

        // The event name joins the openType "plaque" and the positionName "home", as every event
        // name checked in these tests does.
        dispatch.eventCallBack(1, NativeDispatch.EventType.CLICK, null);
        assertEquals(1, count("ad_plaque_home_click"));

        // Closing detaches the view, forgets both the view and the data for id 1, and sets the
        // param to Closed. The show event carries the sid, code and platform that
        // TestSupport.adParam put on the param.
        close.performClick();
        assertNull(view.getParent());
        assertNull(dispatch.getBaseNativeViewById(1));
        assertNull(dispatch.getNativeDataById(1));
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        assertEquals(1, count("ad_plaque_home_open_success"));
        JSONObject show = TestSupport.events("ad_plaque_home_show").get(0);
        assertEquals("sid_1", show.getString("sid"));
        assertEquals("unit_1", show.getString("code"));
        assertEquals("Mobivista", show.getString("platform"));
    }

    @Test
    public void plaqueSubstyleChoosesTheViewAndAnUnknownOneFallsBackToThree() {
        // subStyle 17 selects NewYearPlaqueView; xdelay 0 lets the close button show without any
        // wait.
        ADParam newYear = param(1, "msg", "plaque", "subStyle", "17", "xdelay", "0");
        load(newYear, null);
        assertTrue(show(newYear) instanceof NewYearPlaqueView);

        // 42 matches no subStyle, so the dispatcher writes "3" back into the param and still
        // attaches a view whose close button is visible.
        ADParam unknown = param(2, "msg", "plaque", "subStyle", "42", "xdelay", "0");
        load(unknown, null);
        BaseNativeView view = show(unknown);
        assertEquals("3", unknown.getValue("subStyle"));
        assertSame(content(), view.getParent());
        assertEquals(View.VISIBLE, view.findViewById(R.id.close_view).getVisibility());

        // subStyle 15 has no xdelay and produces a view containing dialog_dy_btn.
        ADParam dy = param(3, "msg", "plaque", "subStyle", "15");
        load(dy, null);
        assertNotNull(show(dy).findViewById(R.id.dialog_dy_btn));

        ADParam noTitle = param(4, "msg", "plaque", "subStyle", "12", "xdelay", "0");
        load(noTitle, null);
        View close = show(noTitle).findViewById(R.id.close_view);
        // isShown needs the button and every ancestor to be visible and attached, so the looper is
        // idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(close.isShown());
    }

    @Test
    public void aPlaqueWhoseImageFailsIsNotShownAndReportsTheFailure() throws Exception {
        ADParam param = param(1, "msg", "plaque", "subStyle", "1");
        // The path no longer ends in .png, so the download gets a 404. The view is never attached
        // and an open_fail event with err_code "-13" is recorded.
        load(param, imageUrl.replace("ad.png", "missing"));
        BaseNativeView view = show(param);
        TestSupport.awaitMain(() -> TestSupport.events("ad_plaque_home_open_fail").size() == 1);
        assertNull(view.getParent());
        assertEquals("-13", TestSupport.events("ad_plaque_home_open_fail").get(0).getString("err_code"));
    }

    @Test
    public void bannerSubstyleChoosesTheViewShownAtTheBottom() {
        // subStyle 5 selects NewYearBannerView, pinned to the bottom of content() through
        // FrameLayout gravity; 7 selects the GIF banner and 9 the mixed banner.
        ADParam newYear = param(1, "msg", "banner", "subStyle", "5");
        load(newYear, null);
        BaseNativeView view = show(newYear);
        assertTrue(view instanceof NewYearBannerView);
        assertSame(content(), view.getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);

        ADParam gif = param(2, "msg", "banner", "subStyle", "7");
        load(gif, null);
        assertTrue(show(gif) instanceof NativeGifBannerView);
        ADParam mix = param(3, "msg", "banner", "subStyle", "9");
        load(mix, null);
        assertTrue(show(mix) instanceof MixNativeBannerView);
    }

    @Test
    public void iconAndMsgAdsAreShownInTheContainer() throws Exception {
        // An icon takes its x as the left margin, so leftMargin is 40.
        ADParam icon = param(1, "msg", "icon", "x", "40", "y", "80");
        load(icon, imageUrl);
        BaseNativeView iconView = show(icon);
        assertTrue(iconView instanceof NativeIconView);
        assertSame(content(), iconView.getParent());
        assertEquals(40, ((FrameLayout.LayoutParams) iconView.getLayoutParams()).leftMargin);

        // For a msg ad, open_success is already counted right after show, without waiting for the
        // image.
        ADParam msg = param(2, "msg", "msg");
        load(msg, imageUrl);
        BaseNativeView msgView = show(msg);
        assertTrue(msgView instanceof NewNativeMsgView);
        assertSame(content(), msgView.getParent());
        assertEquals(1, count("ad_msg_home_open_success"));
    }

    @Test
    public void yuansAdIsPlacedAtItsRectangleAsAPlaqueOrABanner() throws Exception {
        // A yuans ad is laid out at its x, y, width and height (left 30, top 100, width 300), and
        // its subStyle "2" is copied into closeViewSize.
        ADParam placed = param(1, "yuans", "icon", "subStyle", "2", "x", "30", "y", "100", "width", "300", "height", "200");
        load(placed, imageUrl);
        BaseNativeView view = show(placed);
        assertTrue(view instanceof NewNativeYuansView);
        TestSupport.awaitMain(() -> view.getParent() == content());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(100, params.topMargin);
        assertEquals(300, params.width);
        assertEquals("2", placed.getValue("closeViewSize"));

        // An all-zero rectangle with openType plaque gives a view of MATCH_PARENT height; clicking
        // close detaches it, and the ad is counted under the plaque event names.
        ADParam plaque = param(2, "yuans", "plaque", "x", "0", "y", "0", "width", "0", "height", "0");
        load(plaque, null);
        BaseNativeView plaqueView = show(plaque);
        assertSame(content(), plaqueView.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, plaqueView.getLayoutParams().height);
        plaqueView.findViewById(R.id.close_view).performClick();
        assertNull(plaqueView.getParent());
        assertEquals(1, count("ad_plaque_home_open_success"));

        // A yuans banner without any rectangle values is still attached to content().
        ADParam banner = param(3, "yuans", "banner");
        load(banner, null);
        assertSame(content(), show(banner).getParent());
    }

    @Test
    public void splashFillsTheScreenUntilSkipped() throws Exception {
        // A natSplash ad fills the screen at MATCH_PARENT height; clicking its third child
        // detaches it and records one open_success.
        ADParam param = param(1, "natSplash", "splash");
        load(param, imageUrl);
        BaseNativeView view = show(param);
        assertTrue(view instanceof NativeSplashView);
        assertSame(content(), view.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        ((ViewGroup) view).getChildAt(2).performClick();
        assertNull(view.getParent());
        assertEquals(1, count("ad_splash_home_open_success"));
    }

    @Test
    public void aSplashWhoseImageFailsRecordsOnlyItsFailure() throws Exception {
        // With a 404 image the splash ends without a parent, and only the failure event is stored.
        ADParam param = param(1, "natSplash", "splash");
        load(param, imageUrl.replace("ad.png", "missing"));
        BaseNativeView view = show(param);
        TestSupport.awaitMain(() -> view.getParent() == null);
        assertEquals(1, count("ad_splash_home_open_fail"));
        assertEquals(0, count("ad_splash_home_open_success"));
    }

    @Test
    public void embeddedAdIsLaidOutFromViewJsonAndClosedKeepingItsData() throws Exception {
        // view_json supplies the rectangle, so the view gets left 20, top 50 and a size of 400 by
        // 240.
        ADParam param = param(1, "msg", "plaque", "view_json", "{\"x\":20,\"y\":50,\"width\":400,\"height\":240}");
        NativeAdData data = load(param, imageUrl);
        assertTrue(dispatch.openEmbeddedAd(data, null));
        BaseNativeView view = dispatch.getBaseNativeViewById(1);
        assertTrue(view instanceof NativeEmbeddedAdView);
        assertSame(content(), view.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(20, params.leftMargin);
        assertEquals(50, params.topMargin);
        assertEquals(400, params.width);
        assertEquals(240, params.height);

        // closeEmbeddedAd takes a new param with the same id and returns false here. It removes
        // the view but, unlike the plaque's close, keeps the NativeAdData under id 1.
        assertFalse(dispatch.closeEmbeddedAd(param(1, "msg", "plaque")));
        assertNull(view.getParent());
        assertNull(dispatch.getBaseNativeViewById(1));
        assertSame(data, dispatch.getNativeDataById(1));
    }

    @Test
    public void closeByPositionUnknownTypeAndMissingData() throws Exception {
        ADParam home = param(1, "msg", "banner", "subStyle", "5");
        load(home, null);
        ADParam shop = param(2, "msg", "banner", "subStyle", "5", "positionName", "shop");
        load(shop, null);
        BaseNativeView homeView = show(home);
        BaseNativeView shopView = show(shop);
        // closeNativeAD matches on positionName, so only the "shop" banner is removed and the
        // "home" one stays.
        dispatch.closeNativeAD("shop");
        assertNull(shopView.getParent());
        assertSame(content(), homeView.getParent());

        // Type "video" has no native view, so dispatch returns false, records open_fail with
        // err_code "-19" and drops the data for id 3.
        ADParam odd = param(3, "video", "plaque");
        load(odd, null);
        assertFalse(dispatch.dispatchNativeAd(odd, null));
        assertEquals("-19", TestSupport.events("ad_plaque_home_open_fail").get(0).getString("err_code"));
        assertNull(dispatch.getNativeDataById(3));

        // Id 4 was never passed through load, so nothing is registered for it and dispatch refuses
        // it.
        assertFalse(dispatch.dispatchNativeAd(param(4, "msg", "plaque"), null));
    }
}
