/*
 * Registers this device for push messages: when the messaging library reports a new instance ID
 * token, the service reads it, logs it and posts it to the server URL stored in resources. The
 * post carries the token as regId and the app name from resources as app. The response goes to a
 * handler built with MainTab.instance, the tag "Register" and the main looper.
 */
package com.lorneto.offers.fcm;

import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lorneto.offers.MainTab;
import com.lorneto.offers.R;
import com.lorneto.offers.network.HttpRequest;
import com.lorneto.offers.network.HttpResponseHandler;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Posts the registration token and app name to the register URL.
     *
     * @param refreshedToken The new token.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        try {
            // Both values travel as query parameters on the builder, which HttpRequest.post sends
            // to the register URL.
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("regId", refreshedToken)
                    .appendQueryParameter("app", getResources().getString(R.string.gcm_app_Name));
            HttpResponseHandler handler = new HttpResponseHandler(MainTab.instance, "Register", Looper.getMainLooper());
            new HttpRequest(handler).post(getResources().getString(R.string.register_url), builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }
}
