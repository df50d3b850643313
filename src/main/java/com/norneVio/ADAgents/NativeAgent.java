/*
 * Loads native ads through the SDK's native handlers, either directly or through a header bid, and
 * hands the first returned campaign to the ADParam as NativeAdData with a video media view. loadAd
 * picks the path from isBidding(). The direct path calls load() at once. The bidding path runs a
 * BidManager whose BidCallback reports the price, and only on a win does BiddingResultCallback
 * call bidLoad on the same handler, which then fires onAdLoaded. Handlers are kept in two maps
 * keyed by the ADParam id, so registerAd and closeAd can reach them later.
 */
package com.norneVio.ADAgents;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norneVio.adapter.MobivistaAdapter;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeAgent {
    /**
     * Bidding handlers by ADParam id. They are stored only in onAdLoaded, so an ad closed before
     * its campaign arrives has no entry here to release.
     */
    private SparseArray<MBBidNativeHandler> bidHandlers = new SparseArray<MBBidNativeHandler>();
    /**
     * Direct handlers by ADParam id, stored before load() is called.
     */
    private SparseArray<MBNativeHandler> nativeHandlers = new SparseArray<MBNativeHandler>();
    /**
     * Marks the param closed and releases the handler of the kind its sid names: a sid containing
     * "bid" means a bidding handler. It then drops the id from both maps, so later lookups for it
     * find nothing.
     */
    public void closeAd( final ADParam param) {
        LogUtil.i(MobivistaAdapter.TAG, "MVNativeAgent    Msg CloseMsg");
        param.setStatusClosed();
        if(param.getSid().contains("bid")){
            MBBidNativeHandler bidHandler = bidHandlers.get(param.getId());
            if(bidHandler != null)bidHandler.bidRelease();
        }else{
            MBNativeHandler nativeHandler = nativeHandlers.get(param.getId());
            if(nativeHandler != null)nativeHandler.release();
        }
        nativeHandlers.remove(param.getId());
        bidHandlers.remove(param.getId());

    }

    /**
     * Builds one property map used by both paths. It requests a single ad (ad_num 1) with 720 by
     * 480 video, so only the first campaign of a load is ever used.
     */
    public void loadAd( ADParam adParam) {
        Map<String, Object> properties = MBNativeHandler.getNativeProperties("", adParam.getCode());
        properties.put("ad_num",1);
        properties.put("native_video_width", 720);
        properties.put("native_video_height", 480);
        properties.put("videoSupport", Boolean.TRUE);
        LogUtil.i(MobivistaAdapter.TAG, "adParam.get" + adParam.getSid() + "adParam.isBidding() : " + adParam.isBidding());

        // The load path is chosen by isBidding() here, while closeAd chooses the handler kind by
        // the sid text.
        if (adParam.isBidding()) {
            loadBidAd(adParam, properties);
        } else {
            loadNativeAd(adParam, properties);
        }
    }
    /**
     * The listener is set up first and only then is the bid started. The ad itself is fetched
     * later by bidLoad in BiddingResultCallback.onWin, so a lost bid never reaches onAdLoaded.
     */
    private void loadBidAd(final ADParam adParam, Map properties){
        // The handler is built on the current activity and reused for the bid win load and for
        // view registration.
        final MBBidNativeHandler bidHandler = new MBBidNativeHandler(properties, SDKManager.getInstance().getCurrentActivity());
        bidHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                LogUtil.e(MobivistaAdapter.TAG, " MVNativeAgent  onAdLoaded = " + adParam.getSid());
                // The handler is stored only now, so registerAd and closeAd can find it once a
                // campaign has arrived.
                bidHandlers.put(adParam.getId(), bidHandler);
                // A null or empty list reports neither success nor failure to the param.
                if(list != null && list.size() > 0) {
                    final Campaign campaign = list.get(0);

                    // Copies the title, description, icon and single image URL of the campaign
                    // into the data object the host renders.
                    final NativeAdData adData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
                    adData.setData(campaign);
                    adData.setDesc(campaign.getAppDesc());
                    adData.setRenderType("video");
                    adData.setTittle(campaign.getAppName());
                    adData.setIconBitmapUrl(campaign.getIconUrl());
                    List<String> imgList = new ArrayList<>();
                    imgList.add(campaign.getImageUrl());
                    adData.setImageList(imgList);
                    adParam.setStatusLoadSuccess();
                    LogUtil.i(MobivistaAdapter.TAG, campaign.getType() +" MVNativeAgent  onAdLoaded" +campaign.getImageUrl());
                    // Each load gets a fresh media view that loops, refreshes video and shows
                    // progress. The close listener below destroys it.
                    final MBMediaView mediaView = new MBMediaView(SDKManager.getInstance().getApplication());
                    mediaView.setAllowVideoRefresh(true);
                    mediaView.setAllowLoopPlay(true);
                    mediaView.setProgressVisibility(true);
                    mediaView.setNativeAd(campaign);
                    adData.setMediaView(mediaView);

                    adData.setRegisterListener(new NativeData.RegisterListener() {
                        @Override
                        public void registerAd(final ViewGroup viewContainer, final List<View> clickView, FrameLayout.LayoutParams layoutParams) {
                            LogUtil.i(MobivistaAdapter.TAG,"MVNativeAgent bid registerAd");
                            // The handler is looked up by id at registration time, so closeAd must
                            // not yet have run for this id. registerView binds the host's
                            // container and click views to this campaign.
                            bidHandlers.get(adParam.getId()).registerView(viewContainer,clickView, campaign);
                        }
                        });
                    // Destroys this load's media view when the host closes the native data.
                    adParam.setmNativeDataColseListener(new ADParam.NativeDataColseListener() {

                        @Override
                        public void nativeClose() {
                            if(mediaView!=null){
                                LogUtil.i(MobivistaAdapter.TAG,"释放mbMediaView");
                                mediaView.destory();//关闭制定mbmediaview
                            }
                        }
                    });
                    // The finished data is handed over last, after the status, media view and
                    // listeners are all set.
                    adParam.setNativeDataLoadSuccess(adData);
                }
            }
            @Override
            public void onAdLoadError(String msg) {
                LogUtil.e(MobivistaAdapter.TAG,adParam.getSid() + " MVNativeAgent  onAdLoadError = " +msg);
                // The SDK message is passed as both arguments of the failure report.
                adParam.setStatusLoadFail(msg, msg);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                LogUtil.e(MobivistaAdapter.TAG," MVNativeAgent  onAdClick  ");
                adParam.onClicked();
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }

            @Override
            public void onLoggingImpression(int i) {
                LogUtil.e(MobivistaAdapter.TAG," MVNativeAgent  onLoggingImpression  ");
            }
        });

        // The bid uses the same unit code as the handler. BidCallback receives the handler so that
        // a win can load through it.
        BidManager bidManager = new BidManager("", adParam.getCode());
        bidManager.setBidListener(new BidCallback(this, adParam, bidHandler));
        // Starts the bid; its result arrives in BidCallback.
        bidManager.bid();
    }


    /**
     * On the direct path the handler is stored before load(), so closeAd can release it even while
     * the request is pending.
     */
    private void loadNativeAd(final ADParam adParam, Map properties) {
        final MBNativeHandler nativeHandler = new MBNativeHandler(properties, SDKManager.getInstance().getCurrentActivity());
        nativeHandlers.put(adParam.getId(), nativeHandler);
        nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                LogUtil.e(MobivistaAdapter.TAG, " MVNativeAgent  onAdLoaded = " + adParam.getSid());
                // Stores the handler again, restoring the entry if closeAd removed it while the
                // request was pending.
                nativeHandlers.put(adParam.getId(), nativeHandler);
                // Handled as on the bidding path: an empty list reports nothing, otherwise the
                // first campaign becomes NativeAdData.
                if(list != null && list.size() > 0) {
                    final Campaign campaign = list.get(0);
                    final NativeAdData adData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
                    adData.setData(campaign);
                    adData.setDesc(campaign.getAppDesc());
                    adData.setRenderType("video");
                    adData.setTittle(campaign.getAppName());
                    adData.setIconBitmapUrl(campaign.getIconUrl());
                    List<String> imgList = new ArrayList<>();
                    imgList.add(campaign.getImageUrl());
                    adData.setImageList(imgList);
                    adParam.setStatusLoadSuccess();
                    LogUtil.i(MobivistaAdapter.TAG, campaign.getType() +" MVNativeAgent  onAdLoaded" +campaign.getImageUrl());
                    final MBMediaView mediaView = new MBMediaView(SDKManager.getInstance().getApplication());
                    mediaView.setAllowVideoRefresh(true);
                    mediaView.setAllowLoopPlay(true);
                    mediaView.setProgressVisibility(true);
                    mediaView.setNativeAd(campaign);
                    adData.setMediaView(mediaView);

                    adData.setRegisterListener(new NativeData.RegisterListener() {
                        @Override
                        public void registerAd(final ViewGroup viewContainer, final List<View> clickView, FrameLayout.LayoutParams layoutParams) {
                            LogUtil.i(MobivistaAdapter.TAG,"MVNativeAgent registerAd");
                            // Uses the direct handler kept under this id, so the entry must still
                            // be present when the host registers its views.
                            nativeHandlers.get(adParam.getId()).registerView(viewContainer,clickView, campaign);
                        }
                    });
                    adParam.setmNativeDataColseListener(new ADParam.NativeDataColseListener() {
                        @Override
                        public void nativeClose() {
                            if(mediaView!=null){
                                LogUtil.i(MobivistaAdapter.TAG,"释放mbMediaView");
                                mediaView.destory();//关闭制定mbmediaview
                            }
                        }
                    });
                    // Delivered only after the listeners and media view are attached, so the host
                    // sees complete data.
                    adParam.setNativeDataLoadSuccess(adData);
                }
            }
            @Override
            public void onAdLoadError(String msg) {
                LogUtil.e(MobivistaAdapter.TAG,adParam.getSid() + " MVNativeAgent  onAdLoadError = " +msg);
                adParam.setStatusLoadFail(msg, msg);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                LogUtil.e(MobivistaAdapter.TAG," MVNativeAgent  onAdClick  ");
                adParam.onClicked();
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }

            @Override
            public void onLoggingImpression(int i) {
                LogUtil.e(MobivistaAdapter.TAG," MVNativeAgent  onLoggingImpression  ");
            }
        });
        // Starts the request; the result comes back on the listener above.
        nativeHandler.load();
    }
}
