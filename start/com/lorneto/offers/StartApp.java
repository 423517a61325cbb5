package com.lorneto.offers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import offersserver.OffersServer;

/**
 * Starts the app in its host, Robolectric, against the offers server stand-in: launches the
 * launcher activity as the system would, lets it open the main screen, prints what that screen
 * shows and saves a picture of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The constructor reads the data folder at once, so a missing settings.txt or a bad line
        // fails the test before any activity starts.
        OffersServer server = new OffersServer(OffersServer.PORT, new File("stubs/offers-server"));
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Resolving the launcher from the manifest means the splash activity's class is never
            // named here.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Intent next = null;
            // Up to 500 rounds of 20 ms, about ten seconds, stopping as soon as the splash screen
            // has started an activity.
            for (int i = 0; i < 500 && next == null; i++) {
                run(20);
                next = shadowOf(splash).getNextStartedActivity();
            }
            MainTab main = Robolectric.buildActivity(MainTab.class, next).setup().get();
            RecyclerView list = main.findViewById(R.id.recyclerView);
            // Same ten-second cap while waiting for the adapter; the two seconds after it let
            // later requests and posted callbacks finish before anything is read.
            for (int i = 0; i < 500 && list.getAdapter() == null; i++) run(20);
            run(2000);

            for (int id : new int[] {R.id.txt_tab_newest, R.id.txt_tab_long, R.id.txt_tab_stores}) {
                TextView tab = main.findViewById(id);
                System.out.println("tab: " + tab.getText() + (tab.isSelected() ? " (shown)" : ""));
            }
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Rows are created and bound by hand through the adapter, not read from the
                // laid-out list, so every item is printed, even ones off screen.
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                // A row with no txt_title1 is printed as (ad), and its date and views fields are
                // never looked up.
                TextView title = row.itemView.findViewById(R.id.txt_title1);
                System.out.println("row " + i + ": " + (title == null ? "(ad)" : title.getText() + " | "
                        + ((TextView) row.itemView.findViewById(R.id.txt_mv_date)).getText() + " | "
                        + ((TextView) row.itemView.findViewById(R.id.txt_views)).getText()));
            }
            View root = main.getWindow().getDecorView();
            // Sized to the decor view as laid out under the w360dp-h640dp qualifier; NATIVE
            // graphics mode is what makes draw produce real pixels.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // Relative to the working directory; the target folder must already exist or
            // FileOutputStream throws.
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper and the network run for a while. */
    private static void run(long millis) throws InterruptedException {
        // millis is rounded up to a step of 20: run(30) takes two steps and run(0) none. Each step
        // advances the looper's clock by 20 ms and runs what came due, then sleeps so server
        // threads can reply.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
