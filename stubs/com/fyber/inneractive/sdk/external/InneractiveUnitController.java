// Stand-in for Fyber (not served): what a spot's unit controllers share, and the error a display reports.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    InneractiveAdSpot adSpot;

    public static class AdDisplayError extends Exception {
        AdDisplayError(String message) {
            super(message);
        }
    }
}
