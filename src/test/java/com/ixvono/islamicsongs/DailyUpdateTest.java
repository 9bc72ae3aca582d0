/*
 * Drives the daily update end to end. A first launch fills the database from the song server rule,
 * and the categories' last-update dates can be pushed into the past. The server's songs file can
 * also be extended. The pending alarm is then fired so that GetNewSongsService runs as the system
 * would start it. Each test waits through SongServerRule.idleUntil until the service stops itself,
 * then checks stored counts, category dates, notifications, the wake lock and whether
 * ConnectionStatusReceiver is enabled. The start intent is kept in a field so a test can call
 * onStartCommand with it again.
 */
package com.ixvono.islamicsongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import databases.CategoriesDatabase;
import databases.SongsDatabase;

import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import recivers.AlarmReceiver;
import recivers.ConnectionStatusReceiver;
import services.GetNewSongsService;
import utilities.Category;
import utilities.UtilitiesMethods;

@RunWith(RobolectricTestRunner.class)
public class DailyUpdateTest {
    @Rule
    public SongServerRule songServer = new SongServerRule();

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The enabled state of this receiver shows whether the service is waiting for the network to
     * return.
     */
    ComponentName connectionReceiver = new ComponentName(app, ConnectionStatusReceiver.class);

    /** A finished first launch, as the app stores it from the stand-in. */
    void firstLaunch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity finishes once the songs are stored and DataActivity is started, so
        // isFinishing marks the end of the first launch.
        SongServerRule.idleUntil(() -> main.isFinishing());
    }

    /** A finished first launch, dated before today. */
    void firstLaunchedBeforeToday() throws Exception {
        firstLaunch();
        CategoriesDatabase categories = new CategoriesDatabase(app);
        for (Category category : categories.getNotUpdatedCategories("")) {
            // Each category gets a last-update date in the past, so the service treats every one
            // of them as due.
            categories.updateCategoryLastUpdate(category, "01-01-2000");
        }
    }

    /** Fires the alarm that the app set, then runs the service it starts, as the system does. */
    GetNewSongsService fireAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm scheduled. Sending its PendingIntent delivers
        // the broadcast to AlarmReceiver as the system would when the alarm goes off.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        return runStartedService();
    }

    Intent start;

    GetNewSongsService runStartedService() throws Exception {
        // The test waits for a recorded service start, since it may not be recorded yet when send
        // returns.
        SongServerRule.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        start = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service by itself. Building it with the recorded
        // intent and calling create and startCommand runs the lifecycle the system would.
        return Robolectric.buildService(GetNewSongsService.class, start).create().startCommand(0, 1).get();
    }

    void addSongs(String... categories) throws Exception {
        String songs = new String(Files.readAllBytes(songServer.songsFile), "UTF-8").trim();
        // Drops the array's closing bracket so new objects can be appended; the trimmed file must
        // end in ']'.
        StringBuilder added = new StringBuilder(songs.substring(0, songs.length() - 1));
        for (String category : categories) {
            // Each category argument adds one song, so passing nagamat twice adds two.
            added.append(",{\"song_name\":\"جديد\",\"song_songer\":\"س\",\"link\":\"http://media.example/n.mp3\",\"song_number\":9,\"category\":\"")
                    .append(category).append("\"}");
        }
        Files.write(songServer.songsFile, added.append("]").toString().getBytes("UTF-8"));
    }

    int stored(String category) {
        List<utilities.Song> songs = new SongsDatabase(app).getSongsByCategory(category);
        // A null list from the database counts as zero stored songs.
        return songs == null ? 0 : songs.size();
    }

    boolean wakeLockHeld() {
        // Reads the most recent wake lock created, which the tests expect to be held while the
        // service works and released once it stops.
        return ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    @Test
    public void alarmFetchesTheSongsPastEachStoredCountAndNotifies() throws Exception {
        firstLaunchedBeforeToday();
        // Two new nagamat songs and one new do3aa song are added on top of the three of each from
        // the first launch. So 3+2=5 and 3+1=4 are expected below, and the notification counts 3.
        addSongs("nagamat", "nagamat", "do3aa");
        final GetNewSongsService service = fireAlarm();
        // The lock is already held right after the start command, before the download ends.
        assertTrue(wakeLockHeld());
        SongServerRule.idleUntil(() -> shadowOf(service).isStoppedBySelf());

        assertEquals(5, stored("nagamat"));
        assertEquals(4, stored("do3aa"));
        CategoriesDatabase categories = new CategoriesDatabase(app);
        // No category keeps a date older than today after the run.
        assertEquals(0, categories.getNotUpdatedCategories(UtilitiesMethods.getDate()).size());
        List<Category> all = categories.getNotUpdatedCategories("");
        // The test expects nagamat first and do3aa second, each with songsCount equal to its
        // stored total.
        assertEquals(5, all.get(0).songsCount);
        assertEquals(4, all.get(1).songsCount);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("لديك 3 أصوات جديدة", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(DataActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The receiver is disabled again after a successful run, so a later network change does
        // not start the service.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(connectionReceiver));
        assertFalse(wakeLockHeld());
    }

    @Test
    public void categoriesWithoutNewSongsOnlyGetTodaysDate() throws Exception {
        firstLaunchedBeforeToday();
        // Nothing new is on the server: counts stay at 3, dates still move to today, and no
        // notification is posted.
        final GetNewSongsService service = fireAlarm();
        SongServerRule.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(3, stored("nagamat"));
        assertEquals(0, new CategoriesDatabase(app).getNotUpdatedCategories(UtilitiesMethods.getDate()).size());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void categoriesUpdatedTodayStopAtOnceWithoutARequest() throws Exception {
        // firstLaunch alone leaves the categories dated today, so the service finds nothing due
        // and the added song is never fetched.
        firstLaunch();
        addSongs("nagamat");
        GetNewSongsService service = fireAlarm();
        // This is checked without waiting, because the stop already happened inside the start
        // command.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(wakeLockHeld());
        assertEquals(3, stored("nagamat"));
        // A restart after the process is killed gets this start intent back, not null.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 2));
    }

    @Test
    public void anUnfinishedFirstLaunchDownloadsAllSongs() throws Exception {
        // first_time was never cleared here, and the test expects the service to download both
        // categories in full and mark the first launch done.
        new AlarmReceiver().onReceive(app, new Intent());
        final GetNewSongsService service = runStartedService();
        SongServerRule.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(3, stored("nagamat"));
        assertEquals(3, stored("do3aa"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_time", true));
        assertFalse(wakeLockHeld());
    }

    @Test
    public void offlineEnablesTheConnectionReceiverWhichStartsTheServiceOnceOnline() throws Exception {
        firstLaunchedBeforeToday();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the service stops at once and enables ConnectionStatusReceiver
        // instead of making a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(shadowOf(fireAlarm()).isStoppedBySelf());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(connectionReceiver));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network restored, the connectivity broadcast lets the enabled receiver start
        // the service, which runs the normal update and disables the receiver again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final GetNewSongsService service = runStartedService();
        SongServerRule.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(0, new CategoriesDatabase(app).getNotUpdatedCategories(UtilitiesMethods.getDate()).size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(connectionReceiver));
    }

    @Test
    public void aServerErrorOrAReplyWithoutTheCategoryStopsAndStoresNothing() throws Exception {
        firstLaunchedBeforeToday();
        addSongs("nagamat");
        byte[] songs = Files.readAllBytes(songServer.songsFile);
        // A missing songs file is what the tests use to get a failed server reply.
        Files.delete(songServer.songsFile);
        final GetNewSongsService failed = fireAlarm();
        SongServerRule.idleUntil(() -> shadowOf(failed).isStoppedBySelf());
        assertFalse(wakeLockHeld());
        // The added nagamat song is not stored; the count stays at 3.
        assertEquals(3, stored("nagamat"));

        // Only do3aa songs: the nagamat reply lacks its category.
        Files.write(songServer.songsFile, new String(songs, "UTF-8").replace("\"nagamat\"", "\"do3aa\"").getBytes("UTF-8"));
        final GetNewSongsService noCategory = fireAlarm();
        SongServerRule.idleUntil(() -> shadowOf(noCategory).isStoppedBySelf());
        assertFalse(wakeLockHeld());
        assertEquals(3, stored("nagamat"));
    }

    @Test
    public void bootSetsTheDailyAlarmAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver run before the alarm is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm repeats once a day and targets AlarmReceiver.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
