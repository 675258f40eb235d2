// Stand-in for InMobi's load error codes (not served).
package com.inmobi.monetization;

public enum IMErrorCode { INVALID_REQUEST }
