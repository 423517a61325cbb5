/*
 * Turns incoming data messages into a single notification. A payload is used only when its s1
 * value is "lorneto". Each accepted message first triggers an acknowledgement GET that carries its
 * tag, then builds a notification whose tap opens SplashActivity with that tag as the msg_id
 * extra. The payload's title becomes the text, and its priority string sets the priority, with 0
 * as the fallback. Every notification uses id 0, so each new one replaces the last.
 */
package com.lorneto.offers.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorneto.offers.R;
import com.lorneto.offers.SplashActivity;
import com.lorneto.offers.network.HttpRequest;
import com.lorneto.offers.network.HttpResponseHandler;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The map is the message's string-to-string data payload; keys other than s1, tag, title and
     * priority are ignored.
     */
    private void showNotification(Map data) {
        String tag;
        try {
            // Only payloads whose s1 equals "lorneto" are shown; a missing s1 throws, and the
            // catch drops the message.
            if (!((String) data.get("s1")).equals("lorneto")) return;
            // This default keeps tag assigned, but the next block overwrites it first thing; a
            // payload without tag yields null, not "0".
            tag = "0";
        } catch (Exception e) {
            return;
        }
        try {
            tag = (String) data.get("tag");
            String app_name = getResources().getString(R.string.gcm_app_Name);
            HttpResponseHandler handler = new HttpResponseHandler(Looper.getMainLooper());
            // With app name A and tag 7 the request goes to the ack URL plus
            // /incre_msg.php?app=A&msg_id=7, values appended as they are. A failure here is only
            // printed, and the notification is still shown.
            new HttpRequest(handler).get(getResources().getString(R.string.ack_url) + "/incre_msg.php?app=" + app_name + "&msg_id=" + tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("msg_id", tag);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
        // delivers the latest msg_id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name)).setSmallIcon(getNotificationIcon())
                .setContentText((String) data.get("title")).setAutoCancel(true).setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The accent color is set only on Lollipop and above, the same versions for which
        // getNotificationIcon picks the notif icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) notificationBuilder.setColor(0xffce1126);
        try {
            // For example, "1" sets high priority; a missing or non-numeric value makes parseInt
            // throw, and the priority becomes 0, the default.
            notificationBuilder.setPriority(Integer.parseInt((String) data.get("priority")));
        } catch (Exception e) {
            notificationBuilder.setPriority(0);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
    private int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.notif : R.mipmap.ic_launcher;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("MyFirebaseMsgService", "From: " + message.getFrom());

        // Messages with an empty data payload are only logged, with no notification.
        if (message.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + message.getData());
            showNotification(message.getData());
        }
    }
}
