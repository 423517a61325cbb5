/*
 * Asks whether to leave the app and offers four choices: yes, no, rate, and other apps. On yes it
 * tries to show an exit interstitial: first the AdMob one owned by MainTab.instance, then a
 * Facebook one loaded here. When no ad is shown, it finishes MainTab.instance and itself at once.
 * When an ad is shown, the ad's close callbacks do the finishing instead. The rate and other-apps
 * choices log a Firebase "Exit" event before leaving. onResume sets up the +1 button.
 */
package com.lorneto.offers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.plus.PlusOneButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorneto.offers.network.AppSettings;

public class ExitActivity extends Activity implements View.OnClickListener,
        InterstitialAdListener {
    /**
     * Created only in loadInterstitial, so it is null when the AdMob exit ad is enabled or
     * Facebook exit ads are disabled.
     */
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;
    PlusOneButton plusOneButton;

    /**
     * Returns true when an ad was shown. The caller then leaves finishing the app to the ad
     * listeners set up in onCreate or loadInterstitial.
     */
    private boolean showExitAd() {
        boolean isAdShown = true;
        if (AppSettings.adMobExitAdEnabled
                && MainTab.instance.exitInterstitial.isLoaded()) {

            MainTab.instance.exitInterstitial.show();

        } else if (AppSettings.facebookExitAdEnabled
                && interstitialAd.isAdLoaded()) {

            interstitialAd.show();

        } else {
            isAdShown = false;
        }
        return isAdShown;
    }

    /**
     * Clears the image loader's memory cache, then finishes the main tab and this activity. An
     * exception stops the remaining steps and is ignored.
     */
    private void finishAll() {
        try {
            if (MainTab.imageLoader != null) {
                MainTab.imageLoader.clearMemoryCache();
            }
            if (MainTab.instance != null) {
                MainTab.instance.finish();
            }
            if (this != null) {
                this.finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the store app through a market: URI. If no activity can handle that, it opens the web
     * store page for the same package instead.
     */
    private void rateApp() {
        String packageName = this.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName)));
        }

    }

    /**
     * This activity is the listener, so onInterstitialDismissed closes the app once the Facebook
     * ad is dismissed.
     */
    private void loadInterstitial() {
        try {
            interstitialAd = new InterstitialAd(this, AppSettings.exitAdPlacementId);
            interstitialAd.setAdListener(this);
            if (!interstitialAd.isAdLoaded()) {
                interstitialAd.loadAd();
            }
        } catch (Exception e) {
        }
    }

    // FaceBook Ads Listeners
    @Override
    public void onError(Ad ad, AdError error) {
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * Does the same steps as finishAll, but without its null checks or exception handling.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        MainTab.imageLoader.clearMemoryCache();
        MainTab.instance.finish();
        finish();
    }

    /**
     * For rate and other apps, the event is logged before leaving. Any exception is logged with
     * its text as the Code value, and then finishAll runs, so the exit still happens.
     */
    @Override
    public void onClick(View v) {
        Bundle analyticsBundle = new Bundle();
        try {
            switch (v.getId()) {
                case R.id.layout_exit_yes:
                    if (!showExitAd()) {
                        finishAll();
                    }
                    break;

                case R.id.layout_exit_no:
                    onBackPressed();
                    break;
                case R.id.layout_exit_rate:
                    analyticsBundle.putString("Code", "Rate");
                    analytics.logEvent("Exit", analyticsBundle);
                    onBackPressed();
                    rateApp();
                    finishAll();
                    break;
                case R.id.layout_exit_ourapps:
                    analyticsBundle.putString("Code", "OurApps");
                    analytics.logEvent("Exit", analyticsBundle);
                    onBackPressed();
                    MainTab.instance.openOurApps();
                    finishAll();
                    break;
            }

        } catch (Exception e) {

            analyticsBundle.putString("Code", e.toString());
            analytics.logEvent("Exit", analyticsBundle);
            finishAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        analytics = FirebaseAnalytics.getInstance(this);

        // The AdMob interstitial isn't loaded here; this listener only makes closing it, or
        // leaving the app through it, finish both activities.
        if (AppSettings.adMobExitAdEnabled) {
            try {
                MainTab.instance.exitInterstitial
                        .setAdListener(new com.google.android.gms.ads.AdListener() {

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                finishAll();
                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                                finishAll();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (AppSettings.facebookExitAdEnabled) {
            loadInterstitial();
        }

        TextView txtAds = (TextView) findViewById(R.id.txt_adwith_7);
        txtAds.setTypeface(MainTab.arabicFont);

        TextView txtYes = (TextView) findViewById(R.id.txt_exit_yes);
        txtYes.setTypeface(MainTab.arabicFont);

        TextView txtNo = (TextView) findViewById(R.id.txt_exit_no);
        txtNo.setTypeface(MainTab.arabicFont);

        TextView txtOurApps = (TextView) findViewById(R.id.txt_exit_ourapps);
        txtOurApps.setTypeface(MainTab.arabicFont);

        TextView txtRate = (TextView) findViewById(R.id.txt_exit_rate);
        txtRate.setTypeface(MainTab.arabicFont);

        findViewById(R.id.layout_exit_no).setOnClickListener(this);
        findViewById(R.id.layout_exit_yes).setOnClickListener(this);
        findViewById(R.id.layout_exit_rate).setOnClickListener(this);
        findViewById(R.id.layout_exit_ourapps).setOnClickListener(this);
        // Shown only from five opens up; below that, the rate option keeps its layout's default
        // visibility.
        if (AppSettings.openCounter >= 5) {
            findViewById(R.id.layout_exit_rate).setVisibility(View.VISIBLE);
        }

        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Facebook ad is released only if loadInterstitial created it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refresh the state of the +1 button each time the activity receives
        // focus.
        String plusOneUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();
        plusOneButton.initialize(plusOneUrl, 0);
    }
}
