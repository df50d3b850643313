/*
 * Acts on the auction outcome of a native bid. A win sends the win notice, then loads the ad by
 * its bid token through the handler held by BidCallback. A loss sends a loss notice and loads
 * nothing.
 */
package com.norneVio.ADAgents;

import com.norneVio.adapter.MobivistaAdapter;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;

class BiddingResultCallback implements ADParam.BiddingResult {
    final BidCallback callback;
    final BidResponsed responsed;
    final String token;
    BiddingResultCallback(BidCallback callback, BidResponsed responsed, String token) {
        this.callback = callback;
        this.responsed = responsed;
        this.token = token;
    }
    @Override
    public void onWin() {
        LogUtil.d(MobivistaAdapter.TAG, "MVAgent Video  bid onWin--");
        responsed.sendWinNotice(SDKManager.getInstance().getApplication());
        // bidLoad fires the listener set up in NativeAgent.loadBidAd, which builds the ad data.
        callback.handler.bidLoad(token);
    }

    @Override
    public void onFail() {
        LogUtil.d(MobivistaAdapter.TAG, "MVAgent Video  bid onFail--" );
        // The loss reason is always given as price not highest, whatever the actual outcome.
        responsed.sendLossNotice(SDKManager.getInstance().getApplication(),
                BidLossCode.bidPriceNotHighest());

    }
}
