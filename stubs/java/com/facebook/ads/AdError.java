// Stand-in for Facebook Audience Network's AdError (no ad service here).
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** No ad is served here: the listener set when the answer comes, on the main looper, hears "no fill". */
    static void noFill(Ad ad, Supplier<? extends AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) current.onError(ad, NO_FILL);
        });
    }
}
