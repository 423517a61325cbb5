// Stand-in for Facebook Audience Network's AdChoicesView (no ad service here): a plain View.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad) {
        super(context);
    }
}
