/*
 * Holds one banner bid response and the listener that asked for it, and acts on the auction
 * outcome. On a win it sends the win notice, stores the bid token in the agent's bannerBidTokens
 * under the param id, and loads the listener's banner from that token. On a loss it only sends a
 * loss notice.
 */
package com.norneVio.ADAgents;

import com.norneVio.adapter.MobivistaAdapter;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;

class BannerBiddingResult implements ADParam.BiddingResult {
    final BannerBidListener listener;
    final BidResponsed responsed;

    BannerBiddingResult(BannerBidListener listener, BidResponsed bidResponsed) {
        this.listener = listener;
        this.responsed = bidResponsed;
    }

    @Override
    public void onWin() {
        LogUtil.d(MobivistaAdapter.TAG, "loadBanner  bid onWin--");
        // The win notice is sent before loadFromBid. The token is stored under
        // listener.adParam's id and read back from that same key.
        responsed.sendWinNotice(SDKManager.getInstance().getApplication());
        listener.agent.bannerBidTokens.put(listener.adParam.getId(), responsed.getBidToken());
        listener.banner.loadFromBid(listener.agent.bannerBidTokens.get(listener.adParam.getId()));
    }

    /**
     * The banner view is left unloaded here, so a lost auction puts nothing in the agent's banners
     * map for this id.
     */
    @Override
    public void onFail() {
        LogUtil.d(MobivistaAdapter.TAG, "loadBanner  bid onFail--");
        responsed.sendLossNotice(SDKManager.getInstance().getApplication(), BidLossCode.bidPriceNotHighest());
    }
}
