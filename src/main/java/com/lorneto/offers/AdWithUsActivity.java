/*
 * Shows the about screen with labels in the shared Arabic font, reports a screen view and per-row
 * events to the Analytics tracker, and handles two tappable rows in one click handler. onCreate
 * gets the tracker from OffersApplication, applies MainTab.arabicFont to each label, and registers
 * the activity as the listener for the rate row and the our-apps row. onClick then either opens
 * this app's store listing or asks the running MainTab instance to show its app list. onStart and
 * onStop bracket the visible period for Analytics.
 */
package com.lorneto.offers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AdWithUsActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate. If getting it fails it stays null, and each later send throws and is caught
	 * in its own try block.
	 */
	private Tracker tracker;

	@Override
	public void onClick(View v) {
		// Only the two rows registered at the end of onCreate use this listener, so only their ids
		// reach this switch.
		switch (v.getId()) {

		case R.id.layout_adwith_rate:
			openRatePage();
			break;
		case R.id.layout_adwith_ourProgs:
			try {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
						.setAction("AboutUs_OurProgs").build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// MainTab.instance must already exist when this row is tapped.
			MainTab.instance.openOurApps();

			break;
		default:
			break;
		}

	}

	/**
	 * Logs the rate event, then tries the store app's market scheme for this package. If no
	 * activity handles that scheme, startActivity throws ActivityNotFoundException and the same
	 * details page is opened over HTTP instead, which a browser can handle.
	 */
	private void openRatePage() {
		try {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
					.setAction("AboutUs_Rate").build());
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String appPackageName = getPackageName(); // getPackageName() from
		// Context or
		// Activity object
		Uri uri = Uri.parse("market://details?id=" + appPackageName);
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_with_us);

		// Get the tracker
		try {
			// The cast requires the app's Application class to be OffersApplication. Any failure
			// here is caught and leaves tracker null.
			tracker = ((OffersApplication) getApplication()).getTracker();
			tracker.setScreenName("About Us");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();

		}

		// MainTab.arabicFont is a static value read at this point, and all ten labels share it.
		TextView txt_toad_title = (TextView) findViewById(R.id.txt_toad_title);
		txt_toad_title.setTypeface(MainTab.arabicFont);
		TextView txt_adwith_0 = (TextView) findViewById(R.id.txt_toad_0);
		txt_adwith_0.setTypeface(MainTab.arabicFont);
		TextView txt_adwith_1 = (TextView) findViewById(R.id.txt_adwith_1);
		txt_adwith_1.setTypeface(MainTab.arabicFont);
		TextView txt_adwith_2 = (TextView) findViewById(R.id.txt_adwith_2);
		txt_adwith_2.setTypeface(MainTab.arabicFont);
		TextView txt_adwith_3 = (TextView) findViewById(R.id.txt_adwith_3);
		txt_adwith_3.setTypeface(MainTab.arabicFont);
		TextView txt_adwith_5 = (TextView) findViewById(R.id.txt_adwith_5);
		txt_adwith_5.setTypeface(MainTab.arabicFont);
		TextView txt_adwith_7 = (TextView) findViewById(R.id.txt_adwith_7);
		txt_adwith_7.setTypeface(MainTab.arabicFont);
		TextView txt_adwith_8 = (TextView) findViewById(R.id.txt_adwith_8);
		txt_adwith_8.setTypeface(MainTab.arabicFont);
		TextView txt_adwith_ourprogs = (TextView) findViewById(R.id.txt_adwith_ourprogs);
		txt_adwith_ourprogs.setTypeface(MainTab.arabicFont);
		TextView txt_adwith_rate = (TextView) findViewById(R.id.txt_adwith_rate);
		txt_adwith_rate.setTypeface(MainTab.arabicFont);

		findViewById(R.id.layout_adwith_rate).setOnClickListener(this);
		findViewById(R.id.layout_adwith_ourProgs).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so Analytics can measure how long this screen
		// was visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
