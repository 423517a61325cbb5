// Stand-in for Google Mobile Ads' AdSize (no ad service here).
package com.google.android.gms.ads;

public class AdSize {
    /** The smart banner: full width, automatic height. */
    public static final AdSize g = new AdSize(-1, -2);
    public final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
