// Stand-in for IronSource (not served): the placement a rewarded video was shown in.
package com.ironsource.mediationsdk.model;

public class Placement {
}
