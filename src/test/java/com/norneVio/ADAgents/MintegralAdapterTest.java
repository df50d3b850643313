package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavan.TestSupport;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeDispatch;
import com.brilavan.ad.nat.view.NewNativePlaqueView;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.mediation.ad.manager.R;
import com.brilavan.tj.dnstatistics.DNAnalyticsSDK;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.MBBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * Banner, reward video and native ads through MobivistaAgent, NativeAgent and AdSdkBootstrap,
 * on the Mintegral stand-in with this test's own units.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralAdapterTest {
    /**
     * Units by id: banner_unit has no price, so a bid on it fails, because BidManager treats a
     * missing price as 0. skipped_unit has complete false, so it never rewards.
     */
    private static final String UNITS = "{"
            + "\"banner_unit\":{\"title\":\"Banner Fair\"},"
            + "\"banner_bid_unit\":{\"price\":\"0.8\",\"title\":\"Bid Banner\"},"
            + "\"video_unit\":{\"price\":\"2.5\",\"complete\":true,\"reward_name\":\"gems\",\"reward_amount\":\"5\"},"
            + "\"skipped_unit\":{\"complete\":false},"
            + "\"native_unit\":{\"price\":\"1.5\",\"title\":\"Puzzle Quest\",\"desc\":\"Match three\"}}";
    private Activity activity;
    private ViewGroup content;
    private MobivistaAgent agent;

    @Before
    public void setUp() throws Exception {
        Application app = TestSupport.start();
        new DNAnalyticsSDK().applicationAttachBaseContext(app);
        Path units = Files.createTempFile("units", ".json");
        Files.write(units, UNITS.getBytes());
        // StandInAds reads this property on every request, so it must be set before any load.
        System.setProperty("mbridge.units", units.toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        agent = new MobivistaAgent();
    }

    /**
     * The unit id goes in "code"; extra key/value pairs such as "bidding", "1" are passed on to
     * TestSupport.adParam.
     */
    private static ADParam param(int id, String openType, String code, String... more) {
        ADParam param = TestSupport.adParam(id, "msg", openType, more);
        param.setValue("code", code);
        return param;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(String event) {
        return TestSupport.events(event).size();
    }

    private static long logs(String text) {
        return ShadowLog.getLogsForTag("MBridgeStandIn").stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void bootstrapInitialisesTheSdkOncePerProcess() {
        // Before any init, StandInAds.unit returns null, so this load must fail.
        ADParam before = param(1, "video", "video_unit");
        agent.loadVideo(before);
        idle();
        assertEquals(ADParam.ADItemStaus_LoadFail, before.getStatus());

        AdSdkBootstrap.init("app_77", "key_77");
        // The second call, with other ids, must not reach the SDK: only app_77 is logged.
        AdSdkBootstrap.init("app_78", "key_78");
        assertEquals(1, logs("init appId=app_77"));
        assertEquals(0, logs("init appId=app_78"));
        ADParam after = param(2, "video", "video_unit");
        agent.loadVideo(after);
        idle();
        assertEquals(ADParam.ADItemStaus_LoadSuccess, after.getStatus());
    }

    @Test
    public void plainBannerLoadsWhenShownInTheContainerAndCloses() {
        // Initialising through the agent instead of AdSdkBootstrap must also enable loads.
        agent.initSdk(new ADSourceParam("app_1", "key_1"));
        ADParam param = param(1, "banner", "banner_unit");
        agent.loadBanner(param);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());
        agent.showBanner(param, SDKManager.getInstance().getADContainer(param));
        idle();

        // The banner's layout is the last child added to the activity's content.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View banner = layout.getChildAt(0);
        assertTrue(banner instanceof MBBannerView);
        assertEquals(1, count("ad_banner_home_open_success"));
        assertEquals(1, count("ad_banner_home_show"));
        banner.performClick();
        assertEquals(1, count("ad_banner_home_click"));
        // Advancing 31 s lets any refresh the agent scheduled run. The banner must stay in the
        // same layout, and no second open_success may be counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertSame(layout, banner.getParent());
        assertEquals(1, count("ad_banner_home_open_success"));

        agent.closeBanner(param);
        assertNull(layout.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
    }

    @Test
    public void biddingBannerWinsLoadsFromTheBidAndIsShown() {
        AdSdkBootstrap.init("app_1", "key_1");
        ADParam param = param(1, "banner", "banner_bid_unit", "bidding", "1");
        agent.loadBanner(param);
        idle();
        // The bid's 0.8 USD is stored as 0.8 × 1000 = 800.
        assertEquals("800", param.getValue("price"));
        assertEquals(1, logs("win "));
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());

        agent.showBanner(param, SDKManager.getInstance().getADContainer(param));
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(layout.getChildAt(0) instanceof MBBannerView);
        ADParam next = param(3, "banner", "banner_bid_unit", "bidding", "1");
        // The next banner is bid and loaded while the first is still shown.
        agent.loadBanner(next);
        idle();
        ((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
        assertNull(layout.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        // next shows from its already won bid, giving the second open_success.
        agent.showBanner(next, SDKManager.getInstance().getADContainer(next));
        assertEquals(2, count("ad_banner_home_open_success"));

        ADParam noPrice = param(2, "banner", "banner_unit", "bidding", "1");
        // banner_unit has no price, so the bid fails and so does the load.
        agent.loadBanner(noPrice);
        idle();
        assertEquals(ADParam.ADItemStaus_LoadFail, noPrice.getStatus());
    }

    @Test
    public void plainVideoRewardsAtTheEndCardAndSucceedsWhenWatchedToTheEnd() {
        AdSdkBootstrap.init("app_1", "key_1");
        ADParam param = param(1, "video", "video_unit");
        agent.loadVideo(param);
        idle();
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());
        // video_unit has complete true, so one show yields show, reward and open_success, and the
        // ad ends Closed.
        agent.openVideo(param);
        idle();
        assertEquals(1, count("ad_video_home_show"));
        assertEquals(1, count("ad_video_home_reward"));
        assertEquals(1, count("ad_video_home_open_success"));
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());

        ADParam notLoaded = param(3, "video", "video_unit");
        // Opening a param that was never loaded fails at once and still marks it Closed.
        agent.openVideo(notLoaded);
        assertEquals(1, count("ad_video_home_open_fail"));
        assertEquals(ADParam.ADItemStaus_Closed, notLoaded.getStatus());

        ADParam skipped = param(2, "video", "skipped_unit");
        agent.loadVideo(skipped);
        idle();
        agent.openVideo(skipped);
        idle();
        assertEquals(1, count("ad_video_home_reward"));
        // Index 1, because the first open_fail came from notLoaded; a skipped video adds no second
        // reward.
        assertEquals("video is not complete", TestSupport.events("ad_video_home_open_fail").get(1).optString("err_msg"));
    }

    @Test
    public void biddingVideoPlaysTheVideoOfTheWonBid() {
        AdSdkBootstrap.init("app_1", "key_1");
        ADParam param = param(1, "video", "video_unit", "bidding", "1");
        agent.loadVideo(param);
        idle();
        // 2.5 USD becomes 1625, which is 0.65 × 2.5 × 1000. The banner and native bids are only
        // scaled by 1000.
        assertEquals("1625", param.getValue("price"));
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());
        agent.openVideo(param);
        idle();
        assertEquals(1, count("ad_video_home_reward"));
        assertEquals(1, count("ad_video_home_open_success"));

        ADParam twice = param(2, "video", "video_unit", "bidding", "1");
        agent.loadVideo(twice);
        idle();
        agent.openVideo(twice);
        // The first open takes the loaded video, so the second finds none: two successes in all
        // and one fail.
        agent.openVideo(twice);
        idle();
        assertEquals(2, count("ad_video_home_open_success"));
        assertEquals(1, count("ad_video_home_open_fail"));
    }

    @Test
    public void aUnitTheSdkWasNotGivenFailsItsLoad() {
        AdSdkBootstrap.init("app_1", "key_1");
        // No unit of this id is in UNITS, so StandInAds gives no ad.
        ADParam video = param(1, "video", "no_such_unit");
        agent.loadVideo(video);
        ADParam nat = param(2, "plaque", "no_such_unit");
        new NativeAgent().loadAd(nat);
        idle();
        assertEquals(ADParam.ADItemStaus_LoadFail, video.getStatus());
        assertEquals(ADParam.ADItemStaus_LoadFail, nat.getStatus());
        // A failed native load must leave no native data under its id.
        assertNull(SDKManager.getInstance().getNativeDispatch().getNativeDataById(2));
    }

    /** Loads a native ad, shows it as a plaque through NativeDispatch and clicks its button. */
    private BaseNativeView showNative(ADParam param, NativeAgent nativeAgent) {
        nativeAgent.loadAd(param);
        idle();
        NativeDispatch dispatch = SDKManager.getInstance().getNativeDispatch();
        assertNotNull(dispatch.getNativeDataById(param.getId()));
        // A null container makes the dispatch place the plaque in the activity's content, as the
        // next asserts check.
        assertTrue(dispatch.dispatchNativeAd(param, null));
        BaseNativeView view = dispatch.getBaseNativeViewById(param.getId());
        assertTrue(view instanceof NewNativePlaqueView);
        assertSame(content, view.getParent());
        // The button is one of the views registered for clicks, so this press is reported as the
        // plaque's click.
        view.findViewById(R.id.dialog_btn).performClick();
        assertEquals(1, count("ad_plaque_home_click"));
        return view;
    }

    @Test
    public void plainNativeAdIsShownAsAPlaqueAndReleasedOnClose() {
        AdSdkBootstrap.init("app_1", "key_1");
        NativeAgent nativeAgent = new NativeAgent();
        ADParam param = param(1, "plaque", "native_unit", "subStyle", "1");
        BaseNativeView view = showNative(param, nativeAgent);
        // The title comes from native_unit's "title".
        assertEquals("Puzzle Quest", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        // The media view is kept so the test can check that closing empties it.
        MBMediaView media = (MBMediaView) SDKManager.getInstance().getNativeDispatch().getNativeDataById(1).getMediaView();

        nativeAgent.closeAd(param);
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        assertEquals(0, media.getChildCount());
        assertEquals(1, logs("released"));
        // After release the handler ignores clicks, so the count stays at 1.
        view.findViewById(R.id.dialog_btn).performClick();
        assertEquals(1, count("ad_plaque_home_click"));
    }

    @Test
    public void biddingNativeAdLoadsTheWonBidAndIsShown() {
        AdSdkBootstrap.init("app_1", "key_1");
        NativeAgent nativeAgent = new NativeAgent();
        // The sid pair is passed along with the bidding flag.
        ADParam param = param(1, "plaque", "native_unit", "subStyle", "1", "bidding", "1", "sid", "sid_bid_1");
        showNative(param, nativeAgent);
        // 1.5 USD is stored as 1.5 × 1000 = 1500.
        assertEquals("1500", param.getValue("price"));
        nativeAgent.closeAd(param);
        // Closing a bid native ad releases its handler once, logged as "released".
        assertEquals(1, logs("released"));
    }
}
