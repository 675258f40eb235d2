// Stand-in for Mintegral (not served): why a bid lost, for a loss notice.
package com.mbridge.msdk.mbbid.out;

public class BidLossCode {
    private final String reason;

    private BidLossCode(String reason) {
        this.reason = reason;
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode("The bid price was not the highest.");
    }

    @Override
    public String toString() {
        return reason;
    }
}
