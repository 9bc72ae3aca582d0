/*
 * Exercises DataActivity on songs stored by AppHost.launchData. It covers the tab titles and the
 * opening page, the song rows, the favourite heart and how the favourites page follows it, the
 * apps list's store links, and the ad launch counter. Pages are reached through AppHost.page,
 * which shows a page and lays out its list. Rows are looked up again after each click or page
 * switch rather than kept.
 */
package com.ixvono.islamicsongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import databases.SongsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {

    static int background(View view) {
        // Robolectric records the resource a drawable was created from. Comparing that id tells
        // the favourite and not-favourite hearts apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsOpenOnNagamatWithNumberedRows() {
        DataActivity activity = AppHost.launchData().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"تطبيقاتنا", "المفضلة", "أدعية", "نغمات"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        // The pager opens on the last tab, position 3.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        ListView nagamat = AppHost.page(activity, 3, R.id.list_songs);
        View row = nagamat.getChildAt(0);
        assertEquals("1", ((TextView) row.findViewById(R.id.b_song_number)).getText().toString());
        TextView name = (TextView) row.findViewById(R.id.tv_song_name_songer);
        assertEquals("طلع البدر - ماهر", name.getText().toString());
        // Only checks that the name uses some typeface other than the default.
        assertNotEquals(Typeface.DEFAULT, name.getTypeface());
        assertEquals(R.drawable.ic_not_favourite, background(row.findViewById(R.id.b_add_favourite)));
        ListView do3aa = AppHost.page(activity, 2, R.id.list_songs);
        // do3aa holds the single stored song DO3AA_1.
        assertEquals(1, do3aa.getAdapter().getCount());
    }

    @Test
    public void heartTogglesFavouriteAndTheFavouritesTabFollows() {
        DataActivity activity = AppHost.launchData().get();
        ListView favourites = AppHost.page(activity, 1, R.id.list_favourites);
        TextView noFavourites = (TextView) activity.findViewById(R.id.tv_no_favourite_songs);
        assertEquals(View.VISIBLE, noFavourites.getVisibility());

        // Toggled on a page the favourites page is not beside, then back to favourites.
        View heart = AppHost.page(activity, 3, R.id.list_songs).getChildAt(0).findViewById(R.id.b_add_favourite);
        heart.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.added_to_favourite), ShadowToast.getTextOfLatestToast());
        // The row is fetched again after the click, as the list may rebuild its rows when a
        // favourite changes.
        heart = AppHost.page(activity, 3, R.id.list_songs).getChildAt(0).findViewById(R.id.b_add_favourite);
        assertEquals(R.drawable.ic_favourite, background(heart));
        assertTrue(new SongsDatabase(activity).getFavouriteSongs().containsKey("طلع البدر"));
        favourites = AppHost.page(activity, 1, R.id.list_favourites);
        assertEquals(1, favourites.getAdapter().getCount());
        // The empty message is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_no_favourite_songs).getVisibility());

        // Toggled on the page beside favourites: the broadcast updates it at once.
        heart = AppHost.page(activity, 2, R.id.list_songs).getChildAt(0).findViewById(R.id.b_add_favourite);
        heart.performClick();
        // The broadcast is delivered on the main looper, so the looper is idled before the count
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, favourites.getAdapter().getCount());
        // A second click on the same heart removes the do3aa favourite, leaving the nagamat one,
        // which the clicks on page 3 then remove.
        heart.performClick();
        heart = AppHost.page(activity, 3, R.id.list_songs).getChildAt(0).findViewById(R.id.b_add_favourite);
        heart.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.removed_from_favourite), ShadowToast.getTextOfLatestToast());
        heart = AppHost.page(activity, 3, R.id.list_songs).getChildAt(0).findViewById(R.id.b_add_favourite);
        assertEquals(R.drawable.ic_not_favourite, background(heart));
        favourites = AppHost.page(activity, 1, R.id.list_favourites);
        assertEquals(0, favourites.getAdapter().getCount());
        noFavourites = (TextView) activity.findViewById(R.id.tv_no_favourite_songs);
        assertEquals(View.VISIBLE, noFavourites.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_songs_in_favourite), noFavourites.getText().toString());
    }

    @Test
    public void ourAppsRowOpensItsStorePageOrToastsWithoutStore() {
        DataActivity activity = AppHost.launchData().get();
        ListView apps = AppHost.page(activity, 0, R.id.list_apps);
        // Thirteen app rows are expected. Row 2 opens its market link, and row 0 is used for the
        // failure case.
        assertEquals(13, apps.getAdapter().getCount());
        View row = apps.getChildAt(0);
        assertEquals("اسم حبيبتك", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(R.drawable.app_esm_habibtak, shadowOf(((ImageView) row.findViewById(R.id.iv_app_image)).getDrawable()).getCreatedFromResId());

        apps.performItemClick(apps.getChildAt(2), 2, 2);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixvono.secretnotes", store.getDataString());

        // checkActivities(true) makes startActivity fail when no activity can handle the intent,
        // as on a device without a store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        assertEquals("تعذر فتح التطبيق.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerLoadsAndEveryThirdLaunchShowsTheInterstitial() {
        DataActivity activity = AppHost.launchData().get();
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("open_app_number", 0));

        // With the counter at 3, the next launch shows the interstitial, and the counter is
        // expected back at 1 afterwards.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("open_app_number", 3).commit();
        AppHost.launchData();
        ShadowLooper.idleMainLooper();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("open_app_number", 0));
    }
}
