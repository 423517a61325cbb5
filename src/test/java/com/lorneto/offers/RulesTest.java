/*
 * Focused checks of single rules, on the same server and settings as OffersHost. They cover
 * parseConfig's field handling, init's open counter and stored notification choice, the
 * banner-network toggle, the five-task limit and order of TaskQueue, and HttpRequest's message
 * codes for text, post, failure and image. They also check that the offer and company parsers drop
 * a cut-off trailing record, and where the ad row sits in the main and store lists. Many rules
 * read public static AppSettings fields, so several tests set those fields directly and rely on
 * startServer to reset them.
 */
package com.lorneto.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorneto.offers.adapters.OffersAdapter;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.network.HttpRequest;
import com.lorneto.offers.network.TaskQueue;
import com.lorneto.offers.text.Offer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class RulesTest extends OffersHost {
    @Test
    public void parseConfigReadsFlagsNumbersAndAdIds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        AppSettings settings = new AppSettings();
        // Fields are comma-separated and not trimmed: the banner id " b" keeps its space after the
        // ca-app-pub- prefix. 7 appears only in field 17 and 4.0 only in field 11, which is where
        // refreshInterval and appVersion come from, and the last field f becomes the footer id.
        assertTrue(settings.parseConfig("0,0,0,1,1,0,1,0,0,x,0,4.0, b,i,n,r,1,7,s,p,sp,0,0,f", splash));
        assertFalse(AppSettings.adMobInterstitialEnabled || AppSettings.adMobStoreBannerEnabled || AppSettings.bannerEnabled);
        assertTrue(AppSettings.facebookInterstitialEnabled && AppSettings.facebookExitAdEnabled && AppSettings.facebookBannerEnabled);
        assertFalse(AppSettings.facebookMainBannerEnabled || AppSettings.adMobAdRowEnabled || AppSettings.facebookAdRowEnabled || AppSettings.adMobExitAdEnabled);
        assertEquals(7, AppSettings.refreshInterval);
        assertEquals("4.0", AppSettings.appVersion);
        assertEquals("ca-app-pub- b", AppSettings.adUnitBanner);
        assertEquals("ca-app-pub-f", AppSettings.adUnitFooter);
        // the default ad states: native without AdMob, promo without fullscreen
        assertEquals(1, AppSettings.interstitialTurn);
        assertEquals(1, AppSettings.bannerNetwork);
        // A line that parses successfully also starts the main screen.
        assertEquals(MainTab.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // a short line keeps the rest; a bad number falls back to 1; ids without the prefix
        assertTrue(settings.parseConfig("1,1,1,1,1,1,1,1,1,bad", splash));
        assertTrue(AppSettings.adMobInterstitialEnabled && AppSettings.adMobAdRowEnabled);
        assertFalse(AppSettings.adMobExitAdEnabled);
        // With ten fields, field 17 is absent and refreshInterval is 1; adMobExitAdEnabled stays
        // false even though all nine flags given are 1.
        assertEquals(1, AppSettings.refreshInterval);
        // Here field 17 is x, which is not a number, so refreshInterval is again 1.
        assertTrue(settings.parseConfig("1,1,1,1,1,1,1,1,1,2,1,4.1,b,i,n,r,0,x", splash));
        assertEquals(1, AppSettings.refreshInterval);
        assertEquals("b", AppSettings.adUnitBanner);
    }

    @Test
    public void initCountsOpensAndReadsTheStoredChoice() {
        AppSettings.firstRunPending = true;
        AppSettings.openCounter = 0;
        // First call: the open count stored in prefs goes from nothing to 1, while openCounter and
        // firstRunPending keep their values.
        AppSettings.init(RuntimeEnvironment.getApplication());
        assertTrue(AppSettings.firstRunPending);
        assertEquals(0, AppSettings.openCounter);
        assertEquals(1, AppSettings.prefs.getInt("openCounter", 0));
        assertEquals("kw_offers", AppSettings.appId);

        AppSettings.prefs.edit().putBoolean("notification", false).commit();
        // Second call: openCounter takes the count stored before this open (1) while prefs move to
        // 2, and the stored false choice turns notifications off and clears firstRunPending.
        AppSettings.init(RuntimeEnvironment.getApplication());
        assertFalse(AppSettings.firstRunPending || AppSettings.notificationEnabled);
        assertEquals(1, AppSettings.openCounter);
        assertEquals(2, AppSettings.prefs.getInt("openCounter", 0));
        // Restores the static flag so that later tests start with notifications on.
        AppSettings.notificationEnabled = true;
    }

    @Test
    public void toggleAdStateMovesOnlyWhenItsFlagAllows() {
        AppSettings.facebookBannerEnabled = false;
        // Starting from 0: with its flag off the state stays 0, with it on it moves to 1; from 1
        // the AdMob store banner flag decides the move back to 0.
        AppSettings.toggleAdState();
        assertEquals(0, AppSettings.bannerNetwork);
        AppSettings.facebookBannerEnabled = true;
        AppSettings.toggleAdState();
        assertEquals(1, AppSettings.bannerNetwork);
        AppSettings.adMobStoreBannerEnabled = false;
        AppSettings.toggleAdState();
        assertEquals(1, AppSettings.bannerNetwork);
        AppSettings.adMobStoreBannerEnabled = true;
        AppSettings.toggleAdState();
        assertEquals(0, AppSettings.bannerNetwork);
    }

    @Test
    public void taskQueueRunsFiveAtOnceInOrder() throws Exception {
        TaskQueue queue = TaskQueue.getInstance();
        List<Integer> started = Collections.synchronizedList(new ArrayList<>());
        Semaphore finish = new Semaphore(0);
        // Seven tasks that each block on the semaphore, so the first five fill every slot.
        for (int i = 0; i < 7; i++) {
            int n = i;
            queue.enqueue(new Runnable() {
                public void run() {
                    started.add(n);
                    finish.acquireUninterruptibly();
                    // Each task must report itself finished; that is what frees its slot for the
                    // next queued task.
                    queue.taskFinished(this);
                }
            });
        }
        try {
            Thread.sleep(300);
            // After the pause exactly tasks 0 to 4 have started, and 5 and 6 wait.
            assertEquals(Set.of(0, 1, 2, 3, 4), new HashSet<>(started));
            finish.release();
            // Releasing one permit lets one task finish and start exactly one more, which is 5,
            // the next in enqueue order.
            await(() -> started.size() == 6);
            assertEquals(5, (int) started.get(5));
        } finally {
            // Releases every remaining blocked task even if an assertion failed, so no threads
            // stay blocked holding queue slots.
            finish.release(7);
        }

        // tasks finish on their threads while more are enqueued
        Set<Integer> ran = ConcurrentHashMap.newKeySet();
        AtomicInteger runs = new AtomicInteger(), runningNow = new AtomicInteger(), most = new AtomicInteger();
        for (int i = 0; i < 2000; i++) {
            int n = i;
            queue.enqueue(new Runnable() {
                public void run() {
                    // most records the peak number of tasks running at once.
                    most.accumulateAndGet(runningNow.incrementAndGet(), Math::max);
                    ran.add(n);
                    runs.incrementAndGet();
                    runningNow.decrementAndGet();
                    queue.taskFinished(this);
                }
            });
        }
        await(() -> ran.size() == 2000);
        // The extra pause catches any task that would run a second time; runs must still equal
        // 2000.
        Thread.sleep(100);
        assertEquals(2000, runs.get());
        assertTrue(most.get() <= 5);
    }

    @Test
    public void httpRequestGetsPostsFailsAndFetchesImages() {
        List<Message> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // Messages with what 0 or less are ignored; the copy is needed because the message
                // passed in is recycled once handleMessage returns.
                if (msg.what > 0) results.add(Message.obtain(msg));
            }
        };
        String url = RuntimeEnvironment.getApplication().getString(R.string.url);
        new HttpRequest(handler).get(url + "/andr/companies.php");
        await(() -> results.size() == 1);
        // what 2 carries the response body as a String; here the companies list holds a count and
        // then id,name pairs.
        assertEquals(2, results.get(0).what);
        assertEquals("2,1,سوق المدينة,2,هايبر الخليج", results.get(0).obj);

        new HttpRequest(handler).post(url + "/register.php", new Uri.Builder().appendQueryParameter("regId", "t 1").appendQueryParameter("app", "a"));
        await(() -> results.size() == 2);
        // The form parameters arrive intact, including the space in the token value.
        assertEquals("a", server.tokens.get("t 1"));

        new HttpRequest(handler).get(url + "/missing");
        await(() -> results.size() == 3);
        // A failing request reports what 1 with an Exception as obj.
        assertEquals(1, results.get(2).what);
        assertTrue(results.get(2).obj instanceof Exception);

        new HttpRequest(handler).fetchImage(url + "/offers/101/1.jpg");
        await(() -> results.size() == 4);
        // An image request delivers a decoded Bitmap.
        assertTrue(results.get(3).obj instanceof Bitmap);
        // each request's thread ends with it
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("HttpRequest.run")));
    }

    @Test
    public void parsersStopAtAnIncompleteTrailingRecord() {
        MainTab main = startMain();
        MainFragment offers = (MainFragment) main.getFragmentManager().findFragmentById(R.id.layout_tab_content);
        // One complete offer record is followed by a partial one, 10#U; only the complete record
        // is kept.
        offers.loadOffers("2#9#T#t.jpg#x#7#2027-01-01#5#Store#10#U");
        assertEquals(1, AppSettings.offers.size());
        Offer offer = AppSettings.offers.get(0);
        assertEquals(1, offer.pageCount);
        assertEquals("7", offer.views);
        assertEquals("2027-01-01", offer.endDate);
        assertEquals("5", offer.marketId);
        assertEquals("Store", offer.marketName);

        main.findViewById(R.id.txt_tab_stores).performClick();
        GridView stores = main.findViewById(R.id.gridView_categories);
        await(() -> stores.getAdapter());
        AppSettings.companies.clear();
        // Clearing the list and the adapter first makes the new adapter's count reflect only this
        // parse.
        stores.setAdapter(null);
        ((CompaniesFragment) main.getFragmentManager().findFragmentById(R.id.layout_tab_content)).loadCompanies("2,1,A,2");
        assertEquals(1, AppSettings.companies.size());
        assertEquals(1, stores.getAdapter().getCount());

        CompOffersActivity store = start(CompOffersActivity.class,
                new Intent(main, CompOffersActivity.class).putExtra("market_id", "2").putExtra("market_name", "B"));
        await(() -> store.offers.size() == 1);
        // onOffersLoaded appends: the one offer loaded from the server plus one complete record
        // gives 2, and the partial 9#U is dropped.
        store.onOffersLoaded("1#8#T#t.jpg#2#s#e#2#B#9#U");
        assertEquals(2, store.offers.size());
    }

    @Test
    public void mainScreenWithoutAdMobShowsTheFacebookBanner() {
        AppSettings.bannerEnabled = false;
        ViewGroup banner = startMain().findViewById(R.id.adMobViewContainer);
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void adRowShiftsTheOffersAfterIt() {
        MainTab main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // With the AdMob row off but the Facebook row still on, the ad row stays at position 2: 3
        // offers plus 1 ad give 4 items.
        AppSettings.adMobAdRowEnabled = false;
        list.setAdapter(new OffersAdapter(AppSettings.offers));
        assertEquals(4, list.getAdapter().getItemCount());
        assertNotNull(row(list, 2).findViewById(R.id.nativeAdContainer));
        assertEquals("تخفيضات الشتاء", text(row(list, 3).findViewById(R.id.txt_title1)));
        AppSettings.facebookAdRowEnabled = false;
        // The count follows the flags without a new adapter; with both rows off, the third offer
        // moves up to position 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("تخفيضات الشتاء", text(row(list, 2).findViewById(R.id.txt_title1)));

        CompOffersActivity store = start(CompOffersActivity.class,
                new Intent(main, CompOffersActivity.class).putExtra("market_id", "1").putExtra("market_name", "A"));
        await(() -> store.offers.size() == 2);
        // Appending one offer gives the store 3 offers plus the ad row at 2, so the appended offer
        // is at position 3.
        store.onOffersLoaded("1#104#T#t.jpg#1#s#e#1#A");
        RecyclerView offers = store.findViewById(R.id.recyclerView_offersList);
        assertEquals(4, offers.getAdapter().getItemCount());
        assertNotNull(row(offers, 2).findViewById(R.id.adListparent));
        assertEquals("T", text(row(offers, 3).findViewById(R.id.textView_title)));
        // Gives the list a size so that its children are laid out and child 3 exists; clicking it
        // opens offer 104, showing that positions past the ad map back to the right offer.
        offers.layout(0, 0, 320, 2000);
        offers.getChildAt(3).performClick();
        assertEquals("104", ((Offer) shadowOf(store).getNextStartedActivity().getSerializableExtra("selected_offer")).id);
    }
}
