/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves: callbacks of an ad's life.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
