/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves: a banner's width and height in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height fixed at 50 dp here; the SDK derives it from width and screen.
        return new AdSize(width, 50);
    }
}
