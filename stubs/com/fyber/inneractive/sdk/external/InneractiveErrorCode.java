// Stand-in for Fyber (not served): why a request failed.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    INVALID_INPUT,
    NO_FILL
}
