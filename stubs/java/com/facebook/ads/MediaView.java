// Stand-in for Facebook Audience Network's MediaView (no ad service here): a plain View,
// inflatable from a layout.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored; the SDK shows the ad's media.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
