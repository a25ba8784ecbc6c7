/* Stand-in for Google Mobile Ads, an ad service not rebuilt here. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** The stand-in's banners are all of the standard banner height, in dp. */
    private static final int BANNER_HEIGHT = 50;
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Fixed height; the SDK's varies.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }
}
