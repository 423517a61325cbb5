/*
 * Shows one offer's catalog as a paged image viewer with a floating action menu for page
 * navigation, sharing and the market's other offers, plus banner and interstitial ads. onCreate
 * reads the Offer and starting page from the intent, preloads interstitials on eligible sessions,
 * wires the pager and buttons, and sends a GET with the offer id. Image sharing checks storage
 * permission and fetches the current page's JPEG through HttpRequest. onImageDownloaded takes a
 * bitmap and a share flag and picks the target app by a package-name fragment. Interstitial timing
 * and network choice rest on static counters in AppSettings that other screens share and that
 * advance on each back press.
 */
package com.lorneto.offers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.offers.adapters.CatalogPagerAdapter;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.network.HttpRequest;
import com.lorneto.offers.network.HttpResponseHandler;
import com.lorneto.offers.text.Offer;

import java.io.OutputStream;
import java.util.List;

public class CatalogActivity extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, com.facebook.ads.InterstitialAdListener {
	/**
	 * Static reference set in onCreate. CatalogGridActivity uses it to finish this screen before
	 * reopening the viewer at a chosen page.
	 */
	public static CatalogActivity instance;
	FloatingActionMenu menu;
	ViewPager pager;
	private Offer offer;
	/**
	 * Page image stored by onImageDownloaded. When it is null, shareToNetwork falls back to a
	 * text-only share.
	 */
	public Bitmap shareBitmap;
	public boolean shareInProgress = false;
	/**
	 * First page to show, taken from the curPageIndex extra. It is 0 when the extra is absent.
	 */
	public int startPageIndex;
	private ProgressDialog progressDialog;
	private Tracker tracker;
	/**
	 * Share flag remembered while the storage-permission dialog is open, so
	 * onRequestPermissionsResult can resume the same share.
	 */
	String pendingShareTarget="";
	
	/**
	 * Built in onCreate only when the AdMob interstitial preloads. maybeShowInterstitial reuses it
	 * for a retry load.
	 */
	AdRequest adRequest;
	
	private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
	private AdView adMobView;


	private com.facebook.ads.InterstitialAd fbInterstitial;

