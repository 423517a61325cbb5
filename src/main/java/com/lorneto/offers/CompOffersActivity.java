/*
 * Shows the offers of one market, named by the "market_id" and "market_name" intent extras,
 * fetched with an HTTP GET that onCreate sends last. onOffersLoaded turns the '#'-separated
 * response into Offer objects appended to offers, puts the count in the title and attaches a
 * CompOffersAdapter. onItemClick reads the same offers vector by position to open CatalogActivity.
 * Ads are set up along the way: an optional native ad held on MainTab.instance, and one banner
 * whose network is chosen from the static AppSettings.bannerNetwork. Only the AdMob banner follows
 * this activity's pause, resume and destroy.
 */
package com.lorneto.offers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.lorneto.offers.adapters.CompOffersAdapter;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.network.HttpRequest;
import com.lorneto.offers.network.HttpResponseHandler;
import com.lorneto.offers.text.Offer;

import java.util.Vector;

public class CompOffersActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Both come from the launching intent and are null if the extras are absent. marketId goes
	 * into the request query; marketName goes into the title and the analytics screen name.
	 */
	String marketId, marketName;
	DisplayImageOptions imageOptions;

	/**
	 * Bound to the main looper with the tag "comp_offers", and handed to the HttpRequest built in
	 * onCreate.
	 */
	HttpResponseHandler handler = new HttpResponseHandler(this, "comp_offers",
			Looper.getMainLooper());
	/**
	 * Appended to in onOffersLoaded and never cleared, so a second load adds to the earlier
	 * entries rather than replacing them.
	 */
	public Vector<Offer> offers = new Vector<Offer>();
	RecyclerView offersList;
	private com.google.android.gms.ads.AdView adView;
	private AdView facebookAdView;
	private Tracker tracker;

	/**
	 * The ad view is stored on MainTab.instance rather than in this activity, so MainTab.instance
	 * must already exist. It stays GONE until onAdLoaded, and a failed load keeps it GONE.
	 */
	private void setupNativeAd() {
		// Screen width in dp, used as the ad width.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float density = displayMetrics.density;
		// For example, a screen 1080 px wide at density 3.0 gives an adWidth of 360 dp.
		int adWidth = (int) (displayMetrics.widthPixels / density);

		MainTab.instance.secondAdView = new NativeExpressAdView(this);
		MainTab.instance.secondAdView.setAdUnitId(AppSettings.adUnitStoreNative);
		MainTab.instance.secondAdView.setVisibility(View.GONE);
		try {
			// The height comes from the nativeListH integer resource. If that lookup or the size
			// construction throws, a fixed 400 x 100 size is used instead.
			MainTab.instance.secondAdView.setAdSize(new com.google.android.gms.ads.AdSize(adWidth,
					MainTab.instance.getResources().getInteger(
							R.integer.nativeListH)));
		} catch (Exception e) {
			MainTab.instance.secondAdView.setAdSize(new com.google.android.gms.ads.AdSize(400, 100));
		}

		// Ad request with the registered test devices.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("D49762B950F60C0B16719B9FBB97F583")
				.addTestDevice("88A8FA2D15442F3FEEACB732C8D52FCC").build();

		MainTab.instance.secondAdView
				.setAdListener(new com.google.android.gms.ads.AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						Log.d("Admob", "Native List err Code: " + errorCode);
						MainTab.instance.secondAdView.setVisibility(View.GONE);
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						MainTab.instance.secondAdView.setVisibility(View.VISIBLE);
					}

				});
		// Start loading the ad.
		MainTab.instance.secondAdView.loadAd(adRequest);
	}

	/**
	 * Both networks place their banner in FBADContainer1, which stays hidden until a load
	 * succeeds. The Facebook branch runs first. Its onError sets bannerNetwork to 0 only later, so
	 * the AdMob check further down in the same call sees the value as it is now.
	 */
	private void setupBannerAds() {
		final RelativeLayout fbContainer = (RelativeLayout) findViewById(R.id.FBADContainer1);
		fbContainer.setVisibility(View.GONE);
		try {
			// The Facebook banner is used only when the state is 1 and Facebook banners are enabled.
			if (AppSettings.bannerNetwork == 1 && AppSettings.facebookBannerEnabled) {

				// The isTablet resource picks the 90-high banner; other devices get the 50-high
				// one.
				if (getResources().getBoolean(R.bool.isTablet)) {
					facebookAdView = new AdView(this,
							"YOUR_FB_PLACEMENT_ID",
							AdSize.BANNER_HEIGHT_90);
				} else {
					facebookAdView = new AdView(this,
							"YOUR_FB_PLACEMENT_ID",
							AdSize.BANNER_HEIGHT_50);
				}

				fbContainer.addView(facebookAdView);

				facebookAdView.loadAd();
				facebookAdView.setAdListener(new com.facebook.ads.AdListener() {

					@Override
					public void onError(Ad arg0, com.facebook.ads.AdError arg1) {
						fbContainer.setVisibility(View.GONE);
						// A failed Facebook load sets the state to 0, so later checks of
						// bannerNetwork take the AdMob branch.
						AppSettings.bannerNetwork = 0;
					}

					@Override
					public void onAdLoaded(Ad arg0) {
						fbContainer.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAdClicked(Ad arg0) {

					}
				});
			}

			// A smart banner lets the SDK size the ad to the screen width.
			if (AppSettings.bannerNetwork == 0
					&& AppSettings.adMobStoreBannerEnabled) {
				adView = new com.google.android.gms.ads.AdView(this);
				adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
				adView.setAdUnitId(AppSettings.adUnitBanner);
				fbContainer.addView(adView);

				adView.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						fbContainer.setVisibility(View.VISIBLE);
					}

				});

				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This sits in finally, so it runs after every call, even when the setup throws.
			AppSettings.toggleAdState();
		}
	}

	/**
	 * Any exception, such as one from null content, is swallowed after the progress view has been
	 * hidden, and then no adapter is set.
	 */
	public void onOffersLoaded(String content) {
		try {
			findViewById(R.id.progress_comp_offers)
					.setVisibility(View.GONE);
			String s = content;
			// The content holds 1 + 8n '#'-separated fields, and entry 0 is skipped. For
			// example, "x#7#Title#img#3#s#e#m#Name" splits into 9 fields and gives one offer.
			String dis[] = s.split("#");

			// Each offer is a record of 8 fields following the leading entry. An incomplete
			// trailing record is skipped.
			for (int i = 1; i + 7 < dis.length; i += 8) {
				Offer offer = new Offer();
				offer.id = dis[i];
				offer.title = dis[i + 1];
				offer.imageUrl = dis[i + 2];
				try {
					// A page count that isn't numeric falls back to 1.
					offer.pageCount = Integer.parseInt(dis[i + 3]);
				} catch (NumberFormatException e) {
					offer.pageCount = 1;
				}
				offer.startDate = dis[i + 4];
				offer.endDate = dis[i + 5];
				offer.marketId = dis[i + 6];
				offer.marketName = dis[i + 7];

				offers.add(offer);
			}

			TextView txt_title = (TextView) findViewById(R.id.txt_title);
			// The title uses the marketName from the intent, not the per-offer field. For three
			// offers it reads "<src_offers> Name (3)".
			txt_title.setText(getResources().getString(R.string.src_offers) + " " + marketName + " (" + offers.size() + ")");

			// Each call builds a new adapter over the same offers vector.
			CompOffersAdapter adapter = new CompOffersAdapter(this, offers,
					imageOptions);
			offersList.setAdapter(adapter);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_offers);

		Intent intent = getIntent();
		marketId = intent.getStringExtra("market_id");
		marketName = intent.getStringExtra("market_name");

		// Tracking failures are only printed, so the screen still opens.
		try {
			tracker = ((OffersApplication) getApplication()).getTracker();
			tracker.setScreenName(marketName + " Offers Screen");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (AppSettings.storeAdRowEnabled) {
			setupNativeAd();
		}
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setTypeface(MainTab.arabicFont);

		offersList = (RecyclerView) findViewById(R.id.recyclerView_offersList);
		// A single-span GridLayoutManager lays the offers out as one column.
		GridLayoutManager llm = new GridLayoutManager(this, 1);
		llm.scrollToPosition(0);
		offersList.setLayoutManager(llm);

		// Shows a placeholder while an image loads and an error image for an empty URI. Images are
		// cached in memory and on disk, oriented by EXIF, and drawn with a corner radius of 20.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		setupBannerAds();
		// onOffersLoaded uses offersList and imageOptions, and both are set before this point.
		HttpRequest request = new HttpRequest(handler);
		request.get(getResources().getString(R.string.url)
				+ "/andr/comp_offers.php?md=" + marketId);
	}

	@Override
	public void onDestroy() {
		// adView is null unless the AdMob branch of setupBannerAds ran.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * When the ad row is on, list positions count the ad row. For example, with adRowIndex 2 a
	 * click on position 2 is ignored and position 5 opens offers.get(4). The catalog opens at page
	 * 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (AppSettings.storeAdRowEnabled) {
			// The ad row holds the native ad; later rows are shifted by one.
			if (position == AppSettings.adRowIndex) {
				return;
			}
			if (position > AppSettings.adRowIndex) {
				position--;
			}
			Intent intent = new Intent(this, CatalogActivity.class);
			intent.putExtra("selected_offer", offers.get(position));
			intent.putExtra("curPageIndex", 0);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CatalogActivity.class);
			intent.putExtra("selected_offer", offers.get(position));
			intent.putExtra("curPageIndex", 0);
			startActivity(intent);
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
