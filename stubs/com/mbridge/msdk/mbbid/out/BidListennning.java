// Stand-in for Mintegral (not served): the answer to a bid request.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onSuccessed(BidResponsed bidResponsed);

    void onFailed(String message);
}
