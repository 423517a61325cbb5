// Stand-in for Facebook Audience Network's banner AdView (no ad service here): a plain View that
// never gets an ad; each load reports "no fill" through onError on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    AdListener listener;

    /**
     * Placement id and size are ignored, unlike the SDK's request.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.noFill(this, () -> listener);
    }

    public void destroy() {
    }
}
