// Stand-in for Mintegral (not served): a banner size in dp, with its type (1 large, 2 medium rectangle, 3 leaderboard,
// 4 standard, 5 custom).
package com.mbridge.msdk.out;

public class BannerSize {
    private final int type;
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
