/*
 * Holds app-wide configuration in static fields that other classes read directly: ad-network
 * switches, ad unit ids, counters and the downloaded offer and company lists. init must run first
 * with a Context, since it opens the SharedPreferences store, reads the app id from resources and
 * updates the stored open counter. parseConfig later overwrites the static defaults from a
 * comma-separated server reply, works out which ad network starts first, and then hands control
 * back to the splash activity through onSettingsLoaded or, on an exception, setStatusText.
 * toggleAdState flips bannerNetwork between its two values when the flags set by parseConfig allow
 * it.
 */
package com.lorneto.offers.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorneto.offers.R;
import com.lorneto.offers.SplashActivity;
import com.lorneto.offers.text.Offer;
import com.lorneto.offers.text.TextPair;

import java.util.Vector;

public class AppSettings {

    /**
     * Read from the gcm_app_Name string resource in init; stays null until init runs.
     */
    public static String appId;
    /**
     * Opened in init and null until then.
     */
    public static SharedPreferences prefs;
    public static boolean adMobInterstitialEnabled = true;
    public static boolean adMobStoreBannerEnabled = true;
    public static boolean bannerEnabled = true;
    public static boolean facebookInterstitialEnabled = false;
    public static boolean facebookExitAdEnabled = false;
    public static boolean facebookMainBannerEnabled = true;
    public static boolean facebookBannerEnabled = false;
    public static boolean adMobAdRowEnabled = true;
    public static boolean facebookAdRowEnabled = true;
    /**
     * Overwritten by parseConfig from field 9 and again from field 17; a value that is not an
     * integer in either field sets it back to 1.
     */
    public static int refreshInterval = 1;
    public static boolean updateCheckEnabled = true;
    public static String appVersion = "3.6";
    public static String adUnitBanner = "";
    public static String adUnitInterstitial = "";
    public static String adUnitNative = "";
    public static String adUnitReward = "";
    /**
     * When true after parsing, parseConfig puts "ca-app-pub-" in front of all six ad unit ids.
     */
    public static boolean adIdsNeedPrefix = true;
    public static int adRowIndex = 2;
    public static String catalogAdPlacementId = "";
    public static String exitAdPlacementId = "";
    public static String adUnitStoreNative = "";
    public static boolean storeAdRowEnabled = true;
    public static boolean adMobExitAdEnabled = true;
    public static String adUnitFooter = "";
    /**
     * Number of earlier opens as read from preferences in init; see the trace on init.
     */
    public static int openCounter = 0;
    public static int sessionCounter = 0;
    /**
     * 0 or 1; parseConfig sets it to 1 when only the Facebook interstitial is enabled.
     */
    public static int interstitialTurn = 0;
    /**
     * 0 or 1: parseConfig raises it to 1 when only the Facebook banner flag is on, and
     * toggleAdState flips it.
     */
    public static int bannerNetwork = 0;
    public static String minAppVersion = "3.6";

    public static Vector<Offer> offers = new Vector<>();
    public static Vector<TextPair> companies = new Vector<>();

    public static boolean notificationEnabled = true;
    /**
     * Stays true only on the launch where init finds no stored firstRun flag.
     */
    public static boolean firstRunPending = true;

    /**
     * Moves between 0 and 1 only when the matching flag allows it: 0 to 1 needs facebookBannerEnabled, and
     * 1 to 0 needs adMobStoreBannerEnabled. Otherwise the state is kept.
     */
    public static void toggleAdState() {
        if ((AppSettings.bannerNetwork == 0) && (AppSettings.facebookBannerEnabled)) {
            AppSettings.bannerNetwork = 1;
        } else if ((AppSettings.bannerNetwork == 1) && (AppSettings.adMobStoreBannerEnabled)) {
            AppSettings.bannerNetwork = 0;
        }
    }

