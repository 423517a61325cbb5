/*
 * Shows a catalog as pages of images, building a WebView per page that loads a small HTML page
 * whose image spans the width, with built-in zoom. Each new page finds the activity's progress bar
 * and zoom hint and drives them from its load progress; the hint is shown once, guarded by the
 * activity's shareInProgress flag, and any touch on a page hides it again.
 */
package com.lorneto.offers.adapters;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorneto.offers.CatalogActivity;
import com.lorneto.offers.R;

/***
 * This adapter for view pager in Catalog Activity .
 */
public class CatalogPagerAdapter extends PagerAdapter implements View.OnTouchListener {

	/**
	 * Page count; image files are numbered 1 to count.
	 */
	int count;
	String offersPrefix;
	/**
	 * Last position instantiated, which need not be the page on screen.
	 */
	int position;

	
	/**
	 * Reassigned by each instantiateItem, so all pages drive the same bar.
	 */
	private ProgressBar progressBar;
	private ImageView zoomHint;
	CatalogActivity activity;

	public CatalogPagerAdapter(CatalogActivity activity, int catalogPagesCount, String prefix ) {
		this.count = catalogPagesCount;
		this.offersPrefix = prefix;
		this.activity = activity;
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return count;
	}


	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		this.position = position;
		WebView wView = new WebView(activity);

		wView.getSettings().setBuiltInZoomControls(true);
		wView.setOnTouchListener(this);
		wView.getSettings().setLoadWithOverviewMode(true);
		wView.getSettings().setUseWideViewPort(true);

		// Pages are zero based but files one based: position 0 loads offers_url + prefix +
		// "/1.jpg".
		String url = activity.getResources().getString(R.string.offers_url)+ offersPrefix + "/" + (position + 1) + ".jpg";
		String pageHtml = "<html><head><meta name=\"viewport\" content=\"width="
				+ "100%"
				+ ", initial-scale=0.0 \" /></head>";
		pageHtml += "<body><center><img width=\"100%\" src=\""
				+ url + "\" /></center></body></html>";
		wView.loadData(pageHtml, "text/html", null);
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
		zoomHint = (ImageView) activity.findViewById(R.id.img_touch_zoom);
		progressBar.setMax(100);
		// -1 is MATCH_PARENT for both sizes, so the page fills the pager.
		container.addView(wView, -1, -1);

		wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress < 100
						&& progressBar.getVisibility() == ProgressBar.GONE) {
					progressBar.setVisibility(ProgressBar.VISIBLE);
				}
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(ProgressBar.GONE);
					// Once shareInProgress is true, later pages reaching 100 leave the hint
					// hidden.
					if (!activity.shareInProgress)  {
						zoomHint.setVisibility(ImageView.VISIBLE);
						activity.shareInProgress = true ;
					}

				}

			}
		});
		return wView;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((View) arg1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the WebView still handles the touch for scrolling and zooming.
		zoomHint.setVisibility(ImageView.GONE);
		return false;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
