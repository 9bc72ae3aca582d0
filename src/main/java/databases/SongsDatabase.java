/*
 * Keeps an SQLite table of every downloaded song, one row each, with its name, singer, link,
 * number, category and two 0/1 flags for favourite and downloaded. Bulk inserts run in a
 * transaction on this database. They also write or update the matching category row through
 * CategoriesDatabase, and they commit only when that write succeeds. Reads return the songs of one
 * category ordered by number, or all favourites keyed by name. Favourites are switched on and off
 * by song name and category. The stored Context opens CategoriesDatabase from the two insert
 * methods.
 */
package databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utilities.Category;
import utilities.Song;
import utilities.UtilitiesMethods;

public class SongsDatabase extends SQLiteOpenHelper {
    final String TAG = getClass().getSimpleName();
    static final String DATABASE_NAME = "songsDB";
    static final String TABLE_NAME = "songs";
    static final int DATABASE_VERSION = 1;
    Context context; //to use it in create updated category

    public SongsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The column order fixes the cursor indices 0 to 6 used to rebuild Song objects in the
        // read methods.
        String CREATE_TABLE = String.format("CREATE TABLE %s (" +
                "%s TEXT NOT NULL," +
                "%s TEXT NOT NULL," +
                "%s TEXT NOT NULL, " +
                "%s INTEGER, " +
                "%s TEXT NOT NULL , " +
                "%s INTEGER, " + //1 in favourite , 0 not in favourite
                "%s INTEGER )", //1 downloaded , 0 not downloaded
                TABLE_NAME,
                TableColumns.COLUMN_SONG_NAME,
                TableColumns.COLUMN_SONG_SONGER,
                TableColumns.COLUMN_SONG_LINK,
                TableColumns.COLUMN_SONG_NUMBER,
                TableColumns.COLUMN_SONG_CATEGORY,
                TableColumns.COLUMN_IS_IN_FAVOURITE,
                TableColumns.COLUMN_IS_DOWNLOADED);

