/*
 * End-to-end Robolectric tests that drive the app's screens against the local offers server
 * started by OffersHost. Each test starts activities, clicks views and checks the Intents recorded
 * as started, the texts shown, toasts, and the counters and tokens the server stores. Network
 * replies arrive on background threads, so every check that depends on one goes through await,
 * which pumps the main looper until the value appears. Several tests build on startMain, which
 * leaves AppSettings.offers filled with the newest offers that catalog(i) reads.
 */
package com.lorneto.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lorneto.offers.fcm.MyFirebaseInstanceIDService;
import com.lorneto.offers.fcm.MyFirebaseMessagingService;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.text.Offer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class JobsTest extends OffersHost {
    /**
     * Store title as CompOffersActivity shows it; the tests expect it followed by the store's
     * offer count in parentheses.
     */
    static final String STORE_1 = "عروض سوق المدينة";

    @Test
    public void splashLoadsSettingsAndOpensTheMainScreen() {
        SplashActivity splash = start(SplashActivity.class);
        // Settings are fetched asynchronously, so the next activity only appears after the reply
        // has been handled.
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashShowsConErrorWhenTheServerCantBeReached() {
        // With the server down before the splash starts, its settings request fails and the error
        // text is shown.
        server.stop();
        SplashActivity splash = start(SplashActivity.class);
        String error = splash.getString(R.string.con_error);
        await(() -> text(splash.findViewById(R.id.txt_offact_similar)).equals(error));
        // Clearing the text first proves that parseConfig(null) itself writes the error back,
        // besides returning false.
        splash.setStatusText("");
        assertFalse(new AppSettings().parseConfig(null, splash));
        assertEquals(error, text(splash.findViewById(R.id.txt_offact_similar)));
    }

    @Test
    public void mainScreenListsTheOffersAndOpensOne() {
        MainTab main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals("عروض نهاية العام", text(row(list, 0).findViewById(R.id.txt_title1)));
        assertEquals("4 صفحات", text(row(list, 0).findViewById(R.id.txt_mv_date)));
        assertEquals("5 مشاهدة", text(row(list, 0).findViewById(R.id.txt_views)));
        assertEquals("عروض الأسبوع", text(row(list, 1).findViewById(R.id.txt_title1)));
        // Position 2 is skipped because the list puts an ad row there; the third offer sits at
        // position 3, as adRowShiftsTheOffersAfterIt shows.
        assertEquals("تخفيضات الشتاء", text(row(list, 3).findViewById(R.id.txt_title1)));
        // Child 0 exists because startMain waited for laid-out children.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("103", ((Offer) open.getSerializableExtra("selected_offer")).id);

        // showTab runs its transaction at once, so the new fragment's list is found right away,
        // but its adapter arrives only after the long-offers reply.
        main.findViewById(R.id.txt_tab_long).performClick();
        RecyclerView longList = main.findViewById(R.id.recyclerView);
        await(() -> longList.getAdapter());
        assertEquals("تخفيضات الشتاء", text(row(longList, 0).findViewById(R.id.txt_title1)));
    }

    @Test
    public void storesTabOpensAStoreAndItsOffers() {
        MainTab main = startMain();
        main.findViewById(R.id.txt_tab_stores).performClick();
        GridView stores = main.findViewById(R.id.gridView_categories);
        await(() -> stores.getAdapter());
        assertEquals(2, stores.getAdapter().getCount());
        assertEquals("سوق المدينة", text(stores.getAdapter().getView(0, null, stores).findViewById(R.id.txt_category)));
        // Store 0 has id 1, whose offers list starts CompOffersActivity; that Intent is then used
        // to build the store screen.
        stores.performItemClick(null, 0, 0);
        CompOffersActivity store = start(CompOffersActivity.class, shadowOf(main).getNextStartedActivity());
        await(() -> text(store.findViewById(R.id.txt_title)).equals(STORE_1 + " (2)"));
        RecyclerView offers = store.findViewById(R.id.recyclerView_offersList);
        await(() -> offers.getChildCount() > 0);
        // Child 1 is the store's second offer.
        offers.getChildAt(1).performClick();
        Offer offer = (Offer) shadowOf(store).getNextStartedActivity().getSerializableExtra("selected_offer");
        assertEquals("101", offer.id);
    }

    @Test
    public void catalogFlipsPagesAndCountsAView() {
        startMain();
        CatalogActivity catalog = catalog(0);
        assertEquals("1 من 4", text(catalog.findViewById(R.id.txt_indicator)));
        ViewPager pager = catalog.findViewById(R.id.myfivepanelpager);
        // Each right tap moves one page forward, so two taps go from page 1 to page 3 of 4.
        catalog.findViewById(R.id.img_cat_right).performClick();
        catalog.findViewById(R.id.img_cat_right).performClick();
        // the host's drawing: the pager scrolls, and reports it, as it is drawn
        await(() -> { pager.computeScroll(); return text(catalog.findViewById(R.id.txt_indicator)).equals("3 من 4"); });
        catalog.findViewById(R.id.img_cat_left).performClick();
        await(() -> { pager.computeScroll(); return text(catalog.findViewById(R.id.txt_indicator)).equals("2 من 4"); });
        // The server records a view for offer 103; until it does the counter is null, which await
        // treats as not ready.
        await(() -> server.counts.get("views:103"));
    }

    @Test
    public void thumbnailsReopenTheCatalogAtTheTappedPage() {
        startMain();
        CatalogActivity catalog = catalog(0);
        catalog.findViewById(R.id.menu_btn_thumbs).performClick();
        CatalogGridActivity thumbs = start(CatalogGridActivity.class, shadowOf(catalog).getNextStartedActivity());
        GridView cells = thumbs.findViewById(R.id.gridView1);
        assertEquals(4, cells.getAdapter().getCount());
        // Cell 2 is the third page; both thumbs and the catalog finish, and the catalog is
        // restarted with current item 2, counted from zero.
        cells.performItemClick(null, 2, 0);
        assertTrue(thumbs.isFinishing() && catalog.isFinishing());
        CatalogActivity again = start(CatalogActivity.class, shadowOf(thumbs).getNextStartedActivity());
        assertEquals(2, ((ViewPager) again.findViewById(R.id.myfivepanelpager)).getCurrentItem());
    }

    @Test
    public void marketsButtonOpensTheOffersStore() {
        startMain();
        CatalogActivity catalog = catalog(0);
        // Opens the store of the shown offer's market, which is the same store as in the
        // stores-tab test.
        catalog.findViewById(R.id.menu_btn_markets).performClick();
        CompOffersActivity store = start(CompOffersActivity.class, shadowOf(catalog).getNextStartedActivity());
        await(() -> text(store.findViewById(R.id.txt_title)).equals(STORE_1 + " (2)"));
    }

    @Test
    public void sharingAnOffer() {
        startMain();
        CatalogActivity catalog = catalog(0);
        catalog.findViewById(R.id.menu_btn_shall).performClick();
        // The share is wrapped in a chooser, so the actual send Intent is its EXTRA_INTENT.
        Intent text = shadowOf(catalog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("عروض نهاية العام", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(catalog.getString(R.string.share_body)));
        // The link carries the offer id 103.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("offer.php?r=103&pid=eg"));

        // The image share needs an installed package that accepts image/jpeg and the storage
        // permission; the bitmap is prepared asynchronously, hence the await.
        install("com.whatsapp", new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
        shadowOf(catalog.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        catalog.findViewById(R.id.menu_btn_whats).performClick();
        Intent image = await(() -> shadowOf(catalog).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", image.getPackage());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(catalog.shareBitmap);

        // No package is installed for this button, so only the not-found toast appears.
        catalog.findViewById(R.id.menu_btn_face).performClick();
        assertEquals(catalog.getString(R.string.share_face_nf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingTheApp() {
        MainTab main = startMain();
        // Only this share button has a matching package; the other one below finds none and shows
        // its not-found toast.
        install("com.facebook.katana", new Intent(Intent.ACTION_SEND).setType("text/plain"));
        main.findViewById(R.id.img_main_share_face).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lorneto.offers"));
        main.findViewById(R.id.img_main_share_twit).performClick();
        assertEquals(main.getString(R.string.share_twit_nf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSwitchNotifications() {
        // Subscribing first makes the removal of the topic observable when notifications are
        // switched off.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        SettingsActivity settings = start(SettingsActivity.class);
        ((RadioButton) settings.findViewById(R.id.radioB_settings_off)).setChecked(true);
        // Back is what saves the choice: the stored preference, the static flag and the topic
        // subscription all change together, followed by the saved toast.
        settings.onBackPressed();
        assertFalse(AppSettings.prefs.getBoolean("notification", true));
        assertFalse(AppSettings.notificationEnabled);
        assertFalse(FirebaseMessaging.getInstance().topics.contains("global"));
        assertEquals(settings.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());

        SettingsActivity again = start(SettingsActivity.class);
        // A reopened screen shows the stored choice.
        assertTrue(((RadioButton) again.findViewById(R.id.radioB_settings_off)).isChecked());
        ((RadioButton) again.findViewById(R.id.radioB_settings_on)).setChecked(true);
        again.onBackPressed();
        assertTrue(AppSettings.prefs.getBoolean("notification", false));
        assertTrue(AppSettings.notificationEnabled);
        assertTrue(FirebaseMessaging.getInstance().topics.contains("global"));
    }

    @Test
    public void aboutRatesAndOpensOurApps() {
        MainTab main = startMain();
        AdWithUsActivity about = start(AdWithUsActivity.class);
        about.findViewById(R.id.layout_adwith_ourProgs).performClick();
        // The Intent is recorded on main, not on about, so the our-apps entry starts it through
        // the main screen.
        assertEquals("market://search?q=pub:Lorneto", shadowOf(main).getNextStartedActivity().getDataString());
        // with no tracker, as when its setup failed
        ReflectionHelpers.setField(about, "tracker", null);
        about.findViewById(R.id.layout_adwith_ourProgs).performClick();
        assertEquals("market://search?q=pub:Lorneto", shadowOf(main).getNextStartedActivity().getDataString());
        about.findViewById(R.id.layout_adwith_rate).performClick();
        assertEquals("market://details?id=com.lorneto.offers", shadowOf(about).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.lorneto.offers";
        install("com.browser", new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        // With activity checking on, startActivity throws when nothing resolves the market URI, so
        // rating falls back to the web URL that the installed package answers.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.layout_adwith_rate).performClick();
        assertEquals(web, shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitScreen() {
        MainTab main = startMain();
        ExitActivity exit = start(ExitActivity.class);
        // No closes only the exit screen and leaves the main screen running.
        exit.findViewById(R.id.layout_exit_no).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());

        ExitActivity rate = start(ExitActivity.class);
        rate.findViewById(R.id.layout_exit_rate).performClick();
        assertEquals("market://details?id=com.lorneto.offers", shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing() && main.isFinishing());

        // Each following case needs a fresh main screen, since the previous one was finished; the
        // our-apps Intent is then recorded on main2, the latest one.
        MainTab main2 = startMain();
        ExitActivity ourApps = start(ExitActivity.class);
        ourApps.findViewById(R.id.layout_exit_ourapps).performClick();
        assertEquals("market://search?q=pub:Lorneto", shadowOf(main2).getNextStartedActivity().getDataString());
        assertTrue(ourApps.isFinishing() && main2.isFinishing());

        MainTab main3 = startMain();
        ExitActivity yes = start(ExitActivity.class);
        yes.findViewById(R.id.layout_exit_yes).performClick();
        assertTrue(yes.isFinishing() && main3.isFinishing());
    }

    @Test
    public void pushMessageIsAcknowledgedAndOpensTheSplash() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message whose s1 value differs posts no notification and reports nothing; the final
        // null check for 78 runs after the other awaits have given any stray request time to
        // arrive.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("s1", "other", "tag", "78", "title", "x")));
        assertEquals(0, shadowOf(notifications).size());

        service.onMessageReceived(new RemoteMessage("sender", Map.of("s1", "lorneto", "tag", "77", "title", "عرض جديد")));
        // A matching message is reported as delivered before the notification is checked, and the
        // notification shows the title as its content text.
        await(() -> server.counts.get("delivered:77"));
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("عرض جديد", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // Starting the splash from the notification's Intent reports the message as opened.
        start(SplashActivity.class, open);
        await(() -> server.counts.get("opened:77"));
        assertNull(server.counts.get("delivered:78"));
    }

    @Test
    public void tokenRefreshRegistersTheToken() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The current token is registered under the app id, the same kw_offers value init reads.
        assertEquals("kw_offers", await(() -> server.tokens.get(FirebaseInstanceId.getInstance().getToken())));
    }

    @Test
    public void drawerOpensItsScreensAndBackOpensExit() {
        MainTab main = startMain();
        ListView drawer = main.findViewById(R.id.list_drawer);
        // Drawer positions 0 to 3 map to settings, about, our apps and exit, in the order MainTab
        // adds them.
        drawer.performItemClick(null, 0, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 1, 0);
        assertEquals(AdWithUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 2, 0);
        assertEquals("market://search?q=pub:Lorneto", shadowOf(main).getNextStartedActivity().getDataString());
        drawer.performItemClick(null, 3, 0);
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Back does not finish the main screen; it starts the exit screen.
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
