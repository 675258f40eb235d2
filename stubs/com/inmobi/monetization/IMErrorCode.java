// Stand-in for InMobi's load error codes (not served): the one code the stand-ins raise.
package com.inmobi.monetization;

public enum IMErrorCode { INVALID_REQUEST }
