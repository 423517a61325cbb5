// Stand-in for Google Mobile Ads' InterstitialAd (no ad service here): it never loads; each load
// reports "no fill" to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, loading before setAdUnitId doesn't throw.
     */
    public void loadAd(AdRequest request) {
        AdRequest.noFill(() -> listener);
    }

    /** Is an ad loaded? Never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void show() {
    }
}
