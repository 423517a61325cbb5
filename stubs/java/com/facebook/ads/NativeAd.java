// Stand-in for Facebook Audience Network's NativeAd (no ad service here): it never loads; each
// load reports "no fill" through onError on the main looper, so it has no title or action.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ALL
    }

    AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag flag) {
        AdError.noFill(this, () -> listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /**
     * Does nothing here; the SDK wires the view for clicks and impressions.
     */
    public void registerViewForInteraction(View view) {
    }
}
