// Stand-in for Fyber (not served): an ad spot. A request answers its request listener at once: failed for an empty
// spot id (INVALID_INPUT) or while a test has set noFill (NO_FILL), else loaded, the spot keeping the spot id it was
// asked for and impression data priced at fillPrice. Nothing is fetched.
package com.fyber.inneractive.sdk.external;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class InneractiveAdSpot {
    public static boolean noFill;
    public static double fillPrice;

    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private RequestListener requestListener;
    private String requestedSpotId;
    private ImpressionData impressionData;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.adSpot = this;
        controllers.add(controller);
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void requestAd(InneractiveAdRequest request) {
        requestedSpotId = request.getSpotId();
        if (TextUtils.isEmpty(requestedSpotId)) {
            requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.INVALID_INPUT);
        } else if (noFill) {
            requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
        } else {
            impressionData = new ImpressionData(new ImpressionData.Pricing(fillPrice));
            requestListener.onInneractiveSuccessfulAdRequest(this);
        }
    }

    public String getRequestedSpotId() {
        return requestedSpotId;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return isReady() && !controllers.isEmpty() ? controllers.get(0) : null;
    }

    public void destroy() {
        destroyed = true;
        for (InneractiveUnitController controller : controllers) {
            if (controller instanceof InneractiveAdViewUnitController) {
                ((InneractiveAdViewUnitController) controller).removeContent();
            }
        }
    }

    boolean isReady() {
        return impressionData != null && !destroyed;
    }

    ImpressionData getImpressionData() {
        return impressionData;
    }

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }
}