    /**
     * Opens the private preference store, reads the stored notification and open-count values, and
     * writes the incremented count back. Trace: on the first launch the stored count is set to 1
     * but openCounter stays 0, so the second write stores 0 + 1 = 1; on the next launch
     * openCounter reads 1 and 2 is stored, then 2 and 3, and so on.
     */
    public static void init(Context context){
        prefs = context.getSharedPreferences("KW_Offers", Context.MODE_PRIVATE);
        // The id the server knows this app by, sent as aid in the config request.
        appId = context.getString(R.string.gcm_app_Name);

        // Check if app is with it's first run after install
        if (prefs.getBoolean("firstRun", true)) {
            // First run: the defaults are written to preferences, while the in-memory fields keep
            // their initial values, so notificationEnabled and firstRunPending both stay true.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.putBoolean("notification", true);
            editor.putInt("openCounter", 1);
            editor.commit();
        } else {
            notificationEnabled = prefs.getBoolean("notification", true);
            openCounter = prefs.getInt("openCounter", 1);
            firstRunPending = false;
        }

        // Increase the stored open counter
        try {
            // commit writes synchronously; an exception here is only printed and does not stop
            // startup.
            SharedPreferences.Editor e = prefs.edit();
            e.putInt("openCounter", openCounter + 1);
            e.commit();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads the reply as positional comma-separated fields, and a missing or unrecognised field
     * leaves the matching static value unchanged, so a short reply only updates its leading
     * settings. split drops trailing empty fields, so empty fields at the end count as missing.
     * Returns true after calling onSettingsLoaded, or false after any exception, once the
     * connection-error text has been shown.
     */
    public boolean parseConfig(String result, SplashActivity activity){

        try {
            // 0 => DISABLED, 1 => ENABLED
            String[] parts = result.split(",");

            // Each flag uses the same pair of checks: "0" clears it, "1" sets it, anything else
            // keeps the current value; for example "1, 0,1" sets adMobInterstitialEnabled true,
            // adMobStoreBannerEnabled false and bannerEnabled true.
            if (parts.length > 0 && parts[0] != null && parts[0].trim().equals("0")) adMobInterstitialEnabled = false;
            else if (parts.length > 0 && parts[0] != null && parts[0].trim().equals("1")) adMobInterstitialEnabled = true;
            if (parts.length > 1 && parts[1] != null && parts[1].trim().equals("0")) adMobStoreBannerEnabled = false;
            else if (parts.length > 1 && parts[1] != null && parts[1].trim().equals("1")) adMobStoreBannerEnabled = true;
            if (parts.length > 2 && parts[2] != null && parts[2].trim().equals("0")) bannerEnabled = false;
            else if (parts.length > 2 && parts[2] != null && parts[2].trim().equals("1")) bannerEnabled = true;
            if (parts.length > 3 && parts[3] != null && parts[3].trim().equals("0")) facebookInterstitialEnabled = false;
            else if (parts.length > 3 && parts[3] != null && parts[3].trim().equals("1")) facebookInterstitialEnabled = true;
            if (parts.length > 4 && parts[4] != null && parts[4].trim().equals("0")) facebookExitAdEnabled = false;
            else if (parts.length > 4 && parts[4] != null && parts[4].trim().equals("1")) facebookExitAdEnabled = true;
            if (parts.length > 5 && parts[5] != null && parts[5].trim().equals("0")) facebookMainBannerEnabled = false;
            else if (parts.length > 5 && parts[5] != null && parts[5].trim().equals("1")) facebookMainBannerEnabled = true;
            if (parts.length > 6 && parts[6] != null && parts[6].trim().equals("0")) facebookBannerEnabled = false;
            else if (parts.length > 6 && parts[6] != null && parts[6].trim().equals("1")) facebookBannerEnabled = true;
            if (parts.length > 7 && parts[7] != null && parts[7].trim().equals("0")) adMobAdRowEnabled = false;
            else if (parts.length > 7 && parts[7] != null && parts[7].trim().equals("1")) adMobAdRowEnabled = true;
            if (parts.length > 8 && parts[8] != null &&parts[8].trim().equals("0")) facebookAdRowEnabled = false;
            else if (parts.length > 8 && parts[8] != null && parts[8].trim().equals("1")) facebookAdRowEnabled = true;
            // Field 9 is parsed as an integer; a non-numeric value such as "x" sets
            // refreshInterval to 1 instead of keeping its old value.
            if (parts.length > 9 && parts[9] != null){
                try {
                    refreshInterval = Integer.parseInt(parts[9].trim());
                } catch(Exception e){refreshInterval = 1;}
            }
            if (parts.length > 10 && parts[10] != null && parts[10].trim().equals("0")) updateCheckEnabled = false;
            else if (parts.length > 10 && parts[10] != null && parts[10].trim().equals("1")) updateCheckEnabled = true;
            // The version text is trimmed, but the ad unit ids in fields 12 to 15 are kept exactly
            // as sent, spaces included.
            if (parts.length > 11 && parts[11] != null) appVersion = parts[11].trim();
            if (parts.length > 12 && parts[12] != null) adUnitBanner = parts[12];
            if (parts.length > 13 && parts[13] != null) adUnitInterstitial = parts[13];
            if (parts.length > 14 && parts[14] != null) adUnitNative = parts[14];
            if (parts.length > 15 && parts[15] != null) adUnitReward = parts[15];
            if (parts.length > 16 && parts[16] != null && parts[16].trim().equals("0")) adIdsNeedPrefix = false;
            else if (parts.length > 16 && parts[16] != null && parts[16].trim().equals("1")) adIdsNeedPrefix = true;

            // Field 17 also sets refreshInterval and, being parsed later, wins over field 9
            // whenever it is present.
            if (parts.length > 17 && parts[17] != null){
                try {
                    refreshInterval = Integer.parseInt(parts[17].trim());
                } catch(Exception e){ refreshInterval = 1; }
            }
            if (parts.length > 18 && parts[18] != null) catalogAdPlacementId = parts[18];
            if (parts.length > 19 && parts[19] != null) exitAdPlacementId = parts[19];
            if (parts.length > 20 && parts[20] != null) adUnitStoreNative = parts[20];

            if (parts.length > 21 && parts[21] != null && parts[21].trim().equals("0")) storeAdRowEnabled = false;
            else if (parts.length > 21 && parts[21] != null && parts[21].trim().equals("1")) storeAdRowEnabled = true;
            if (parts.length > 22 && parts[22] != null && parts[22].trim().equals("0")) adMobExitAdEnabled = false;
            else if (parts.length > 22 && parts[22] != null && parts[22].trim().equals("1")) adMobExitAdEnabled = true;
            if (parts.length > 23 && parts[23] != null) adUnitFooter = parts[23];

            // Merge publisher and ad id if needed
            if (adIdsNeedPrefix){
                adUnitBanner = "ca-app-pub-" + adUnitBanner;
                adUnitInterstitial = "ca-app-pub-" + adUnitInterstitial;
                adUnitNative = "ca-app-pub-" + adUnitNative;
                adUnitReward = "ca-app-pub-" + adUnitReward;
                adUnitStoreNative = "ca-app-pub-" + adUnitStoreNative;
                adUnitFooter = "ca-app-pub-" + adUnitFooter;
            }

            // Set default ads state
            if (facebookInterstitialEnabled && !adMobInterstitialEnabled) interstitialTurn = 1;
            // Like interstitialTurn above, bannerNetwork is only raised to 1 here and never reset
            // by this call.
            if (facebookBannerEnabled && !adMobStoreBannerEnabled) bannerNetwork = 1;

            // Runs on the thread that called parseConfig; an exception thrown inside it is also
            // caught below and makes the method return false.
            activity.onSettingsLoaded();
            return true;

        } catch (Exception e){
            activity.setStatusText(activity.getResources().getString(R.string.con_error));
            e.printStackTrace();
            return false;
        }

    }
}
