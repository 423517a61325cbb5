// Stand-in for Google+'s +1 button (no sign-in service here): a plain View, inflatable from a
// layout, that keeps the url it is given.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlusOneButton extends View {
    String url;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int requestCode) {
        this.url = url;
    }
}
