/*
 * Holds the constants shared across the app: server endpoints, alarm timing, preference and intent
 * keys, and the ordered category list that drives the download.
 */
package constants;

import android.os.SystemClock;

public interface AppConstants {

   final class SongsCategories {
      public static final String DO3AA = "do3aa";
      public static final String NAGAMAT = "nagamat";
   }

   String ALL_SONGS_LINK = "http://media.example/islamicsongs/getallsongs.php";
   /**
    * Filled in with a category name for %s and an integer index for %d.
    */
   String UPDATE_CATEGORY_SONGS_LINK = "http://media.example/islamicsongs/getnewsongs.php?category=%s&index=%d";

   /**
    * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
    */
   long REPEAT_1_DAY = 24 * 60 * 60 * 1000;
   /**
    * Evaluated once, when the interface is initialized, as the time since boot at that moment plus
    * one day.
    */
   long ALARM_TRIGGER_MILLIS = SystemClock.elapsedRealtime() + REPEAT_1_DAY;

   /**
    * This order sets the order in which categories are parsed and saved.
    */
   String[] categories = {SongsCategories.NAGAMAT, SongsCategories.DO3AA};

   String SONGS_FILE_NAME = "Islamic_Ringtones";
   String OPEN_APP_FIRST_TIME = "first_time";
   String OPERATION_TYPE = "operation_type";
   String ACTION_SONG_PLAY_PAUSE = "action_song_play_pause";
   String ACTION_SONG_FAVOURITE_STATE_CHANGED = "action_favourite_state_changed";
}