	// Alternates between the Facebook and the AdMob interstitial
	private void maybeShowInterstitial() {
		// Acts only when sessionCounter is a multiple of refreshInterval; with an interval of 3
		// that is counts 0, 3, 6 and so on. An odd interstitialTurn selects Facebook and an even
		// one selects AdMob. An AdMob ad that has not loaded is requested again and shown from its
		// onAdLoaded. Any exception, including one from an ad object that was never created, is
		// printed and swallowed.
		try{
		if (AppSettings.sessionCounter%AppSettings.refreshInterval == 0) {
			if (AppSettings.facebookInterstitialEnabled && AppSettings.interstitialTurn % 2 == 1) {
				if (fbInterstitial.isAdLoaded()) {
					fbInterstitial.show();
				} else {
					// Setting the turn to 0 makes the AdMob check below pass in this same call, so
					// an unloaded Facebook ad falls through to AdMob.
					AppSettings.interstitialTurn=0;
				}
			}
			if (AppSettings.adMobInterstitialEnabled && AppSettings.interstitialTurn % 2 == 0) {
				if (adMobInterstitial.isLoaded()) {
					adMobInterstitial.show();
				} else {
					adMobInterstitial.loadAd(adRequest);
					adMobInterstitial.setAdListener(new AdListener() { 
						
						@Override
						public void onAdLoaded() {
							adMobInterstitial.show();
							
						}
					});

				}
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{

			// Runs on every call, eligible or not and even after an exception, so with both
			// networks enabled the parity flips on each back press. With only one network enabled
			// the turn never changes.
			if (AppSettings.facebookInterstitialEnabled && AppSettings.adMobInterstitialEnabled)
				AppSettings.interstitialTurn++;
		}
	}

	/**
	 * Finds the first activity that accepts an image/jpeg ACTION_SEND and whose lowercased package
	 * or class name contains the given fragment. It pins the intent to that package and starts the
	 * share, and returns false when nothing matches so the caller can show a toast. The fragment
	 * is compared as given, so it must be lowercase.
	 */
	private boolean shareToNetwork(String packageName) {
		try {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action")
					.setAction("Share_Offer_" + packageName)
					.setLabel(offer.id + " " + offer.marketName).build());
		} catch (Exception e) {

			e.printStackTrace();
		}
		boolean found = false;
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");

		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Log.i("resInfo", info.activityInfo.name.toLowerCase()
						+ "Pack= " + info.activityInfo.packageName.toLowerCase());
				if (info.activityInfo.packageName.toLowerCase().contains(
						packageName)
						|| info.activityInfo.name.toLowerCase().contains(
								packageName)) {
					System.out.print("Share :" + info.activityInfo.packageName
							+ " ** " + info.activityInfo.name);
					// These five fragments share the image when a bitmap is present. twi uses
					// share_body3, what uses share_body2, and the others use the title plus
					// share_body2. Any other fragment, such as face, always shares text only.
					if (packageName.equals("what")
							|| packageName.equals("twi")
							|| packageName.equals("mail")
							|| packageName.equals("plus")
							|| packageName.equals("inst")) {
						share.setPackage(info.activityInfo.packageName);
						if (shareBitmap != null) {
							if (packageName.equals("twi")) {
								shareImageWithText(share, 3);
							} else if (packageName.equals("what")) {
								shareImageWithText(share, 2);
							} else {
								shareImageWithText(share, 1);
							}
						} else {
							shareText(share);
						}
					} else {
						share.setPackage(info.activityInfo.packageName);
						shareText(share);
					}
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * AppSettings.catalogAdPlacementId serves as the placement id. Failures are dropped silently and
	 * fbInterstitial may stay null; maybeShowInterstitial's catch covers that.
	 */
	private void loadInterstitial() {

		try {
			fbInterstitial = new com.facebook.ads.InterstitialAd(this,
					AppSettings.catalogAdPlacementId);
			fbInterstitial.setAdListener(this);
			if (!fbInterstitial.isAdLoaded()) {
				fbInterstitial.loadAd();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * With storage permission, shows a cancelable wait dialog and fetches the JPEG for page item +
	 * 1, because pager items are 0-based and image files are numbered from 1; item 2 fetches
	 * offers_url + id + "/3.jpg". Without permission, it stores the flag and requests permission
	 * with code 1000, which onRequestPermissionsResult handles.
	 */
	private void shareImage(String shareFlag) {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			progressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.wait), true);

			progressDialog.setCancelable(true);
			progressDialog.show();
			String imgUrl = getResources().getString(R.string.offers_url)
					+ offer.id + "/" + (pager.getCurrentItem() + 1) + ".jpg";
			new HttpRequest(new HttpResponseHandler(this, shareFlag,
					Looper.getMainLooper())).fetchImage(imgUrl);
		} else {
			pendingShareTarget=shareFlag;
			//You can directly ask for the permission.
			ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
		}
	}

	private void loadAdMobBanner() {

		try {
			
			// A banner is added only when the screen size class is not small. The container stays
			// hidden until the ad reports a load, so a failed load leaves no empty space.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
				final LinearLayout  adMobContainer = (LinearLayout) findViewById(R.id.adMobViewContainer);
				adMobContainer.setVisibility(View.GONE);
				adMobView = new AdView(this);
				adMobView.setAdSize(AdSize.SMART_BANNER);
				adMobView.setAdUnitId(AppSettings.adUnitInterstitial);
				adMobView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						adMobContainer.setVisibility(View.VISIBLE);

					}

				});
				adMobContainer.addView(adMobView);
				 AdRequest request = new AdRequest.Builder().addTestDevice(
							"D41CF9EF50918A8263E2651D24BD551C").build();
							
				 adMobView.loadAd(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdClicked(Ad arg0) {

	}

	@Override
	public void onAdLoaded(Ad arg0) {

	}

	@Override
	public void onBackPressed() {
		// While the menu is open, a back press only closes it. Otherwise the interstitial check
		// sees sessionCounter before the increment, so a counter of 0 is eligible on the first
		// exit.
		if(menu.isOpened()){
			menu.close(true);
		}else {
			maybeShowInterstitial();
			AppSettings.sessionCounter++;
			super.onBackPressed();
			}
	}

	@Override
	public void onClick(View v) {
		// Every click closes an open menu first and then still performs the clicked action.
		if(menu.isOpened()){
			menu.close(true);
		}

		switch (v.getId()) {
		case R.id.img_cat_left:
			prevPage(v);
			break;
		case R.id.img_cat_right:
			nextPage(v);
			break;
		case R.id.img_touch_zoom:
			findViewById(R.id.img_touch_zoom).setVisibility(View.GONE);
			break;
		case R.id.menu_btn_thumbs:
			Intent i = new Intent(this, CatalogGridActivity.class);
			i.putExtra("selected_offer", offer);
			startActivity(i);
			break;
		case R.id.menu_btn_markets:
			i = new Intent(this, CompOffersActivity.class);
			i.putExtra("market_id", offer.marketId);
			i.putExtra("market_name", offer.marketName);
			startActivity(i);
			break;
		// Shares text through a chooser across all apps, with no permission check and no download.
		case R.id.menu_btn_shall:
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			shareText(share);
			break;
		case R.id.menu_btn_gplus:
			shareImage("share_plus");
			break;
		case R.id.menu_btn_whats:
			shareImage("share_whats");
			break;
		case R.id.menu_btn_twitter:
			shareImage("share_twi");
			break;
		// Facebook skips the download and goes straight to shareToNetwork, which treats face as a
		// text-only target.
		case R.id.menu_btn_face:
			if (shareToNetwork("face") == false) {
				Toast.makeText(this,
						getResources().getString(R.string.share_face_nf),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);
		// Assigned first so the grid screen can reach the most recently created viewer.
		instance = this;
		// Get the tracker
		try {
			tracker = ((OffersApplication) getApplication()).getTracker();
			tracker.setScreenName("Catalog Screen");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		// Preloads only on the intervals where maybeShowInterstitial tries to show. Facebook loads
		// only on odd interstitialTurn, matching the show branch.
		if (AppSettings.sessionCounter%AppSettings.refreshInterval == 0) {
			if (AppSettings.adMobInterstitialEnabled) {
				try {

					adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
					adMobInterstitial.setAdUnitId(AppSettings.adUnitNative);
					adRequest = new AdRequest.Builder().build();
					adMobInterstitial.loadAd(adRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (AppSettings.facebookInterstitialEnabled && AppSettings.interstitialTurn % 2 == 1) {
				loadInterstitial();
			}
		}

		Intent i = getIntent();
		startPageIndex = i.getIntExtra("curPageIndex", 0);
		// The selected_offer extra is required, because the lines below read marketName, pageCount
		// and id from it directly.
		offer = (Offer) i.getSerializableExtra("selected_offer");

		findViewById(R.id.img_cat_left).setOnClickListener(this);
		findViewById(R.id.img_cat_right).setOnClickListener(this);
		findViewById(R.id.img_touch_zoom).setOnClickListener(this);

		findViewById(R.id.menu_btn_thumbs).setOnClickListener(this);
		findViewById(R.id.menu_btn_markets).setOnClickListener(this);

		findViewById(R.id.menu_btn_gplus).setOnClickListener(this);
		findViewById(R.id.menu_btn_twitter).setOnClickListener(this);
		findViewById(R.id.menu_btn_face).setOnClickListener(this);
		findViewById(R.id.menu_btn_whats).setOnClickListener(this);
		findViewById(R.id.menu_btn_shall).setOnClickListener(this);

		FloatingActionButton fabMarkets = (FloatingActionButton) findViewById(R.id.menu_btn_markets);
		fabMarkets.setLabelText("عروض " + offer.marketName);

		TextView txt_indicator = (TextView) findViewById(R.id.txt_indicator);
		txt_indicator.setTypeface(MainTab.arabicFont);

		// The adapter receives the same pageCount and id that bound the arrow navigation and build
		// the share image URLs.
		CatalogPagerAdapter adapter = new CatalogPagerAdapter(this, offer.pageCount, offer.id);
		pager = (ViewPager) findViewById(R.id.myfivepanelpager);
		pager.addOnPageChangeListener(this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(startPageIndex);

		// A one-page offer hides the thumbnails entry.
		if (offer.pageCount == 1){
			findViewById(R.id.menu_btn_thumbs).setVisibility(View.GONE);
		}
		if(AppSettings.bannerEnabled){
			loadAdMobBanner();
		}


		menu = (FloatingActionMenu) findViewById(R.id.menu_yellow);
		// Shows the shadow overlay while the menu is open and hides it when the menu closes.
		menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() { 

			@Override
			public void onMenuToggle(boolean isOpen) {
				if (isOpen) {
					findViewById(R.id.lay_cat_shadow).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.lay_cat_shadow).setVisibility(View.GONE);
			
				}
			}
		});
		
		// Sends a GET to offviews.php with d set to the offer id each time this screen is created.
		// Nothing here reads the response.
		HttpRequest req = new HttpRequest(new HttpResponseHandler(
				Looper.getMainLooper()));
			req.get(getResources().getString(R.string.url)
					+ "/andr/offviews.php?d=" + offer.id);

	}

	@Override
	protected void onDestroy() {
		// fbInterstitial exists only if loadInterstitial ran, so it is checked for null before it
		// is destroyed.
		if (fbInterstitial != null) {
			fbInterstitial.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onError(Ad arg0, AdError arg1) {
		// Any Facebook interstitial error resets the shared turn to 0, so the next
		// maybeShowInterstitial call checks AdMob.
		AppSettings.interstitialTurn=0;
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {

	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Called repeatedly during a swipe with the leftmost visible page index, so the arrows and
		// the 1-based indicator follow the drag; index 2 of 10 pages reads "3 src_from 10".
		updateNavigationArrows(arg0);
		TextView txt_indicator = (TextView) findViewById(R.id.txt_indicator);
		txt_indicator.setText((arg0 + 1) + " "
				+ getResources().getString(R.string.src_from) + " "
				+ offer.pageCount);

	}

	/**
	 * Dismisses the wait dialog and stores the bitmap for shareToNetwork. It then maps share_plus
	 * to plus, share_whats to what, share_twi to twi and share_face to face. Any other flag shares
	 * nothing. progressDialog has to be set before this runs, as shareImage and the permission
	 * callback do.
	 */
	public void onImageDownloaded(Bitmap b, String shareFlag) {
		progressDialog.dismiss();
		shareBitmap = b;
		if (shareFlag.equals("share_plus")) {
			if (shareToNetwork("plus") == false) {
				Toast.makeText(this,
						getResources().getString(R.string.share_gplus_nf),
						Toast.LENGTH_LONG).show();
			}
		} else if (shareFlag.equals("share_whats")) {
			if (shareToNetwork("what") == false) {
				Toast.makeText(this,
						getResources().getString(R.string.share_whats_nf),
						Toast.LENGTH_LONG).show();
			}
		} else if (shareFlag.equals("share_twi")) {
			if (shareToNetwork("twi") == false) {
				Toast.makeText(this,
						getResources().getString(R.string.share_twit_nf),
						Toast.LENGTH_LONG).show();
			}
		} else if (shareFlag.equals("share_face")) {
			if (shareToNetwork("face") == false) {
				Toast.makeText(this,
						getResources().getString(R.string.share_face_nf),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		
		updateNavigationArrows(position);

	}

	@Override
	public void onPause() {
	
		super.onPause();
	}

	 @Override   
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		 // Handles only request code 1000 from shareImage. When permission is granted, it runs the
		 // skipped download with pendingShareTarget. When it is denied or the result array is
		 // empty, it falls back to a plain text share.
		 switch (requestCode) {
		 case 1000:
			 if( grantResults.length> 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				 progressDialog = ProgressDialog.show(this, "", getResources()
							.getString(R.string.wait), true);

					progressDialog.setCancelable(true);
					progressDialog.show();
					String imgUrl = getResources().getString(R.string.offers_url)
							+ offer.id + "/" + (pager.getCurrentItem() + 1) + ".jpg";
					new HttpRequest(new HttpResponseHandler(this, pendingShareTarget,
							Looper.getMainLooper())).fetchImage(imgUrl);
			 }else{
				 Intent share = new Intent(android.content.Intent.ACTION_SEND);
					shareText(share);
			 }
		 }
	    }
	    
	@Override
	public void onResume() {

		super.onResume();
	}

	public void nextPage(View v) {
		if (pager.getCurrentItem() < offer.pageCount) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		}
	}

	public void prevPage(View v) {

		if (pager.getCurrentItem() > 0) {
			pager.setCurrentItem(pager.getCurrentItem() - 1, true);
		}
	}

	/**
	 * Writes shareBitmap as a quality-100 JPEG into a new MediaStore image entry titled with the
	 * offer, and attaches that content URI as EXTRA_STREAM. socialType 2 uses share_body2, 3 uses
	 * share_body3, and any other value puts the offer title before share_body2. Each text ends
	 * with this app's store link. A failure while writing the image is printed and the share still
	 * goes ahead.
	 */
	public void shareImageWithText(Intent i, int socialType) {
		String storeLink = "http://play.google.com/store/apps/details?id="
				+ getPackageName();
		i.setType("image/jpeg");

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, offer.title);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
		OutputStream outstream;
		try {
			outstream = getContentResolver().openOutputStream(uri);
			shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
			outstream.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}

		i.putExtra(Intent.EXTRA_STREAM, uri);
		i.putExtra(Intent.EXTRA_SUBJECT, offer.title);

		if (socialType == 2) {
			i.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.share_body2) + " \n  "
							+ storeLink);
		} else if (socialType == 3) {
			i.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.share_body3) + " \n  "
							+ storeLink);

		} else {
			i.putExtra(
					Intent.EXTRA_TEXT,
					offer.title
							+ " \n "
							+ getResources().getString(R.string.share_body2)
							+ " \n  " + storeLink);

		}
		startActivity(Intent.createChooser(i,
				getString(R.string.share_title)));
	}

	/**
	 * Logs a share event, then sets the plain-text type, replacing any earlier type. It sends the
	 * offer title, share_body and a share link built from the offer id through a chooser. Because
	 * it sets the type itself, callers can pass a bare ACTION_SEND intent.
	 */
	public void shareText(Intent i) {

		try {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action")
					.setAction("Share_Offer")
					.setLabel(offer.id + " " + offer.marketName).build());
		} catch (Exception e) {

			e.printStackTrace();
		}

		
		String shareLink = "http://offers.example/share/offer.php?r="+offer.id+"&pid=eg";
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, offer.title);

		i.putExtra(
				Intent.EXTRA_TEXT,
				offer.title
						+ "  "
						+ getResources().getString(R.string.share_body)
						+ " \n " + shareLink);
		startActivity(Intent.createChooser(i,
				getString(R.string.share_title2)));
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

	/**
	 * Hides the left arrow at position 0 and the right arrow at pageCount - 1; with 5 pages,
	 * position 4 hides the right arrow. A one-page offer hides both arrows.
	 */
	private void updateNavigationArrows(int position) {
		if (position == 0) {
			findViewById(R.id.img_cat_left).setVisibility(View.GONE);
		}else{
			findViewById(R.id.img_cat_left).setVisibility(View.VISIBLE);
		}
		if (position == offer.pageCount - 1){
			findViewById(R.id.img_cat_right).setVisibility(View.GONE);
		}else{
			findViewById(R.id.img_cat_right).setVisibility(View.VISIBLE);
		}
	}

}
