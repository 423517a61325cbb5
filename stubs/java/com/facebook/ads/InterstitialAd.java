// Stand-in for Facebook Audience Network's InterstitialAd (no ad service here): it never loads;
// each load reports "no fill" through onError on the main looper.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.noFill(this, () -> listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Does nothing here; the SDK shows the loaded ad full screen.
     */
    public void show() {
    }

    public void destroy() {
    }
}
