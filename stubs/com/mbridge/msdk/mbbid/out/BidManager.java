// Stand-in for Mintegral (not served): a bid request. bid() answers its listener: failed for an empty unit id or on
// no-fill, else a bid at the floor price asked for, with a token made of what was asked (ids, banner size, price) and a
// number that is new for each bid. Nothing is fetched.
package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeStandIn;

import java.util.concurrent.atomic.AtomicInteger;

public class BidManager {
    private static final AtomicInteger BIDS = new AtomicInteger();

    private final String placementId;
    private final String unitId;
    private final String floorPrice;
    private final String size;
    private BidListennning listener;

    public BidManager(String placementId, String unitId, String floorPrice) {
        this.placementId = placementId;
        this.unitId = unitId;
        this.floorPrice = floorPrice;
        size = "";
    }

    public BidManager(BannerBidRequestParams params) {
        placementId = params.placementId;
        unitId = params.unitId;
        floorPrice = params.floorPrice;
        size = "/" + params.width + "x" + params.height;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        String failure = MBridgeStandIn.failureOf(new MBridgeIds(placementId, unitId, null));
        if (failure != null) {
            listener.onFailed(failure);
            return;
        }
        String price = Double.toString(Double.parseDouble(floorPrice));
        String bidToken = placementId + "~" + unitId + size + "@" + price + "#" + BIDS.incrementAndGet();
        listener.onSuccessed(new BidResponsed(price, bidToken));
    }
}
