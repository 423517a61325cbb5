/*
 * Base class for the Robolectric tests. Before each test it starts an OffersServer on its fixed
 * port over the stubs data folder, resets the AppSettings statics that would otherwise carry over
 * between tests in the same JVM, and loads the shipped settings.txt through parseConfig. The
 * remaining static helpers start activities, pump the main looper with await until asynchronous
 * results appear, bind list rows directly, and register fake installed packages. After each test
 * the server is stopped.
 */
package com.lorneto.offers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorneto.offers.network.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

import offersserver.OffersServer;

/** Runs each test against a fresh offers server stand-in, with the shipped settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class OffersHost {
    /**
     * Relative to the working directory; settings.txt and the served files are read from here.
     */
    static final File DATA = new File("stubs/offers-server");
    OffersServer server;

    @Before
    public void startServer() throws Exception {
        server = new OffersServer(OffersServer.PORT, DATA);
        server.start();
        AppSettings.offers.clear();
        AppSettings.companies.clear();
        AppSettings.prefs = null;
        // One chained assignment sets all three counters to 0.
        AppSettings.bannerNetwork = AppSettings.interstitialTurn = AppSettings.sessionCounter = 0;
        // Built but never created; it only serves as the activity parseConfig works on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        new AppSettings().parseConfig(settings(), splash);
        // A successful parseConfig starts MainTab, as RulesTest shows, so that start is cleared
        // and each test sees only the starts it causes.
        shadowOf(splash).clearNextStartedActivities();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String settings() throws Exception {
        return new String(Files.readAllBytes(new File(DATA, "settings.txt").toPath()), "UTF-8");
    }

    /** Runs the main looper until the value is there (not null, not false). */
    static <T> T await(Supplier<T> value) {
        // Ten-second limit before the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        T v;
        // Null and Boolean.FALSE mean not ready; any other value, including 0 or an empty string,
        // ends the wait and is returned, so callers can use it, such as a started Intent.
        while ((v = value.get()) == null || Boolean.FALSE.equals(v)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Advances the main looper's clock and runs the tasks that fall due, while the sleep
            // gives background threads real time to reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return v;
    }

    /** The main screen with its newest offers loaded. */
    static MainTab startMain() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Waits until the adapter is set and at least one row is laid out, so callers can use
        // getChildAt(0).
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return main;
    }

    /** Row i of a list, as the adapter binds it. */
    static View row(RecyclerView list, int i) {
        // Binds a fresh holder rather than reading laid-out children, so any position works
        // regardless of scrolling or layout; the returned view is not attached to the list.
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The catalog of the main list's offer i (AppSettings.offers, filled by startMain). */
    static CatalogActivity catalog(int i) {
        // AppSettings.offers is the list startMain's newest tab filled; i counts offers only, not
        // ad rows.
        return start(CatalogActivity.class, new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class)
                .putExtra("selected_offer", AppSettings.offers.get(i)));
    }

    /** An app on the device that answers the intent. */
    static void install(String packageName, Intent intent) {
        // Registers a resolver entry so that package-manager queries for this intent return the
        // package, with an activity named packageName plus ".Main".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static String text(View v) {
        // Throws ClassCastException for views that are not TextViews.
        return ((TextView) v).getText().toString();
    }
}