        db.execSQL(CREATE_TABLE);
    }

    /**
     * Left empty, so raising DATABASE_VERSION keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * For each map entry, inserts its songs with both flags at 0, then adds a category row whose
     * count is the list size. Returns false on the first category row that cannot be added, ending
     * the transaction without committing.
     */
    public boolean addSongsWithCategories(Map<String, List<Song>> listSongs) {

        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();

        for (Map.Entry<String, List<Song>> songCategory : listSongs.entrySet()) {
            List<Song> songs = null;
            try {
                songs = songCategory.getValue();
            } catch (ClassCastException e) {
                Log.d(TAG, e.getMessage());
                database.endTransaction();
                return false;
            }

            String categoryName = songCategory.getKey();
            int songsCount = songs.size();
            // Stored as the category's last_update, which CategoriesDatabase later compares as
            // text.
            String lastUpdate = UtilitiesMethods.getDate();

            // One ContentValues object is reused, and clearing it after each insert keeps one
            // song's fields from carrying into the next.
            ContentValues rowValues = new ContentValues();
            for (Song song : songs) {
                rowValues.put(TableColumns.COLUMN_SONG_NAME, song.songName);
                rowValues.put(TableColumns.COLUMN_SONG_SONGER, song.songSonger);
                rowValues.put(TableColumns.COLUMN_SONG_LINK, song.songLink);
                rowValues.put(TableColumns.COLUMN_SONG_NUMBER, song.songNumber);
                rowValues.put(TableColumns.COLUMN_SONG_CATEGORY, song.songCategory);
                // New songs start out neither favourite nor downloaded.
                rowValues.put(TableColumns.COLUMN_IS_IN_FAVOURITE, 0);
                rowValues.put(TableColumns.COLUMN_IS_DOWNLOADED, 0);

                database.insert(TABLE_NAME, null, rowValues);
                rowValues.clear();
            }

            CategoriesDatabase categoriesDatabase = new CategoriesDatabase(context);
            boolean rowInserted = categoriesDatabase.addNewSongsCategory(new Category(categoryName, songsCount, lastUpdate));

            if (!rowInserted) {
                Log.d(TAG, "cannot add category");
                database.endTransaction();
                return false;
            }
        }
        // Only a transaction marked successful commits. Ending it without that mark, as the early
        // returns do, discards every song inserted in this call.
        database.setTransactionSuccessful();
        database.endTransaction();

        return true;
    }


    public List<Song> getSongsByCategory(String categoryName) {
        SQLiteDatabase database = getReadableDatabase();


        // Highest song_number comes first. For example, numbers 1, 5 and 3 come back as 5, 3, 1.
        String sqlQuery = String.format("SELECT * FROM `%s` " +
                        "WHERE `%s`=? " +
                        "ORDER BY `%s` DESC",
                TABLE_NAME,
                TableColumns.COLUMN_SONG_CATEGORY,
                TableColumns.COLUMN_SONG_NUMBER);

        Cursor songsCursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(categoryName)});
        // Stays null when the category has no songs, so callers get null rather than an empty
        // list.
        List<Song> songs = null;
        if (songsCursor.moveToFirst()) {
            songs = new ArrayList<>();

            do {

                Song song = new Song(songsCursor.getString(0),
                        songsCursor.getString(1),
                        songsCursor.getString(2),
                        songsCursor.getInt(3),
                        songsCursor.getString(4),
                        songsCursor.getInt(5),
                        songsCursor.getInt(6));

                songs.add(song);

            } while (songsCursor.moveToNext());
        }
        songsCursor.close();


        return songs;
    }

    public boolean addSongToFavourite(String songName, String songCategory) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TableColumns.COLUMN_IS_IN_FAVOURITE, 1);

        // SQLite's LIKE ignores case for ASCII letters and treats % and _ in the arguments as
        // wildcards, and every row matching both patterns is updated. Returns true when at least
        // one row changed.
        int rowsAffected = database.update(TABLE_NAME, values,
                TableColumns.COLUMN_SONG_NAME + " LIKE ? " +
                        "AND " + TableColumns.COLUMN_SONG_CATEGORY + " LIKE ?",
                new String[]{String.valueOf(songName), String.valueOf(songCategory)});
        return rowsAffected > 0;

    }

    public boolean removeFromFavourite(String songName, String songCategory) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TableColumns.COLUMN_IS_IN_FAVOURITE, 0);

        // Uses the same matching as addSongToFavourite but sets the flag back to 0.
        int rowsAffected = database.update(TABLE_NAME, values,
                TableColumns.COLUMN_SONG_NAME + " LIKE ? " +
                        "AND " + TableColumns.COLUMN_SONG_CATEGORY + " LIKE ?",
                new String[]{String.valueOf(songName), String.valueOf(songCategory)});
        return rowsAffected > 0;
    }


    public LinkedHashMap<String, Song> getFavouriteSongs() {

        SQLiteDatabase database = getReadableDatabase();

        // Selects rows whose favourite flag is 1. No order is requested, so the map follows the
        // order SQLite returns.
        Cursor songsCursor = database.query(TABLE_NAME, null, TableColumns.COLUMN_IS_IN_FAVOURITE + " = 1", null, null, null, null);
        // Stays null, not an empty map, when there are no favourites.
        LinkedHashMap<String, Song> songs = null;
        if (songsCursor.moveToFirst()) {

            songs = new LinkedHashMap<>();

            do {

                Song song = new Song(songsCursor.getString(0),
                        songsCursor.getString(1),
                        songsCursor.getString(2),
                        songsCursor.getInt(3),
                        songsCursor.getString(4),
                        songsCursor.getInt(5),
                        songsCursor.getInt(6));

                // Keyed by song name only, so two favourites with the same name in different
                // categories leave just the one read last.
                songs.put(songsCursor.getString(0),song);
            } while (songsCursor.moveToNext());

        }
        songsCursor.close();

        return songs;
    }


    /**
     * Appends newly fetched songs to an existing category and updates that category's row with the
     * new date and running total. A failed category update rolls the inserted songs back.
     */
    public boolean addNewSongs(Category category,String newCategoryLastUpdate, List<Song> songs) {

        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();

        boolean lastUpdateAdded;

        ContentValues rowValues = new ContentValues();
        for (Song song : songs) {

            rowValues.put(TableColumns.COLUMN_SONG_NAME, song.songName);
            rowValues.put(TableColumns.COLUMN_SONG_SONGER, song.songSonger);
            rowValues.put(TableColumns.COLUMN_SONG_LINK, song.songLink);
            rowValues.put(TableColumns.COLUMN_SONG_NUMBER, song.songNumber);
            rowValues.put(TableColumns.COLUMN_SONG_CATEGORY, song.songCategory);
            rowValues.put(TableColumns.COLUMN_IS_IN_FAVOURITE, 0);
            rowValues.put(TableColumns.COLUMN_IS_DOWNLOADED, 0);

            database.insert(TABLE_NAME, null, rowValues);
            rowValues.clear();
        }
        CategoriesDatabase categoriesDatabase = new CategoriesDatabase(context);

        // Changes the caller's Category before the update. For example, a count of 10 plus 3 new
        // songs stores 13, and the object keeps 13 even if the update then fails.
        category.songsCount += songs.size();
        lastUpdateAdded = categoriesDatabase.updateCategoryLastUpdate(category, newCategoryLastUpdate);
        // On failure the transaction ends without being marked successful, so none of this call's
        // song rows are kept.
        if (!lastUpdateAdded){
            database.endTransaction();
            return false;
        }else {
            database.setTransactionSuccessful();
            database.endTransaction();
            return true;
        }
    }

    private final class TableColumns {
        static final String COLUMN_SONG_NAME = "song_name";
        static final String COLUMN_SONG_SONGER = "song_songer";
        static final String COLUMN_SONG_LINK = "song_link";
        static final String COLUMN_SONG_NUMBER = "song_number";
        static final String COLUMN_SONG_CATEGORY = "song_category";
        static final String COLUMN_IS_IN_FAVOURITE = "in_favourite";
        static final String COLUMN_IS_DOWNLOADED = "is_downloaded";

    }
}
