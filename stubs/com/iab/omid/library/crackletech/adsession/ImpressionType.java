// Stand-in for Open Measurement (not served): only the members the RTB SDK calls; a session records the events it receives.
package com.iab.omid.library.crackletech.adsession;

public enum ImpressionType {
    ONE_PIXEL, BEGIN_TO_RENDER, VIEWABLE
}
