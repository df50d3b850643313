package com.norneVio.ADAgents;

import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBannerView;
import com.norneVio.adapter.MobivistaAdapter;

/**
 * The listener of one banner auction: it keeps the agent, the banner's param and its view for the
 * BannerBiddingResult that settles the bid.
 */
class BannerBidListener implements BidListennning {
    final MobivistaAgent agent;
    final ADParam responsed;
    final MBBannerView banner;

    BannerBidListener(MobivistaAgent agent, ADParam adParam, MBBannerView banner) {
        this.agent = agent;
        this.responsed = adParam;
        this.banner = banner;
    }

    /** A failed bid reports a price of 0. */
    @Override
    public void onFailed(String s) {
        LogUtil.d(MobivistaAdapter.TAG, "loadBanner  bid onFailed :" + s);
        responsed.biddingLoaded(0);
    }

    /** The price string is scaled by 1000 and truncated to an int, as BidCallback does. */
    @Override
    public void onSuccessed(BidResponsed bidResponsed) {
        int price = (int) (Float.parseFloat(bidResponsed.getPrice()) * 1000);
        LogUtil.d(MobivistaAdapter.TAG, "loadBanner  bid onSuccessed--" + price + bidResponsed.getCur());
        responsed.setBiddingResult(new BannerBiddingResult(this, bidResponsed));
        responsed.biddingLoaded(price);
    }
}
