// Stand-in for Google Analytics (no analytics service here): trackers and screen starts and stops
// are written to the log.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context);
        return instance;
    }

    /** Makes a tracker from a tracker configuration xml, with its ga_trackingId. */
    public Tracker a(int configResId) {
        String trackingId = null;
        try (XmlResourceParser xml = context.getResources().getXml(configResId)) {
            while (xml.next() != XmlResourceParser.END_DOCUMENT) {
                if ("ga_trackingId".equals(xml.getAttributeValue(null, "name"))) trackingId = xml.nextText();
            }
        } catch (Exception e) {
            Log.w("GoogleAnalytics", e);
        }
        return new Tracker(trackingId);
    }

    /** A screen starts. */
    public void a(Activity activity) {
        Log.i("GoogleAnalytics", "start " + activity.getLocalClassName());
    }

    /** A screen stops. */
    public void c(Activity activity) {
        Log.i("GoogleAnalytics", "stop " + activity.getLocalClassName());
    }
}
