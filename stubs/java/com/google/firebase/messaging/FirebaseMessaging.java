// Stand-in for Firebase Cloud Messaging (no push service here): topic subscriptions are remembered
// and logged.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    public final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // Recorded at once; the SDK subscribes asynchronously through its server.
        topics.add(topic);
        Log.i("FirebaseMessaging", "subscribed to " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i("FirebaseMessaging", "unsubscribed from " + topic);
    }
}
