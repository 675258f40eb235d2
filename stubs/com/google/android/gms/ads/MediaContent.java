// Stand-in for Google Mobile Ads (not served): a native ad's media: one image, never a video.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public class MediaContent {
    private final Drawable mainImage;

    public MediaContent(Drawable mainImage) {
        this.mainImage = mainImage;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        if (mainImage == null || mainImage.getIntrinsicHeight() <= 0) {
            return 0f;
        }
        return (float) mainImage.getIntrinsicWidth() / mainImage.getIntrinsicHeight();
    }

    public Drawable getMainImage() {
        return mainImage;
    }
}
