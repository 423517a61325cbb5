// Stand-in for Google Mobile Ads' AdRequest (no ad service here).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** No ad is served here: the listener set when the answer comes, on the main looper, hears "no fill". */
    static void noFill(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) current.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        });
    }

    public static class Builder {
        /**
         * The id is dropped; the SDK's request keeps it to serve test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
