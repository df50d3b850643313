/*
 * Receives the outcome of a header bid for a native ad. A failed bid is reported to the ADParam as
 * price 0. A successful bid first registers a BiddingResultCallback that carries its bid token,
 * then reports the price.
 */
package com.norneVio.ADAgents;

import com.norneVio.adapter.MobivistaAdapter;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;

class BidCallback implements BidListennning {
    final ADParam param;
    final MBBidNativeHandler handler;
    BidCallback(NativeAgent agent, ADParam param, MBBidNativeHandler handler) {
        this.param = param;
        this.handler = handler;
    }
    @Override
    public void onFailed(String msg) {
        LogUtil.d(MobivistaAdapter.TAG, "MVNativeAgent loadMsg  bid onFailed :" + msg);
        param.biddingLoaded(0);
    }

    /**
     * The price string is truncated to an int after scaling, so "1.2345" gives 1234. A price that
     * is not a number throws NumberFormatException before anything is reported.
     */
    @Override
    public void onSuccessed(BidResponsed bidResponsed) {
        // Bid price scaled by 1000 for the bidding report
        int price = (int) (Float.parseFloat(bidResponsed.getPrice()) * 1000);
        LogUtil.d(MobivistaAdapter.TAG, "MVNativeAgent loadMsg  bid onSuccessed--" + price + bidResponsed.getCur());
        final String token = bidResponsed.getBidToken();
        // The result handler is set before biddingLoaded, so it is already in place when the
        // outcome is decided.
        param.setBiddingResult(new BiddingResultCallback(this, bidResponsed, token));
        param.biddingLoaded(price);
    }
}
