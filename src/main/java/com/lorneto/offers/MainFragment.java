/*
 * Shows a horizontal list of offers fetched from the server, a row of share buttons, and an
 * optional banner. onCreateView starts the request, choosing one of two query variants from
 * MainTab.instance.newestSelected. loadOffers turns the '#'-separated response into Offer objects
 * in the shared AppSettings.offers list and attaches an OffersAdapter. Banners try AdMob first
 * when AdMob banners are enabled, and AdMob's failure callback can fall back to Facebook in the
 * same container. Share clicks reach onClick, which targets one app through shareViaApp or opens a
 * general chooser through shareApp.
 */
package com.lorneto.offers;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.offers.adapters.OffersAdapter;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.network.HttpRequest;
import com.lorneto.offers.network.HttpResponseHandler;
import com.lorneto.offers.text.Offer;

import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreate; it stays null if the tracker lookup fails, and every use is wrapped in a
     * try.
     */
    public Tracker tracker;
    private AdView fbAdView;
    private com.google.android.gms.ads.AdView adMobView;

    OffersAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Built with this fragment, the tag "MainTab" and the main looper, then passed to HttpRequest
     * in onCreateView.
     */
    HttpResponseHandler handler = new HttpResponseHandler(this, "MainTab",
            Looper.getMainLooper());

    /**
     * Shows no banner in landscape or on small screens. The container is looked up in v, the
     * fragment's own view. Both callers catch exceptions.
     */
    private void loadFacebookBanner(final View v) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // this is == landscape or small
            // no banner
        } else {
            final LinearLayout ll = (LinearLayout) v.findViewById(R.id.adMobViewContainer);
            ll.setVisibility(View.GONE);
            if (getResources().getBoolean(R.bool.isTablet)) {
                fbAdView = new AdView(getActivity(),
                        "YOUR_FB_MAIN_PLACEMENT_ID",
                        AdSize.BANNER_HEIGHT_90);
            } else {
                fbAdView = new AdView(getActivity(),
                        "YOUR_FB_MAIN_PLACEMENT_ID",
                        AdSize.BANNER_HEIGHT_50);
            }
            // Clears any AdMob view already in the container, so a fallback from a failed AdMob
            // load replaces that view instead of stacking next to it.
            ll.removeAllViews();
            ll.addView(fbAdView);
            fbAdView.loadAd();
            fbAdView.setAdListener(new AdListener() {
                // No handling here, so after an error the container stays GONE.
                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
            });
        }
    }

    /**
     * Checks only for a small screen; the landscape case is ruled out by the caller through
     * MainTab.instance.landscape.
     */
    private void loadAdMobBanner(final View v) {
        try {
            // no banner on small screens
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
                final LinearLayout ll = (LinearLayout) v.findViewById(R.id.adMobViewContainer);
                ll.setVisibility(View.GONE);
                // AdMob SDK
                adMobView = new com.google.android.gms.ads.AdView(getActivity());
                adMobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                adMobView.setAdUnitId(AppSettings.adUnitBanner);
                ll.removeAllViews();
                ll.addView(adMobView);
                adMobView
                        .setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                ll.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                // Falls back to Facebook only when its main banner flag is set;
                                // otherwise the container stays hidden.
                                if (AppSettings.facebookMainBannerEnabled) {
                                    try {
                                        loadFacebookBanner(v);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                // Unlike the companies screen, this request adds no test device.
                AdRequest adRequest = new AdRequest.Builder().build();
                adMobView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a matching app was found and the chooser started. The match test
     * lowercases the app names but not the token, so callers must pass lowercase tokens. Every
     * caller in onClick does.
     */
    private boolean shareViaApp(String packageName) {
        try {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                    .setAction("Share_App_Bar_" + packageName).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // get share intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // get share link
        String share = "http://play.google.com/store/apps/details?id="
                + getActivity().getPackageName();
        // Lists every activity that can take a plain-text ACTION_SEND. An empty list returns false
        // at once.
        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(
                shareIntent, 0);
        boolean whatsAppFound = false;
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                Log.i("resInfo", resInfo.activityInfo.name.toLowerCase()
                        + "Pack= "
                        + resInfo.activityInfo.packageName.toLowerCase());
                // Matches on either the package name or the activity class name. For example,
                // "twi" matches any name whose lowercase form contains "twi".
                if (resInfo.activityInfo.packageName.toLowerCase().contains(
                        packageName)
                        || resInfo.activityInfo.name.toLowerCase().contains(
                        packageName)) {
                    shareIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_SUBJECT,
                                    getResources().getString(
                                            R.string.share_subject));
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getResources().getString(R.string.share_body) + " "
                                    + share);
                    // Restricts the intent to the matched package, so the chooser offers only that
                    // app's share targets.
                    shareIntent.setPackage(resInfo.activityInfo.packageName);
                    whatsAppFound = true;
                    // The first match wins, even if several apps contain the token.
                    break;
                }
            }
            // whatsAppFound becomes true for a match on any token, not only one.
            if (!whatsAppFound) {
                return false;
            }
            startActivity(Intent.createChooser(shareIntent, "Share"));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds no package restriction, so the chooser lists every plain-text share target. Unlike
     * shareViaApp, it always starts the chooser.
     */
    public void shareApp() {
        try {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                    .setAction("Share_App_Bar").build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shared link is the store page URL followed by this app's package name.
        String shareBody = "http://play.google.com/store/apps/details?id="
                + getActivity().getPackageName();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.share_subject));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getResources().getString(R.string.share_body) + " "
                        + shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(
                R.string.share_title2)));
    }

    /**
     * The response is split on '#'. Element 0 is skipped, and each offer takes 8 fields: id,
     * title, imageUrl, pageCount, views, endDate, marketId, marketName. For example, 17 elements
     * give two offers, at indices 1–8 and 9–16.
     */
    public void loadOffers(String response) {
        try {
            getActivity().findViewById(R.id.progress_main).setVisibility(View.GONE);
            // Cleared first, so each response replaces the shared list instead of adding to it.
            AppSettings.offers.clear();
            Offer offer;
            String[] ofs = response.split("#");
            // An incomplete trailing record is skipped.
            for (int i = 1; i + 7 < ofs.length; i += 8) {
                offer = new Offer();
                offer.id = ofs[i];
                offer.title = ofs[i + 1];
                offer.imageUrl = ofs[i + 2];
                try {
                    // A numeric field such as "12" gives a page count of 12.
                    offer.pageCount = Integer.parseInt(ofs[i + 3]);
                } catch (NumberFormatException e) {
                    // A page count that is not numeric falls back to 1.
                    offer.pageCount = 1;
                }
                offer.views = ofs[i + 4];
                offer.endDate = ofs[i + 5];
                offer.marketId = ofs[i + 6];
                offer.marketName = ofs[i + 7];
                AppSettings.offers.add(offer);
            }
            // A new adapter is built on every response, wrapping the shared list.
            adapter = new OffersAdapter(AppSettings.offers);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        // The four icon buttons pass the tokens "face", "what", "twi" and "plus". When no app
        // matches, a long toast shows that button's not-found string. The fifth button always
        // opens the general chooser.
        switch (view.getId()) {
            case R.id.img_main_share_face:
                if (!(shareViaApp("face"))) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.share_face_nf), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_main_share_whats:
                if (!(shareViaApp("what"))) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.share_whats_nf), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_main_share_twit:
                if (!(shareViaApp("twi"))) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.share_twit_nf), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_main_share_gplus:
                if (!(shareViaApp("plus"))) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.share_gplus_nf), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_main_share_all:
                shareApp();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The application is cast to OffersApplication. Any failure, including a null tracker,
            // is caught and printed, leaving the tracker unusable.
            tracker = ((OffersApplication) getActivity().getApplication())
                    .getTracker();
            tracker.setScreenName("Home");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        // Items scroll horizontally, and scrollToPosition(0) starts the list at the first offer.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        llm.scrollToPosition(0);
        recyclerView.setLayoutManager(llm);
        // Reads the static MainTab.instance, so MainTab must exist before this view is created.
        // Unlike the companies screen, offers are requested every time the view is built.
        if (MainTab.instance.newestSelected) {
            new HttpRequest(handler).get(getResources().getString(R.string.url)
                    + "/andr/main_offers.php?t=star&v=4");
        } else {
            new HttpRequest(handler).get(getResources().getString(R.string.url)
                    + "/andr/main_offers.php?t=long&v=1.3");
        }
        v.findViewById(R.id.img_main_share_face).setOnClickListener(this);
        v.findViewById(R.id.img_main_share_whats).setOnClickListener(this);
        v.findViewById(R.id.img_main_share_twit).setOnClickListener(this);
        v.findViewById(R.id.img_main_share_gplus).setOnClickListener(this);
        v.findViewById(R.id.img_main_share_all).setOnClickListener(this);
        // No banner in landscape. AdMob is used when bannerEnabled is set; Facebook is used
        // directly only when AdMob is off and facebookMainBannerEnabled is set.
        if (!MainTab.instance.landscape) {
            if (AppSettings.bannerEnabled) {
                loadAdMobBanner(v);
            } else if (AppSettings.facebookMainBannerEnabled) {
                // Utilize FaceBook
                try {
                    loadFacebookBanner(v);
                } catch (Exception e) {
                }
            }
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (fbAdView != null)
            fbAdView.destroy();
        if (adMobView != null)
            adMobView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
