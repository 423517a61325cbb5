/*
 * Shows a grid of companies and opens CompOffersActivity for the one tapped. onCreateView builds
 * the grid, image options and banner, then fetches the list only when the shared
 * AppSettings.companies list is empty; otherwise it reuses that list straight away. loadCompanies
 * parses a comma-separated response into key/value pairs, appends them to the list and attaches a
 * CompsGridAdapter. Banner choice reads and may change the static AppSettings.bannerNetwork, which
 * other screens can also see. The AdMob view follows the fragment's pause, resume and destroy
 * lifecycle.
 */
package com.lorneto.offers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.offers.adapters.CompsGridAdapter;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.network.HttpRequest;
import com.lorneto.offers.network.HttpResponseHandler;
import com.lorneto.offers.text.TextPair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CompaniesFragment extends Fragment {
    private Tracker tracker;
    GridView gridView;
    DisplayImageOptions imageOptions;

    private AdView fbAdView;
    private com.google.android.gms.ads.AdView adMobView;

    /**
     * Built with this fragment, the tag "companies" and the main looper, then passed to
     * HttpRequest in onCreateView.
     */
    HttpResponseHandler handler = new HttpResponseHandler(this, "companies",
            Looper.getMainLooper());

    /**
     * Picks a banner network from shared state: Facebook when bannerNetwork is 1 and Facebook
     * banners are enabled, AdMob when it is 0 and AdMob store banners are enabled. The container stays hidden
     * until an ad loads.
     */
    public void loadBannerAds(View v) {
        try {
            final LinearLayout ll = (LinearLayout) v.findViewById(R.id.FBADContainer3);
            // Hidden before any request, so an empty strip never takes space; only a load callback
            // makes it visible.
            ll.setVisibility(View.GONE);
            if (AppSettings.bannerNetwork == 1 && AppSettings.facebookBannerEnabled) {
                // Tablets get the 90-high Facebook banner and other devices the 50-high one.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    fbAdView = new AdView(getActivity(),
                            "YOUR_FB_COMPANIES_PLACEMENT_ID",
                            AdSize.BANNER_HEIGHT_90);
                } else {
                    fbAdView = new AdView(getActivity(),
                            "YOUR_FB_COMPANIES_PLACEMENT_ID",
                            AdSize.BANNER_HEIGHT_50);
                }
                ll.addView(fbAdView);
                fbAdView.loadAd();
                fbAdView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        ll.setVisibility(View.GONE);
                        // Writes the shared field, so any later check of bannerNetwork, here or on
                        // another screen, picks AdMob instead of Facebook.
                        AppSettings.bannerNetwork = 0;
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
            // This is a separate if, not an else, so it is tested even after the Facebook branch
            // has run.
            if (AppSettings.bannerNetwork == 0
                    && AppSettings.adMobStoreBannerEnabled) {
                // AdMob SDK
                adMobView = new com.google.android.gms.ads.AdView(getActivity());
                // SMART_BANNER lets the ad fit the screen width rather than using a fixed size.
                adMobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                adMobView.setAdUnitId(AppSettings.adUnitBanner);
                ll.addView(adMobView);
                adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        ll.setVisibility(View.VISIBLE);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID").build();
                adMobView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Sits in finally, so the shared ad state toggles on every call, even when an
            // exception ends the method early.
            AppSettings.toggleAdState();
        }
    }

    /**
     * Items are appended without clearing the list first; onCreateView only requests data when the
     * list is empty. Example: "h,7,Alpha,9,Beta" splits into 5 elements, so i=1 adds (7, Alpha),
     * i=3 adds (9, Beta), and i=5 stops the loop.
     */
    public void loadCompanies(String response) {
        try {
            // Looked up through the activity rather than the fragment's view, so the fragment must
            // still be attached when this runs.
            getActivity().findViewById(R.id.progress_companies).setVisibility(
                    View.GONE);
            String[] comps = response.split(",");
            // set Comps view adapter
            TextPair pair;
            // An unpaired trailing key is skipped.
            for (int i = 1; i + 1 < comps.length; i += 2) {
                pair = new TextPair();
                pair.key = comps[i];
                pair.value = comps[i + 1];
                AppSettings.companies.add(pair);
            }
            gridView.setAdapter(new CompsGridAdapter(CompaniesFragment.this,
                    imageOptions));
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_categories_grid, container,
                false);
        try {
            tracker = ((OffersApplication) getActivity().getApplication())
                    .getTracker();
            tracker.setScreenName("Stores Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        gridView = (GridView) v.findViewById(R.id.gridView_categories);
        // The tapped position is used as an index into AppSettings.companies, so the grid must
        // show companies in list order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), CompOffersActivity.class);
                // The pair's key is sent as market_id and its value as market_name.
                intent.putExtra("market_id", AppSettings.companies.get(position).key);
                intent.putExtra("market_name", AppSettings.companies.get(position).value);
                startActivity(intent);
            }
        });
        // Shows a placeholder while loading and an error drawable for an empty URI. Images are
        // cached in memory and on disk, EXIF orientation is applied, and corners are rounded with
        // radius 7.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(7)).build();
        loadBannerAds(v);
        // An empty list means nothing has been fetched yet in this process. Otherwise the cached
        // list is shown at once with no network call.
        if (AppSettings.companies.size() == 0) {
            new HttpRequest(handler).get(getResources().getString(R.string.url)
                    + "/andr/companies.php");
        } else {
            // Uses v here because the new view is not yet attached to the activity, unlike the
            // lookup in loadCompanies.
            v.findViewById(R.id.progress_companies).setVisibility(View.GONE);
            gridView.setAdapter(new CompsGridAdapter(CompaniesFragment.this,
                    imageOptions));
        }
        return v;
    }

    @Override
    public void onDestroy() {

        // Destroy the AdMob adView.
        if (adMobView != null) {
            adMobView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause the AdMob adView.
        if (adMobView != null) {
            // Paused before super.onPause, the reverse of onResume, where the view resumes after
            // super.onResume.
            adMobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume the AdMob adView.
        super.onResume();
        if (adMobView != null) {
            adMobView.resume();
        }
    }

}
