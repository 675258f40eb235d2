// Stand-in for Fyber (not served): the initialization listener and its statuses.
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    void onFyberMarketplaceInitialized(FyberInitStatus status);

    enum FyberInitStatus {
        SUCCESSFULLY,
        INVALID_APP_ID
    }
}
