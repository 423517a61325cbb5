/*
 * Lets the user turn notifications on or off with a radio group. onCreate loads the "notification"
 * preference, true by default, into the buttons. onBackPressed acts only when the choice differs
 * from the stored value: it writes the preference, updates AppSettings.notificationEnabled,
 * subscribes to or unsubscribes from the "global" messaging topic, and logs an analytics event. It
 * then shows a saved toast and closes. onStart and onStop report the activity to analytics.
 */
package com.lorneto.offers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorneto.offers.network.AppSettings;

public class SettingsActivity extends Activity{
    private Tracker tracker;

    @Override
    public void onBackPressed() {
        int checkedID = ((RadioGroup) findViewById(R.id.radioG_settings_notif))
                .getCheckedRadioButtonId();
        // Acts only when the stored value differs, so leaving with no change writes nothing and
        // never resubscribes.
        if (checkedID == R.id.radioB_settings_on
                && !AppSettings.prefs.getBoolean("notification", true)) {
            SharedPreferences.Editor ed = AppSettings.prefs.edit();
            ed.putBoolean("notification", true);
            // commit writes synchronously, so the new value is stored before the topic call and
            // before the screen closes.
            ed.commit();
            AppSettings.notificationEnabled = true;
            FirebaseMessaging.getInstance().subscribeToTopic("global");
            try {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                        .setAction("notifi_On").build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (checkedID == R.id.radioB_settings_off
                && AppSettings.prefs.getBoolean("notification", true)) {
            SharedPreferences.Editor ed = AppSettings.prefs.edit();
            ed.putBoolean("notification", false);
            ed.commit();
            AppSettings.notificationEnabled = false;
            FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
            try {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                        .setAction("notifi_Off").build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The saved toast appears on every back press, whether or not anything changed.
        Toast.makeText(this, getString(R.string.settings_saved), Toast.LENGTH_LONG)
                .show();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        try {
            tracker = ((OffersApplication) getApplication()).getTracker();
            tracker.setScreenName("Settings Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView textView = (TextView) findViewById(R.id.txt_settings_notif);
        textView.setTypeface(MainTab.arabicFont);
        textView = (TextView) findViewById(R.id.txt_settings_title);
        textView.setTypeface(MainTab.arabicFont);
        // set notif prefs
        if (AppSettings.prefs == null) {
            AppSettings.prefs = getSharedPreferences("KW_Offers", MODE_PRIVATE);
        }
        if (AppSettings.prefs.getBoolean("notification", true)) {
            ((RadioButton) findViewById(R.id.radioB_settings_on)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radioB_settings_off)).setChecked(true);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics can measure the time this screen
        // is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
