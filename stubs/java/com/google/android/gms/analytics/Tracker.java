// Stand-in for Google Analytics' Tracker (no analytics service here): a sent hit is written to the
// log with the current screen.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sets the current screen's name. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Turns automatic activity tracking on or off. */
    public void c(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", trackingId + " screen=" + screenName + " " + hit);
    }
}
