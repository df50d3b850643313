/*
 * Drives banner and rewarded-video ads through the MBridge SDK, keeping per-request SDK objects in
 * SparseArrays keyed by adParam.getId(). Without bidding, loadBanner only marks the param loaded,
 * and showBanner builds, loads and attaches the view. With bidding, loadBanner runs openBanner,
 * which starts an auction whose win loads the view, and showBanner later attaches the stored view.
 * loadVideo puts a plain or bid handler into a map once its video is ready, and openVideo shows
 * that handler, with show-time callbacks reporting to currentParam. closeBanner and the video
 * close callbacks drop per-id entries and mark the param closed.
 */
package com.norneVio.ADAgents;

import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.norneVio.adapter.MobivistaAdapter;
import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobivistaAgent {
    /**
     * Set only by openVideo. The show, click, complete and close callbacks of every video handler
     * report to this param, not to the param the handler was loaded for.
     */
    private ADParam currentParam;
    /**
     * One flag shared by all banner ids: showBanner and openBanner set it true and closeBanner
     * sets it false. The non-bidding load callback attaches its view only while it is true.
     */
    private boolean bannerShown = true;
    /**
     * Wrapper layout added to the container for each shown banner id. closeBanner looks it up to
     * remove it and release the banner inside.
     */
    private SparseArray<FrameLayout> adLayouts = new SparseArray<>();
    /**
     * Package-visible so that BannerBiddingResult.onWin can store the winning token here. Nothing
     * in this class removes the entries.
     */
    SparseArray<String> bannerBidTokens = new SparseArray<>();
    /**
     * Bid-loaded banner views waiting for showBanner, filled by openBanner's load callback and
     * cleared by closeBanner.
     */
    private SparseArray<MBBannerView> banners = new SparseArray<>();

    /**
     * Set false when a video is fully ready, and back to true after a failed load, a failed show,
     * a close, or an openVideo that finds no handler.
     */
    private boolean canVideoLoad = true;

    /**
     * Bid video handlers whose video has finished loading. openVideo shows from here, and show
     * failure or close removes the entry.
     */
    private SparseArray<MBBidRewardVideoHandler> bidVideoHandlers = new SparseArray<>();
    /**
     * Same role as bidVideoHandlers for videos loaded without bidding.
     */
    private SparseArray<MBRewardVideoHandler> videoHandlers = new SparseArray<>();
    /**
     * Winning bid tokens for videos, keyed by param id.
     */
    private SparseArray<String> bidTokens = new SparseArray<>();
    /**
     * Set true when a bid video load starts and false once data arrives or the load fails.
     */
    private boolean isLoadingVideo = false;


    public void destroyAd(ADParam adParam) {

    }

    public void resumeAd(ADParam adParam) {

    }


    /**
     * Passes the app id and key to getMBConfigurationMap, discarding its result, then to AdSdk
     * init in the opposite order, key first.
     */
    public void initSdk(ADSourceParam source_param) {
        String mAppId = source_param.getAppId();
        String mAppKey = source_param.getAppKey();
        MBridgeSDKFactory.getMBridgeSDK().getMBConfigurationMap(mAppId, mAppKey);
        MBridgeConstans.DEBUG = true;
        AdSdk.getInstance().init(SDKManager.getInstance().getApplication(), mAppKey, mAppId, true);
    }

    /**
     * Without bidding no ad is fetched here and the param is reported loaded at once; the real
     * load happens in showBanner. With bidding, the param becomes loaded only when openBanner's
     * banner callback fires after a won auction.
     */
    public void loadBanner(ADParam adParam) {
        LogUtil.i(MobivistaAdapter.TAG, "MVAgent Load banner");
        if (!adParam.isBidding()) {
            adParam.setStatusLoadSuccess();
        } else {
            openBanner(adParam);
        }
    }

    /**
     * The non-bidding path creates and loads a new view on every call and attaches it in the load
     * callback. The bidding path attaches right away the view that openBanner stored under this
     * id.
     */
    public void showBanner(ADParam adParam, ADContainer adContainer) {
        if (!adParam.isBidding()) {
            MBBannerView mbBannerView = new MBBannerView(SDKManager.getInstance().getApplication());
            LogUtil.i(MobivistaAdapter.TAG, "MVAgent Open banner");
            bannerShown = true;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(SDKManager.getInstance().getApplication(), 50.0f));
            mbBannerView.setLayoutParams(params);
            // 创建Banner大小参数对象
            BannerSize sizes = new BannerSize(5, 600, 200);
            // 使用初始化参数加载Banner广告
            try {
                // If init throws, the exception is only printed and the listener and load below
                // still run on the view.
                mbBannerView.init(sizes, "", adParam.getCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With a refresh time set, onLoadSuccessed can fire again for later loads. The parent
            // check in that callback keeps an attached view from being added twice.
            mbBannerView.setRefreshTime(30);
            mbBannerView.setAllowShowCloseBtn(true);

            mbBannerView.setBannerAdListener(new BannerAdListener() {

                @Override
                public void onLoadFailed(MBridgeIds mBridgeIds, String msg) {
                    LogUtil.e(MobivistaAdapter.TAG, "MVAgent Banner load failed.Msg=" + msg);
                    // Because this load runs at show time, a load failure is reported as an open
                    // failure.
                    adParam.openFail("", msg);
                }

                @Override
                public void onClick(MBridgeIds mBridgeIds) {
                    LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner clicked");
                    adParam.onClicked();
                }

                @Override
                public void onCloseBanner(MBridgeIds mBridgeIds) {
                    LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner onCloseBanner");
                    closeBanner(adParam);
                }

                @Override
                public void onLeaveApp(MBridgeIds mBridgeIds) {
                    LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner leaveApp");
                }

                @Override
                public void showFullScreen(MBridgeIds mBridgeIds) {
                    LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner showFullScreen");
                }

                @Override
                public void closeFullScreen(MBridgeIds mBridgeIds) {
                    LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner closeFullScreen");
                    // The status is set closed before closeBanner, which sets it again after
                    // removing the layout.
                    adParam.setStatusClosed();
                    closeBanner(adParam);
                }

                @Override
                public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                    //成功回调
                    adParam.onDataLoaded();
                    // Attach only if no closeBanner ran since this show and the param was not
                    // closed or closing in the meantime. Otherwise the loaded view is never added
                    // to the container. A refresh of an attached banner attaches nothing again.
                    if (bannerShown == true && adParam.getStatus() != ADParam.ADItemStaus_Closed && adParam.getStatus() != ADParam.ADItemStaus_Closing && mbBannerView.getParent() == null) {
                        FrameLayout bannerLayout = new FrameLayout(SDKManager.getInstance().getApplication());
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        bannerLayout.setLayoutParams(params);
                        // The wrapper goes into the container before the banner goes into the
                        // wrapper. It is stored by id so closeBanner can find and remove it.
                        adContainer.addADView(bannerLayout, "banner");
                        bannerLayout.addView(mbBannerView);
                        adParam.openSuccess();
                        adLayouts.put(adParam.getId(), bannerLayout);
                    }
                }

                @Override
                public void onLogImpression(MBridgeIds mBridgeIds) {
                    LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner opened");
                    adParam.onADShow();
                }
            });

            LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner adParam.isBidding:" + adParam.isBidding());
            mbBannerView.load();
        } else {
            bannerShown = true;
            // bannerShown was just set, so only the param status decides whether the stored view
            // is attached.
            if (bannerShown == true && adParam.getStatus() != ADParam.ADItemStaus_Closed && adParam.getStatus() != ADParam.ADItemStaus_Closing) {
                FrameLayout bannerLayout = new FrameLayout(SDKManager.getInstance().getApplication());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                bannerLayout.setLayoutParams(params);
                adContainer.addADView(bannerLayout, "banner");
                // Relies on openBanner's onLoadSuccessed having stored a view under this id.
                // closeBanner removes that entry, so showing again after a close needs a new bid
                // load.
                bannerLayout.addView(banners.get(adParam.getId()));
                adParam.openSuccess();
                adLayouts.put(adParam.getId(), bannerLayout);
            }
        }
    }

    /**
     * Builds and configures the view the same way as showBanner's non-bidding path, but its load
     * callback only stores the view. Loading starts when BannerBiddingResult.onWin calls
     * loadFromBid on this same view, after the bid below is won.
     */
    public void openBanner(final ADParam adParam) {
        MBBannerView mbBannerView = new MBBannerView(SDKManager.getInstance().getApplication());
        LogUtil.i(MobivistaAdapter.TAG, "MVAgent Open banner");
        bannerShown = true;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(SDKManager.getInstance().getApplication(), 50.0f));
        mbBannerView.setLayoutParams(params);
        // 创建Banner大小参数对象
        BannerSize sizes = new BannerSize(5, 600, 200);
        // 使用初始化参数加载Banner广告
        try {
            mbBannerView.init(sizes, "", adParam.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mbBannerView.setAllowShowCloseBtn(true);
        mbBannerView.setRefreshTime(30);
        mbBannerView.setBannerAdListener(new BannerAdListener() {

            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner load success" + bannerShown + (adParam.getStatus() != ADParam.ADItemStaus_Closed) + (adParam.getStatus() != ADParam.ADItemStaus_Closing));
                adParam.onDataLoaded();
                // The view is stored before the status changes, so a showBanner triggered by the
                // load-success status finds it in banners.
                banners.put(adParam.getId(), mbBannerView);
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String msg) {
                LogUtil.e(MobivistaAdapter.TAG, "MVAgent Banner load failed.Msg=" + msg);
                adParam.openFail("", msg);
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner opened");
                adParam.onADShow();
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner clicked");
                adParam.onClicked();
            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner leaveApp");
            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner showFullScreen");
            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner closeFullScreen");
                adParam.setStatusClosed();
                closeBanner(adParam);
            }

            @Override
            public void onCloseBanner(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Banner onCloseBanner");
                closeBanner(adParam);
            }

        });

        // The bid asks for the same 600 by 200 size as the BannerSize given to init, for the same
        // code.
        BannerBidRequestParams bidRequestParams = new BannerBidRequestParams("", adParam.getCode(), 600, 200);
        // 发起竞价
        BidManager bidManager = new BidManager(bidRequestParams);
        // The listener gets the agent, param and view so that a won auction can write
        // bannerBidTokens and load this view.
        bidManager.setBidListener(new BannerBidListener(this, adParam, mbBannerView));
        bidManager.bid();
    }

    /**
     * Removes only this id's layout and releases its banner, but clears the shared bannerShown.
     * Any other banner still loading will not attach until the next show or open.
     */
    public void closeBanner(ADParam adParam) {
        // The wrapper is taken out of its parent first. The same map entry is then read again to
        // release the banner inside, if its first child is a banner view.
        UIConmentUtil.removeView(adLayouts.get(adParam.getId()));
        FrameLayout bannerLayout = adLayouts.get(adParam.getId());
        if (bannerLayout != null && bannerLayout.getChildAt(0) instanceof MBBannerView) {
            ((MBBannerView) bannerLayout.getChildAt(0)).release();
        }
        // Dropping both entries means a later bidding showBanner for this id finds no view until
        // openBanner loads one again.
        adLayouts.remove(adParam.getId());
        banners.remove(adParam.getId());
        bannerShown = false;
        adParam.setStatusClosed();
    }

    /**
     * The param's bidding flag picks the handler type, and that decides which map openVideo
     * searches later.
     */
    public void loadVideo(final ADParam adParam) {
        if (adParam.isBidding()) {
            loadBiddingVideo(adParam);
        } else {
            loadPlainVideo(adParam);
        }
    }

    /**
     * The handler goes into videoHandlers only when onVideoLoadSuccess fires, so openVideo never
     * finds a handler whose video is still downloading.
     */
    private void loadPlainVideo(final ADParam adParam) {
        //加载广告中
        LogUtil.i(MobivistaAdapter.TAG, "id=" + adParam.getId() + ",adParam.getCode()" + adParam.getCode());
        final MBRewardVideoHandler rewardVideoHandler = new MBRewardVideoHandler(SDKManager.getInstance().getApplication(), "", adParam.getCode());
        rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
                // This first stage only means the ad data arrived. The status stays unchanged
                // until onVideoLoadSuccess reports the video itself is ready.
                adParam.onDataLoaded();
                isLoadingVideo = false;
                LogUtil.w(MobivistaAdapter.TAG, "MVAgent Video ad loads successfully, but not ready to be displayed,need to wait download video");
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                LogUtil.w(MobivistaAdapter.TAG, "MVAgent Video load success,id=" + adParam.getId() + rewardVideoHandler.isReady());
                // Only this second stage marks the param loaded and makes the handler showable.
                canVideoLoad = false;
                adParam.setStatusLoadSuccess();
                videoHandlers.put(adParam.getId(), rewardVideoHandler);
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                LogUtil.e(MobivistaAdapter.TAG, "MVAgent Video load fail. errorMsg:" + errorMsg + ",id=" + adParam.getId());
                // On failure nothing is stored, so a later openVideo for this id takes the
                // not-ready path.
                adParam.setStatusLoadFail("", errorMsg);
                canVideoLoad = true;
                isLoadingVideo = false;
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                // Show-time callbacks use currentParam, which openVideo set just before calling
                // show.
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Video onAdVideoShow,id=" + currentParam.getId());
                currentParam.onADShow();
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                LogUtil.e(MobivistaAdapter.TAG, "MVAgent Video Show Fail.errorMsg:" + errorMsg + ",id=" + currentParam.getId());
                canVideoLoad = true;
                // The handler is dropped after a failed show, so showing again needs a new load.
                videoHandlers.remove(currentParam.getId());
                currentParam.openFail("", errorMsg);
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Video Clicked,id=" + currentParam.getId());
                if (currentParam != null) currentParam.onClicked();
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Video Complete," + ",id=" + currentParam.getId());
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
                // The reward goes to the param captured at load time and fires when the end card
                // shows, separate from the complete-view check on close.
                adParam.onADReward();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Video Close." + "RewardName:" + rewardInfo.getRewardName() + " RewardAmout:" + rewardInfo.getRewardAmount() + " isCompleteView:" + rewardInfo.isCompleteView() + ",id=" + currentParam.getId());
                // Closing ends the handler's use. A complete view counts as a successful open,
                // anything less as a failed one, and in both cases the param is then closed.
                videoHandlers.remove(currentParam.getId());
                if (currentParam != null) {
                    if (rewardInfo.isCompleteView()) {
                        currentParam.openSuccess();
                    } else {
                        currentParam.openFail("", "video is not complete");
                    }
                    currentParam.setStatusClosed();
                }
                canVideoLoad = true;
            }
        });
        rewardVideoHandler.load();
    }

    /**
     * The bid is started first, and the handler's listener is set right after bid() returns. The
     * handler loads only if the param later wins and onWin calls loadFromBid with the stored
     * token.
     */
    private void loadBiddingVideo(final ADParam adParam) {
        //加载广告中
        LogUtil.i(MobivistaAdapter.TAG, "id=" + adParam.getId() + ",adParam.getCode()" + adParam.getCode());

        BidManager bidManager = new BidManager("", adParam.getCode());
        final MBBidRewardVideoHandler bidRewardVideoHandler = new MBBidRewardVideoHandler(SDKManager.getInstance().getApplication(), "", adParam.getCode());
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                //竞价失败回调
                LogUtil.d(MobivistaAdapter.TAG, "MVAgent Video   bid onFailed :" + msg);
                // A failed bid is reported as a price of 0. No BiddingResult is set in that case.
                adParam.biddingLoaded(0);
            }

            @Override
            public void onSuccessed(final BidResponsed bidResponsed) {
                LogUtil.d(MobivistaAdapter.TAG, "MVAgent Video   bid onSuccessed");
                final String bidToken = bidResponsed.getBidToken();
                // The token is kept per id and captured for onWin. The price string is then scaled
                // and truncated to an int: "2" gives 2*100*6.5 = 1300, and "0.015" gives 9.75, cut
                // to 9. A string that does not parse throws before biddingLoaded is reached, with
                // the token already stored.
                bidTokens.put(adParam.getId(), bidToken);
                //竞价成功回调
                int price = (int) (Float.parseFloat(bidResponsed.getPrice()) * 100 * 6.5);
                LogUtil.d(MobivistaAdapter.TAG, "MVAgent Video   bid onSuccessed1--" + price);
                // On a win, the handler starts loading from the token before the win notice is
                // sent. On a loss, only the loss notice is sent.
                adParam.setBiddingResult(new ADParam.BiddingResult() {
                    @Override
                    public void onWin() {
                        LogUtil.d(MobivistaAdapter.TAG, "MVAgent Video  bid onWin--");
                        bidRewardVideoHandler.loadFromBid(bidToken);
                        bidResponsed.sendWinNotice(SDKManager.getInstance().getApplication());
                    }

                    @Override
                    public void onFail() {
                        LogUtil.d(MobivistaAdapter.TAG, "MVAgent Video  bid onFail--");
                        bidResponsed.sendLossNotice(SDKManager.getInstance().getApplication(), BidLossCode.bidPriceNotHighest());
                    }
                });
                // The result object is attached before the price is reported, so it is already in
                // place when the auction outcome is delivered.
                adParam.biddingLoaded(price);
            }
        });
        bidManager.bid();

        LogUtil.i(MobivistaAdapter.TAG, "MVAgent canVideoLoad = " + canVideoLoad + "----isLoadVideoing" + isLoadingVideo);
        LogUtil.i(MobivistaAdapter.TAG, "MVAgent 开始加载" + adParam.getCode());
        isLoadingVideo = true;
        // Apart from the first-stage log text, these callbacks mirror loadPlainVideo's, but they
        // use bidVideoHandlers and isBidReady.
        bidRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
                adParam.onDataLoaded();
                isLoadingVideo = false;
                LogUtil.w(MobivistaAdapter.TAG, "MVAgent Video ad bid loads successfully, but not ready to be displayed,need to wait download video");
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                LogUtil.w(MobivistaAdapter.TAG, "MVAgent Video bid load success,id=" + bidRewardVideoHandler.isBidReady());
                canVideoLoad = false;
                adParam.setStatusLoadSuccess();
                // The handler becomes showable only after its video is fully ready, as in the
                // plain path.
                bidVideoHandlers.put(adParam.getId(), bidRewardVideoHandler);
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                LogUtil.e(MobivistaAdapter.TAG, "MVAgent Video bid load fail. errorMsg:" + errorMsg + ",id=" + adParam.getId());
                adParam.setStatusLoadFail("", errorMsg);
                canVideoLoad = true;
                isLoadingVideo = false;
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Video bid onAdVideoShow,id=" + currentParam.getId());
                currentParam.onADShow();
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                LogUtil.e(MobivistaAdapter.TAG, "MVAgent Video bid Show Fail.errorMsg:" + errorMsg + ",id=" + currentParam.getId());
                canVideoLoad = true;
                bidVideoHandlers.remove(currentParam.getId());
                currentParam.openFail("", errorMsg);
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Video bid  Clicked,id=" + currentParam.getId());
                if (currentParam != null) currentParam.onClicked();
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Video bid Complete,,id=" + currentParam.getId());
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
                // As in the plain path, the reward goes to the load-time param when the end card
                // shows.
                adParam.onADReward();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent Video bid Close.RewardName:" + rewardInfo.getRewardName() + " RewardAmout:" + rewardInfo.getRewardAmount() + " isCompleteView:" + rewardInfo.isCompleteView() + ",id=" + currentParam.getId());
                // The entry is removed under currentParam's id, the id openVideo showed.
                bidVideoHandlers.remove(currentParam.getId());
                if (currentParam != null) {
                    if (rewardInfo.isCompleteView()) {
                        currentParam.openSuccess();
                    } else {
                        currentParam.openFail("", "video is not complete");
                    }
                    currentParam.setStatusClosed();
                }
                canVideoLoad = true;
            }
        });
    }


    /**
     * Looks up the handler stored for this id in the map that matches the bidding flag and shows
     * it. If none is stored, it falls through to the shared failure tail.
     */
    public void openVideo(ADParam adParam) {
        // Assigned before any show call, so every callback fired during this show reports to this
        // param.
        currentParam = adParam;
        LogUtil.i(MobivistaAdapter.TAG, "MVAgent 最终播放" + adParam.getCode() + "adParam.isBidding = " + adParam.isBidding() + ".adParam.getId" + adParam.getId());
        if (adParam.isBidding()) {
            MBBidRewardVideoHandler bidRewardVideoHandler = bidVideoHandlers.get(adParam.getId());
            if (bidRewardVideoHandler != null) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent 最终播放" + adParam.getCode());
                // The extras carry tradeId and sid and are sent with the Android id. If a put
                // throws, the partly built object is still sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tradeId", adParam.getTradeId());
                    jsonObject.put("sid", adParam.getSid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bidRewardVideoHandler.showFromBid(Utils.get_androidid(), jsonObject.toString());
                // Returning skips the failure tail. The outcome then arrives through the handler's
                // callbacks.
                return;
            }
            LogUtil.i(MobivistaAdapter.TAG, "准备" + (bidRewardVideoHandler != null) + (bidRewardVideoHandler != null && bidRewardVideoHandler.isBidReady()));
        } else {
            // No readiness check is made before show. Being in the map already means
            // onVideoLoadSuccess fired.
            MBRewardVideoHandler mbRewardVideoHandler = videoHandlers.get(adParam.getId());
            LogUtil.i(MobivistaAdapter.TAG, "MVAgent 准备好) = " + (mbRewardVideoHandler != null && mbRewardVideoHandler.isReady()) + "mbRewardVideoHandler是否为空" + (mbRewardVideoHandler == null));
            if (mbRewardVideoHandler != null) {
                LogUtil.i(MobivistaAdapter.TAG, "MVAgent 最终播放" + adParam.getCode());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tradeId", adParam.getTradeId());
                    jsonObject.put("sid", adParam.getSid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mbRewardVideoHandler.show(Utils.get_androidid(), jsonObject.toString());
                return;
            }
        }
        // Reached in either mode when no handler is stored for this id. The param is reported as
        // failed to open and then closed.
        canVideoLoad = true;
        adParam.openFail("", "openVideo not ready or video is null!");
        adParam.setStatusClosed();
        LogUtil.d(MobivistaAdapter.TAG, "MVAgent openVideo not ready!");
    }
}
