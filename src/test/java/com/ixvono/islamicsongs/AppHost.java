/*
 * Prepares what DataActivity needs before it is created and reads its screen afterwards. Songs and
 * the finished-first-launch flag are written straight into the database and preferences. The
 * playback service's binder is registered with Robolectric, and external storage is pointed at a
 * temporary folder. launchData runs storeSongs and bindPlaybackService before setup, so both are
 * in place when the activity is built. page and downloaded then serve tests working on the running
 * activity.
 */
package com.ixvono.islamicsongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import databases.SongsDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import services.AudioPlaybackService;
import utilities.Song;

/** The host's part for DataActivity: the device's playback binding, storage and stored songs. */
final class AppHost {
    /**
     * Tests compare against these names: the favourites map is checked by song name, and
     * downloaded builds the file name from songName.
     */
    static final Song NAGAMAT_1 = new Song("نغمة الفجر", "مشاري", "http://media.example/s/n1.mp3", 1, "nagamat");
    static final Song NAGAMAT_2 = new Song("طلع البدر", "ماهر", "http://media.example/s/n2.mp3", 2, "nagamat");
    static final Song DO3AA_1 = new Song("دعاء الصباح", "أحمد", "http://media.example/s/d1.mp3", 1, "do3aa");

    /** Hands bindService the real AudioPlaybackService's binder, as the device does. */
    static AudioPlaybackService bindPlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        AudioPlaybackService service = Robolectric.setupService(AudioPlaybackService.class);
        // Robolectric hands this binder to bindService calls naming that component, so the
        // activity connects to an already created service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlaybackService.class), service.onBind(new Intent()));
        return service;
    }

    /** Stores the songs as a finished first launch leaves them. */
    static void storeSongs() {
        Map<String, List<Song>> songs = new LinkedHashMap<>();
        songs.put("nagamat", Arrays.asList(NAGAMAT_1, NAGAMAT_2));
        songs.put("do3aa", Arrays.asList(DO3AA_1));
        new SongsDatabase(RuntimeEnvironment.getApplication()).addSongsWithCategories(songs);
        // The write uses commit, not apply, so the flag is stored before the activity is built. A
        // false first_time is what makes MainActivity forward straight to DataActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_time", false).commit();
    }

    static ActivityController<DataActivity> launchData() {
        storeSongs();
        bindPlaybackService();
        return Robolectric.buildActivity(DataActivity.class).setup();
    }

    /** The list on the pager's page, after showing that page. */
    static ListView page(DataActivity activity, int position, int listId) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Passing false switches without a smooth scroll, so the page for that position is in
        // place before the fragment lookup below.
        pager.setCurrentItem(position, false);
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        ListView list = (ListView) page.findViewById(listId);
        // Measuring and laying out the list at a fixed 480 by 800 makes it create its visible
        // rows, which tests then read with getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Mounts the card, whose public folders lie in it as on a device. */
    static void mountCard() throws Exception {
        // Each call makes a new temporary folder, so files from an earlier test do not carry over.
        Path card = Files.createTempDirectory("card");
        ShadowEnvironment.setExternalStorageDirectory(card);
        // The public directory is the same folder, so the Music directory resolves inside the
        // card.
        ShadowEnvironment.setExternalStoragePublicDirectory(card);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).mkdirs();
    }

    /** A mounted card on which the song has been downloaded. */
    static File downloaded(Song song) throws Exception {
        mountCard();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Islamic_Ringtones/" + song.songName + ".mp3");
        file.getParentFile().mkdirs();
        // The file is created empty; only its presence at this path is set up.
        file.createNewFile();
        return file;
    }
}
