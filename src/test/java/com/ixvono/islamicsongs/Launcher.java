/*
 * Unlike the tests, it starts SongServer on stubs/songs.json as a proxy instead of using
 * SongServerRule. MainActivity's next intent is passed to DataActivity, so the data screen starts
 * as it would after a first launch. The printed screen lists the tab titles with the current one
 * in brackets, then each row of that tab's song list as a number and a name.
 */
package com.ixvono.islamicsongs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import songserver.SongServer;

/**
 * The start (README): the host's part only. Runs the song server stand-in, launches MainActivity
 * under Robolectric, follows it to DataActivity and prints what the screen shows. Not part of the
 * test run; `mvn test -Dtest=Launcher` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        SongServer server = new SongServer(Paths.get("stubs/songs.json"));
        server.useAsProxy();
        AppHost.bindPlaybackService();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity finishes once its download is stored and the next activity is started.
        SongServerRule.idleUntil(() -> main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        DataActivity data = Robolectric.buildActivity(DataActivity.class, next).setup().get();

        TabLayout tabs = (TabLayout) data.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) data.findViewById(R.id.pager);
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(i == pager.getCurrentItem() ? "  [" : "  ").append(tabs.getTabAt(i).getText())
                    .append(i == pager.getCurrentItem() ? "]" : "");
        }
        ListView songs = AppHost.page(data, pager.getCurrentItem(), R.id.list_songs);
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            // Rows are built through the adapter for every position rather than read from the
            // laid-out list, so songs below the list's 800-pixel height are printed too.
            View row = songs.getAdapter().getView(i, null, songs);
            screen.append("\n  ").append(((TextView) row.findViewById(R.id.b_song_number)).getText())
                    .append(". ").append(((TextView) row.findViewById(R.id.tv_song_name_songer)).getText());
        }
        System.out.println(screen);
        server.stop();
    }
}
