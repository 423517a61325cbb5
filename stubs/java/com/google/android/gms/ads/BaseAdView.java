// Stand-in for Google Mobile Ads' banner views (no ad service here): a plain View that never gets
// an ad; each load reports "no fill" to the listener on the main looper, so the app's fallbacks run.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class BaseAdView extends View {
    AdListener listener;

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, loading without a size or unit id doesn't throw.
     */
    public void loadAd(AdRequest request) {
        AdRequest.noFill(() -> listener);
    }
}
