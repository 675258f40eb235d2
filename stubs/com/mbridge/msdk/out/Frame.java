// Stand-in for Mintegral (not served): a frame of native ads (the type of a listener parameter; none is ever loaded).
package com.mbridge.msdk.out;

public class Frame {
}
