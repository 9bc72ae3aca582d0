/*
 * Covers the launch screen. A first launch downloads and stores both categories, schedules the
 * update alarm and opens DataActivity. A failed download or a missing network shows the problem
 * layout, whose try-again button retries. A later launch skips straight to DataActivity. The
 * SongServerRule songs file is deleted or rewritten between attempts to steer the reply, and
 * isFinishing marks a successful launch.
 */
package com.ixvono.islamicsongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import databases.CategoriesDatabase;
import databases.SongsDatabase;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import recivers.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public SongServerRule songServer = new SongServerRule();

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchStoresBothCategoriesSetsAlarmAndOpensData() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The download ends some time after setup returns, so the test polls until the activity
        // finishes.
        SongServerRule.idleUntil(() -> activity.isFinishing());

        SongsDatabase songs = new SongsDatabase(context);
        assertEquals(3, songs.getSongsByCategory("do3aa").size());
        assertEquals("دعاء ختم القرآن", songs.getSongsByCategory("do3aa").get(0).songName);
        assertEquals(3, songs.getSongsByCategory("nagamat").size());
        // One category record is expected per category in the reply.
        assertEquals(2, new CategoriesDatabase(context).getNotUpdatedCategories("").size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_time", true));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // An elapsed-realtime wakeup alarm fires even while the device sleeps.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(DataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorShowsErrorAndTryAgainRetries() throws Exception {
        Files.delete(songServer.songsFile);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View problem = activity.findViewById(R.id.load_problem_layout);
        SongServerRule.idleUntil(() -> problem.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.get_data_error), ((TextView) activity.findViewById(R.id.tv_error_message)).getText().toString());
        // first_time stays true after a failure, so the next launch downloads again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_time", true));

        // A reply that lacks the nagamat category shows the same error.
        byte[] songs = Files.readAllBytes(java.nio.file.Paths.get("stubs/songs.json"));
        Files.write(songServer.songsFile, new String(songs, "UTF-8").replace("\"nagamat\"", "\"do3aa\"").getBytes("UTF-8"));
        activity.findViewById(R.id.b_try_again).performClick();
        // The problem layout hides as soon as try again is clicked, before the new request ends.
        assertEquals(View.INVISIBLE, problem.getVisibility());
        SongServerRule.idleUntil(() -> problem.getVisibility() == View.VISIBLE);
        // After the second failure the progress view is hidden as well.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.download_progress).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_time", true));

        Files.write(songServer.songsFile, songs);
        activity.findViewById(R.id.b_try_again).performClick();
        assertEquals(View.INVISIBLE, problem.getVisibility());
        // The original file is back, so this attempt succeeds and the activity finishes.
        SongServerRule.idleUntil(() -> activity.isFinishing());
        assertEquals(3, new SongsDatabase(context).getSongsByCategory("nagamat").size());
    }

    @Test
    public void offlineShowsProblemLayoutAndTryAgainDownloadsOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked right after setup with no waiting: without a network the problem shows during
        // setup itself.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load_problem_layout).getVisibility());
        assertEquals(context.getString(R.string.no_internet_connection), ((TextView) activity.findViewById(R.id.tv_error_message)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.b_try_again).performClick();
        SongServerRule.idleUntil(() -> activity.isFinishing());
        assertEquals(3, new SongsDatabase(context).getSongsByCategory("do3aa").size());
    }

    @Test
    public void laterLaunchForwardsToDataAtOnce() {
        // The write uses commit so the flag is stored before the activity is built; the activity
        // then finishes during setup without downloading.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_time", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), next.getComponent().getClassName());
    }
}
