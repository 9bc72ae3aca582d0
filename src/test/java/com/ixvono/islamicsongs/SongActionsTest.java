/*
 * Drives the song list's action popup under Robolectric and checks what each action leads to:
 * streaming or playing a downloaded file through the playback service, the playing bar's
 * visibility, title and play/pause icon, download requests, and setting ringtone, alarm,
 * notification and contact sounds. Each test starts from the DataActivity that launch() opens,
 * with media info registered for one song's link so the shadow player can prepare it. The popup
 * and tap helpers open the popup for a row of a pager page's list and press an item; tap also
 * idles the main looper so posted callbacks run before the asserts. Tests set up a mounted card, a
 * downloaded file or a missing network through AppHost before tapping.
 */
package com.ixvono.islamicsongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import services.AudioPlaybackService;
import utilities.DialogActionsHandler;
import utilities.Song;

@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {
    Context context = RuntimeEnvironment.getApplication();
    ActivityController<DataActivity> controller;
    DataActivity activity;

    @Before
    public void launch() {
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, which the
        // completion check in the first test relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.NAGAMAT_2.songLink), new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = AppHost.launchData();
        activity = controller.get();
    }

    /** Taps the row of the list on the pager's page, then the popup's item. */
    ViewGroup popup(int page, int listId, int row) {
        ListView list = AppHost.page(activity, page, listId);
        // The row index serves as both the position and the id of the click.
        list.performItemClick(list.getChildAt(row), row, row);
        // The click's popup is the application's latest popup window, and its content view has one
        // child per action, in the order of R.array.song_actions.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    void tap(int action) {
        // Row 0 of page 3's song list is NAGAMAT_2, as the download test's request link shows, so
        // every tap acts on that song.
        popup(3, R.id.list_songs, 0).getChildAt(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    View bar() {
        return activity.findViewById(R.id.layout_song_playing);
    }

    String barText() {
        return ((TextView) bar().findViewById(R.id.tv_song_name_songer)).getText().toString();
    }

    int playPauseIcon() {
        // The background keeps the drawable resource it was created from, so the id tells which
        // icon is shown.
        return shadowOf(activity.findViewById(R.id.b_play_pause_song).getBackground()).getCreatedFromResId();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listenStreamsTheSongAndThePlayingBarFollowsThePlayer() {
        ViewGroup items = popup(3, R.id.list_songs, 0);
        String[] actions = context.getResources().getStringArray(R.array.song_actions);
        assertEquals(6, items.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(actions[i], ((TextView) items.getChildAt(i)).getText().toString());
        }
        items.getChildAt(0).performClick();
        // The toast is checked before idling, so it has to appear during the click itself.
        assertEquals(context.getString(R.string.prepare_song), toast());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals("طلع البدر - ماهر", barText());
        assertEquals(R.drawable.ic_pause1, playPauseIcon());

        View playPause = activity.findViewById(R.id.b_play_pause_song);
        playPause.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_play1, playPauseIcon());
        playPause.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_pause1, playPauseIcon());

        // Running 1100 ms of looper time passes the registered 1000 ms duration, so the player
        // completes: the icon goes back to play while the bar stays visible.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(R.drawable.ic_play1, playPauseIcon());
        assertEquals(View.VISIBLE, bar().getVisibility());

        // Stopping hides the bar at once, with no idle needed.
        activity.findViewById(R.id.b_stop_song).performClick();
        assertEquals(View.GONE, bar().getVisibility());
    }

    @Test
    public void listenFromFavouritesPlaysTheDownloadedFile() throws Exception {
        File file = AppHost.downloaded(AppHost.NAGAMAT_1);
        // The app plays the file through Uri.parse of its path, so the media info is keyed on that
        // same source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Row 1 (NAGAMAT_1) is added to favourites, which makes it row 0 of page 1's favourites
        // list.
        AppHost.page(activity, 3, R.id.list_songs).getChildAt(1).findViewById(R.id.b_add_favourite).performClick();
        ViewGroup items = popup(1, R.id.list_favourites, 0);
        items.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals("نغمة الفجر - مشاري", barText());
    }

    @Test
    public void playbackGoesOnThroughARotationAndStopsWhenTheActivityCloses() {
        tap(0);
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // No stop is recorded across the recreate, so the service outlives the configuration
        // change; only destroying the activity stops it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertTrue(activity.playbackService.isSongPlaying());
        assertEquals("طلع البدر - ماهر", barText());

        controller.pause().stop().destroy();
        assertEquals(AudioPlaybackService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aNewSongReleasesThePlayerItReplacesAndAnUnplayableFileOnlyToasts() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order: 0 is the first stream, 1 the second stream, 2
        // the downloaded file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.NAGAMAT_1.songLink), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // The second stream is chosen while the first is still preparing.
        popup(3, R.id.list_songs, 0).getChildAt(0).performClick();
        // Nothing is idled between the two clicks, so the first player has not finished preparing
        // when it is replaced.
        popup(3, R.id.list_songs, 1).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // END is the shadow state after release(), so the replaced player was released, not just
        // stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        assertEquals("نغمة الفجر - مشاري", barText());

        // A downloaded song chosen while the stream is paused.
        activity.findViewById(R.id.b_play_pause_song).performClick();
        File file = AppHost.downloaded(AppHost.NAGAMAT_2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The stream was paused just before, so this checks that a paused player is released as
        // well.
        tap(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertTrue(players.get(2).isPlaying());

        // A damaged download cannot be prepared.
        file = AppHost.downloaded(AppHost.NAGAMAT_1);
        // Setting this file as the data source now throws the IOException, which the app has to
        // turn into a toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(file.getPath())), new IOException("damaged"));
        popup(3, R.id.list_songs, 1).getChildAt(0).performClick();
        assertEquals(context.getString(R.string.cannot_play_song), toast());
        assertFalse(activity.playbackService.isSongPlaying());
    }

    @Test
    public void theBarIsSyncedWhenTheActivityBinds() {
        // The service is bound and given a song before any activity exists, so the bar can only
        // learn of it from the service once the new activity binds.
        AudioPlaybackService service = AppHost.bindPlaybackService();
        service.setData(AppHost.NAGAMAT_2.songName, AppHost.NAGAMAT_2.songSonger, AppHost.NAGAMAT_2.songLink);
        ShadowLooper.idleMainLooper();
        activity = org.robolectric.Robolectric.buildActivity(DataActivity.class).setup().get();
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals(R.drawable.ic_pause1, playPauseIcon());
        assertEquals("طلع البدر - ماهر", barText());
    }

    @Test
    public void downloadRequestsTheSongIntoIslamicRingtones() throws Exception {
        // With no card mounted, the download is refused with a toast.
        tap(1);
        assertEquals(context.getString(R.string.sdcard_protected), toast());

        AppHost.mountCard();
        tap(1);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(AppHost.NAGAMAT_2.songLink, shadowOf(request).getUri().toString());
        // The request saves into Music/Islamic_Ringtones under the song's name with .mp3 added.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Music/Islamic_Ringtones/طلع البدر.mp3"));

        // Once the file exists, a further tap only toasts and adds no request.
        AppHost.downloaded(AppHost.NAGAMAT_2);
        tap(1);
        assertEquals(context.getString(R.string.song_already_exist), toast());

        // With no active network the tap is refused, and the count stays at the single earlier
        // request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(1);
        assertEquals(context.getString(R.string.no_internet_connection), toast());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void ringtoneAlarmAndNotificationSoundsNeedTheDownloadedSong() throws Exception {
        AppHost.mountCard();
        // The card is mounted but nothing is downloaded yet, so setting a sound is refused.
        tap(2);
        assertEquals(context.getString(R.string.download_song_first), toast());

        // The card's path is no device's: MediaStore only records what the app writes.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);

        File file = AppHost.downloaded(AppHost.NAGAMAT_2);
        // Each case pairs a popup item with the type it must set: item 2 ringtone, item 4 alarm,
        // item 5 notification.
        int[][] cases = {{2, RingtoneManager.TYPE_RINGTONE}, {4, RingtoneManager.TYPE_ALARM}, {5, RingtoneManager.TYPE_NOTIFICATION}};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION};
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        for (int i = 0; i < cases.length; i++) {
            // Clearing toasts makes sure the success toast awaited below comes from this tap and
            // not an earlier one.
            ShadowToast.reset();
            tap(cases[i][0]);
            // The sound is set off the main thread, so the test polls for the success toast,
            // idling the looper, for up to 10 seconds.
            SongServerRule.idleUntil(() -> context.getString(R.string.set_ringtone_successfully).equals(toast()));
            // Each tap adds one insert, so insert i belongs to case i.
            ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(i);
            assertEquals(file.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
            for (String flag : flags) {
                // Only the matching flag is true: for the alarm case (i = 1) IS_ALARM is true
                // while IS_RINGTONE and IS_NOTIFICATION are false.
                assertEquals(flag.equals(flags[i]), insert.getContentValues().getAsBoolean(flag));
            }
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(context, cases[i][1]));
        }
    }

    @Test
    public void contactRingtoneSetsThePickedContactsRingtone() throws Exception {
        File file = AppHost.downloaded(AppHost.NAGAMAT_2);
        tap(3);
        // The contact action starts an ACTION_GET_CONTENT pick, and the ringtone is only set when
        // its result comes back.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals(context.getString(R.string.set_ringtone_successfully), toast());
        ShadowContentResolver.UpdateStatement update = shadowOf(context.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        // The picked uri gets the file's path as its custom ringtone.
        assertEquals(file.getPath(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));

        tap(3);
        // A cancelled pick carries no data and ends in a failure toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.cannot_set_ringtone), toast());
    }

    @Test
    public void dialogActionsHandlerListensAndDownloads() throws Exception {
        Song song = AppHost.NAGAMAT_2;
        // The dialog offers the same actions by position: 0 listens and 1 downloads.
        AlertDialog dialog = DialogActionsHandler.dialogActions(activity, song);
        dialog.show();
        dialog.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Choosing an item dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, bar().getVisibility());

        AppHost.mountCard();
        dialog = DialogActionsHandler.dialogActions(activity, song);
        dialog.show();
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(1, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
