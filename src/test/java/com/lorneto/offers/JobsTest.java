package com.lorneto.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorneto.offers.network.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JobsTest extends OffersHost {
    @Test
    public void splashLoadsSettingsAndOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenListsTheNewestOffers() {
        MainTab main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        TextView title = row(list, 0).findViewById(R.id.txt_title1);
        assertEquals("عروض نهاية العام", title.getText().toString());
        list.getChildAt(0).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), i.getComponent().getClassName());
    }
}
