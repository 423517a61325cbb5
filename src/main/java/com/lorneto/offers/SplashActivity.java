/*
 * Entry screen that loads the remote config before the main screen opens. onCreate stores the
 * static instance, initializes AppSettings, applies the Arabic font and requests the config with
 * the first-run flag and app id. onResume sends a one-off open acknowledgement when the launch
 * intent carries a "msg_id" extra.
 */
package com.lorneto.offers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.network.HttpRequest;
import com.lorneto.offers.network.HttpResponseHandler;

public class SplashActivity extends Activity {
    /**
     * Assigned in onCreate, so it holds the most recently created splash screen.
     */
    public static SplashActivity instance;
    Typeface arabicFont;
    TextView statusText;

    HttpResponseHandler handler = new HttpResponseHandler(this, "Settings", Looper.getMainLooper());

    private void loadConfig() {
        int n = (AppSettings.firstRunPending) ? 1 : 0; // Turning true/false to 1/0.

        // With firstRunPending true, the request is the base URL followed by
        // "/andr/config/config3.php?n=1&aid=" and AppSettings.appId.
        new HttpRequest(handler).get(getResources()
                .getString(R.string.url)
                + "/andr/config/config3.php?n="
                + n + "&aid=" + AppSettings.appId);

    }

    public void openMainTab() {
        Intent intent = new Intent(this, MainTab.class);
        startActivity(intent);
    }

    /**
     * Called by AppSettings.parseConfig once the settings are read: opens the main screen and
     * closes the splash.
     */
    public void onSettingsLoaded() {
        openMainTab();
        finish();
    }

    public void setStatusText(String text) {
        // statusText is null until onCreate looks it up, so earlier calls are ignored.
        if (statusText != null)
            statusText.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        instance = this;

        // Must run before loadConfig, because the config URL reads firstRunPending and appId.
        AppSettings.init(this);
        arabicFont = Typeface.createFromAsset(getAssets(),
                "fonts/DroidSansArabic.ttf");
        statusText = (TextView) findViewById(R.id.txt_offact_similar);
        statusText.setTypeface(arabicFont);
        TextView splashTitle = (TextView) findViewById(R.id.txt_splash_title);
        splashTitle.setTypeface(arabicFont);

        loadConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Get message id.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // A local handler built with only the main looper, hiding the field of the same
                // name.
                HttpResponseHandler handler = new HttpResponseHandler(Looper.getMainLooper());
                String msgID = b.getString("msg_id");
                if (msgID == null) {
                    // An intent with extras but no msg_id sends nothing.
                    return;
                }
                String url = getResources().getString(R.string.ack_url) + "/incre_open_msg.php?" +
                        "app=" + getString(R.string.gcm_app_Name) + "&msg_id=" + msgID;
                // onResume runs on every return to this screen, so the acknowledgement is sent
                // again each time while the intent still carries msg_id.
                new HttpRequest(handler).get(url);
            }
        } catch (Exception e) {
        }
    }
}
