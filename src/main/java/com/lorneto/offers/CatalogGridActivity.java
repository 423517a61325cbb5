/*
 * Shows every page of one offer as a grid of rounded thumbnails under a banner ad, and reopens the
 * catalog viewer at a tapped page. onCreate reports the screen, sets up the banner, reads the
 * Offer from the intent, and passes its id and page count to the grid adapter. A tapped cell
 * finishes both this screen and the existing CatalogActivity through its static instance, then
 * starts a new viewer with the position as curPageIndex. The pause, resume and destroy callbacks
 * act only on the AdMob view, and only when one was created.
 */
package com.lorneto.offers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.offers.adapters.CategoriesGridAdapter;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.text.Offer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CatalogGridActivity extends Activity {
	GridView gridView;
	private Offer offer;
	private Tracker tracker;
	private AdView fbAdView;
	
	private com.google.android.gms.ads.AdView adMobView;




	/**
	 * The container starts hidden and is shown only when an ad reports a load, so a failing
	 * network leaves no gap. Both networks add their views to this one container.
	 */
	private void setupBannerAds() {
		final RelativeLayout fbAdContainer = (RelativeLayout) findViewById(R.id.FBADContainer2);
		
		fbAdContainer.setVisibility(View.GONE);

		try {
			// bannerNetwork 1 with facebookBannerEnabled tries Facebook. A later Facebook error sets it
			// to 0 for following screens, but the AdMob check below has already run by then.
			if (AppSettings.bannerNetwork == 1 && AppSettings.facebookBannerEnabled) {
				if (getResources().getBoolean(R.bool.isTablet)) {
					fbAdView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);

				} else {
					fbAdView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
				}
				fbAdContainer.addView(fbAdView);
				fbAdView.loadAd();
				fbAdView.setAdListener(new com.facebook.ads.AdListener() {
					@Override
					public void onAdLoaded(Ad ad) {
						fbAdContainer.setVisibility(View.VISIBLE);

					}
					

					@Override
					public void onError(Ad arg0, AdError arg1) {
						fbAdContainer.setVisibility(View.GONE);
						AppSettings.bannerNetwork=0;
					}

					@Override
					public void onAdClicked(Ad ad) {
					}
				});
			}
			if (AppSettings.bannerNetwork == 0 && AppSettings.bannerEnabled ) {
				
					adMobView = new com.google.android.gms.ads.AdView(this);
					adMobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
					adMobView.setAdUnitId(AppSettings.adUnitBanner);
					fbAdContainer.addView(adMobView);
					adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							fbAdContainer.setVisibility(View.VISIBLE);

						}

					});
   					 AdRequest request = new AdRequest.Builder().addTestDevice(
								"D41CF9EF50918A8263E2651D24BD551C").build();
								
					 adMobView.loadAd(request);
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Called once per screen creation, whether or not the setup above threw.
			AppSettings.toggleAdState();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_grid);
		// Get the tracker
		try {
			tracker = ((OffersApplication) getApplication()).getTracker();
			tracker.setScreenName("All Photos Screen");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();

		}
		setupBannerAds();

		Intent i = getIntent();
		offer = (Offer) i.getSerializableExtra("selected_offer");
		DisplayImageOptions options2;
		// Shows a placeholder while loading and an error image for an empty URI. It caches in
		// memory and on disk, reads EXIF data when decoding, and rounds corners with a radius of
		// 20.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		TextView txt_photos_grid_title = (TextView) findViewById(R.id.txt_photos_grid_title);
		txt_photos_grid_title.setTypeface(MainTab.arabicFont);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new CategoriesGridAdapter(this, offer.id, offer.pageCount,
				options2));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Finishing both screens before starting a new CatalogActivity leaves a single
				// viewer, opened at the tapped position. CatalogActivity.instance is the most
				// recently created viewer, set in its onCreate.
				CatalogGridActivity.this.finish();
				CatalogActivity.instance.finish();
				Intent i = new Intent(CatalogGridActivity.this,
						CatalogActivity.class);
				i.putExtra("curPageIndex", position);
				i.putExtra("selected_offer", offer);
				startActivity(i);
			}
		});

	}

	@Override
	public void onPause() {
		// Only the AdMob banner is paused, resumed and destroyed with the activity. The Facebook
		// banner view is not handled in these callbacks.
		if (adMobView != null) {
			adMobView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adMobView != null) {
			adMobView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adMobView != null) {
			adMobView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
