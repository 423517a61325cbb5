/*
 * Hosts the main screen. onCreate sets the shared statics (instance, font, image loader) and
 * builds the AdMob list-row ad and exit interstitial when their AppSettings flags are on. It then
 * fills the drawer and wires the menu button and the three tab labels to onClick. onClick opens
 * the drawer for the menu label and otherwise passes the clicked id to showTab, which swaps a
 * MainFragment or CompaniesFragment into the content area and marks that label selected. Drawer
 * picks go through onItemClick by position, and the back key always routes to ExitActivity instead
 * of closing the screen.
 */
package com.lorneto.offers;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lorneto.offers.adapters.DrawerAdapter;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.text.TextItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Main screen: tabs for the newest offers, the long-running offers and the stores, one shown at a
 * time, and a drawer with settings, about, our apps and exit. Other screens reach it through the
 * static instance.
 */
public class MainTab extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Assigned in onCreate, so it refers to the most recently created main screen.
     */
    public static MainTab instance;
    public static Typeface arabicFont;
    public static ImageLoader imageLoader;
    /**
     * Read by MainFragment to choose between the two offer lists: true for the newest tab, false
     * for the long tab, and left unchanged when the stores tab is shown.
     */
    public boolean newestSelected = true;
    /**
     * Computed once in onCreate from the configuration current at that moment.
     */
    public boolean landscape;
    // The ad row of the offers list
    public NativeExpressAdView adView;
    // The ad row of a store's offers list, filled by CompOffersActivity
    public NativeExpressAdView secondAdView;
    // The exit interstitial
    public InterstitialAd exitInterstitial;
    DrawerLayout drawer;

    /**
     * Tab label ids; showTab marks as selected only the one equal to the chosen id, and onCreate
     * gives each the Arabic font and this click listener.
     */
    private static final int[] TABS = {R.id.txt_tab_newest, R.id.txt_tab_long, R.id.txt_tab_stores};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main_tab);
        arabicFont = Typeface.createFromAsset(getAssets(), "fonts/DroidSansArabic.ttf");
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is configured only the first time a
        // MainTab is created.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Both ads are built before showTab runs, so adView already exists when the first tab's
        // fragment is created; when a flag is off the field stays null.
        if (AppSettings.adMobAdRowEnabled) {
            adView = new NativeExpressAdView(this);
            adView.setAdUnitId(AppSettings.adUnitNative);
            // 300 wide, with the height taken from the nativeListH integer resource.
            adView.setAdSize(new AdSize(300, getResources().getInteger(R.integer.nativeListH)));
            adView.loadAd(new AdRequest.Builder().build());
        }
        if (AppSettings.adMobExitAdEnabled) {
            exitInterstitial = new InterstitialAd(this);
            exitInterstitial.setAdUnitId(AppSettings.adUnitInterstitial);
            exitInterstitial.loadAd(new AdRequest.Builder().build());
        }

        // Drawer entries; their order fixes the positions 0 to 3 that onItemClick switches on, so
        // reordering them here needs the switch changed to match. Only the exit entry gets its own
        // text colour; the rest are black.
        ArrayList<TextItem> items = new ArrayList<>();
        items.add(new TextItem(getString(R.string.menu_settings), "", android.R.drawable.ic_menu_preferences, 0, Color.BLACK));
        items.add(new TextItem(getString(R.string.menu_about), "", android.R.drawable.ic_menu_info_details, 0, Color.BLACK));
        items.add(new TextItem(getString(R.string.menu_ourapps), "", android.R.drawable.ic_menu_more, 0, Color.BLACK));
        items.add(new TextItem(getString(R.string.menu_exit), "", android.R.drawable.ic_menu_close_clear_cancel, 0, 0xffce1126));
        ListView drawerList = (ListView) findViewById(R.id.list_drawer);
        drawerList.setAdapter(new DrawerAdapter(this, items));
        drawerList.setOnItemClickListener(this);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        findViewById(R.id.txt_tab_menu).setOnClickListener(this);
        for (int id : TABS) {
            TextView tab = (TextView) findViewById(id);
            tab.setTypeface(arabicFont);
            tab.setOnClickListener(this);
        }
        // The newest tab is shown first, which also sets newestSelected to true.
        showTab(R.id.txt_tab_newest);
    }

    /**
     * Replaces the shown tab. newestSelected is set before the MainFragment's view is created,
     * since the fragment reads it there.
     */
    private void showTab(int tabId) {
        Fragment fragment;
        if (tabId == R.id.txt_tab_stores) {
            fragment = new CompaniesFragment();
        } else {
            // Any id other than the stores tab builds a MainFragment; only the newest tab id
            // yields true, so the long tab yields false.
            newestSelected = tabId == R.id.txt_tab_newest;
            fragment = new MainFragment();
        }
        for (int id : TABS) {
            findViewById(id).setSelected(id == tabId);
        }
        getFragmentManager().beginTransaction().replace(R.id.layout_tab_content, fragment).commit();
        // Runs the replace now rather than on a later main-loop pass, so the new fragment's views
        // exist as soon as showTab returns; the tests look up the new list right after a tab
        // click.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Tries the store app's market URI first; if no activity handles it, startActivity throws
     * ActivityNotFoundException and the same publisher search is opened as a web URL instead.
     */
    public void openOurApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Lorneto")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:Lorneto")));
        }
    }

    @Override
    public void onClick(View v) {
        // The menu label opens the drawer; every other view given this listener is one of TABS.
        if (v.getId() == R.id.txt_tab_menu) {
            drawer.openDrawer(Gravity.START);
        } else {
            showTab(v.getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closed first, so the drawer is shut when this screen is seen again after the started
        // one.
        drawer.closeDrawers();
        switch (position) {
            case 0:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, AdWithUsActivity.class));
                break;
            case 2:
                openOurApps();
                break;
            case 3:
                startActivity(new Intent(this, ExitActivity.class));
                break;
        }
    }

    /**
     * Does not call super, so back never finishes this activity directly; ExitActivity decides,
     * and its buttons can finish this screen too, as the exit test shows.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitActivity.class));
    }
}
