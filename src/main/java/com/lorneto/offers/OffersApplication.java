/*
 * Installs MultiDex when the base context is attached. It also builds, on first request, the
 * single analytics tracker from R.xml.app_tracker that every screen fetches through getTracker.
 */
package com.lorneto.offers;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class OffersApplication extends MultiDexApplication {
	private Tracker tracker;
	public synchronized Tracker getTracker()
	{
		// Synchronized, so concurrent first calls create only one tracker; it returns null if
		// creation threw.
		if (tracker == null) {
			try {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
				tracker =  analytics.newTracker(R.xml.app_tracker);
				tracker.setUseSecure(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tracker;

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

}
