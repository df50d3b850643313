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
    final ADParam adParam;
    final MBBannerView banner;

    BannerBidListener(MobivistaAgent agent, ADParam adParam, MBBannerView banner) {
        this.agent = agent;
        this.adParam = adParam;
        this.banner = banner;
    }

    /** A failed bid reports a price of 0. */
    @Override
    public void onFailed(String msg) {
        LogUtil.d(MobivistaAdapter.TAG, "loadBanner  bid onFailed :" + msg);
        adParam.biddingLoaded(0);
    }

    /** The price string is scaled by 1000 and truncated to an int, as BidCallback does. */
    @Override
    public void onSuccessed(BidResponsed bidResponsed) {
        int price = (int) (Float.parseFloat(bidResponsed.getPrice()) * 1000);
        LogUtil.d(MobivistaAdapter.TAG, "loadBanner  bid onSuccessed--" + price + bidResponsed.getCur());
        adParam.setBiddingResult(new BannerBiddingResult(this, bidResponsed));
        adParam.biddingLoaded(price);
    }
}
