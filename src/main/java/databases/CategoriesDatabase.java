/*
 * Keeps an SQLite table with one row per song category, holding the category's name, song count
 * and last-update date string. SongsDatabase adds a row per category after the first download, and
 * later rewrites the count and date when it appends new songs. The two query methods split the
 * categories by whether their last_update equals a given date string. One returns the categories
 * still to refresh, the other counts those already refreshed.
 */
package databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import utilities.Category;

public class CategoriesDatabase extends SQLiteOpenHelper {
    final String TAG = getClass().getSimpleName();
    static final String DATABASE_NAME = "categoriesDB";
    static final String TABLE_NAME = "categories";
    static final int DATABASE_VERSION = 1;

    public CategoriesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the cursor indices read in getNotUpdatedCategories: name at
        // 0, count at 1, date at 2.
        String CREATE_TABLE = String.format(
                "CREATE TABLE `%s` ( " +
                        "`%s` TEXT NOT NULL , " +
                        "`%s` INTEGER , " +
                        "`%s` TEXT NOT NULL )", TABLE_NAME, TableColumns.COLUMN_CATEGORY_NAME, TableColumns.COLUMN_SONGS_COUNT, TableColumns.COLUMN_LAST_UPDATE);

        db.execSQL(CREATE_TABLE);
    }

    /**
     * Left empty, so raising DATABASE_VERSION keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean addNewSongsCategory(Category category) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TableColumns.COLUMN_CATEGORY_NAME, category.categoryName);
        values.put(TableColumns.COLUMN_SONGS_COUNT, category.songsCount);
        values.put(TableColumns.COLUMN_LAST_UPDATE,category.lastUpdate);

        long rowInserted = database.insert(TABLE_NAME, null, values);

        // insert returns the new row id, or -1 on failure, so only a positive id counts as
        // success.
        return rowInserted > 0;
    }

    public List<Category> getNotUpdatedCategories(String date){
        SQLiteDatabase database = this.getReadableDatabase();
        List<Category> notUpdatedCategories = new ArrayList<>();

        // Dates are compared as text, so the argument must use the same format as the stored
        // values. For example, if today's date string is passed, only rows last written on another
        // day come back.
        String sql = String.format("SELECT * FROM `%s` WHERE `%s` != ? ",TABLE_NAME,TableColumns.COLUMN_LAST_UPDATE);
        Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(date)});

        // Returns an empty list, never null, when every row already has the given date.
        if(cursor.moveToFirst()){
            Log.d(TAG, "cursor can move to first");
            do {
                Category category = new Category(cursor.getString(0),cursor.getInt(1),cursor.getString(2));
                notUpdatedCategories.add(category);
                Log.d(TAG,category.categoryName+"-"+category.lastUpdate);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return notUpdatedCategories;
    }

    public int getUpdatedCategoriesCount(String updateDate){
        int updatedCategories =0;
        SQLiteDatabase database = this.getReadableDatabase();
        Log.d(TAG,"get updated categories count");
        // COUNT always produces exactly one row, so moveToFirst succeeds and no matching rows
        // gives 0.
        String sql = String.format("SELECT COUNT(`%s`) AS `count` FROM `%s` where `%s` = ? ",
                TableColumns.COLUMN_CATEGORY_NAME,
                TABLE_NAME,
                TableColumns.COLUMN_LAST_UPDATE);
        Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(updateDate)});
        if (cursor.moveToFirst()){
            // Read by the alias count, so the value does not depend on the column's position.
            updatedCategories = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            Log.d(TAG,"cursor can move "+updatedCategories);
        }
        cursor.close();
            return updatedCategories;
    }
    public boolean updateCategoryLastUpdate(Category category, String lastUpdate) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues rowValues = new ContentValues();
        Log.d(TAG,"updateCategoryLastUpdate()");
        rowValues.put(TableColumns.COLUMN_LAST_UPDATE, lastUpdate);
        rowValues.put(TableColumns.COLUMN_SONGS_COUNT,category.songsCount);

        // Matches rows by exact category name and rewrites both the date and the count. Returns
        // false when no row has that name.
        int rowAffected = database.update(TABLE_NAME, rowValues, TableColumns.COLUMN_CATEGORY_NAME + " = ?", new String[]{String.valueOf(category.categoryName)});

        return rowAffected >0;
    }

    private final class TableColumns {
        static final String COLUMN_CATEGORY_NAME = "category";
        static final String COLUMN_SONGS_COUNT = "songs_count";
        static final String COLUMN_LAST_UPDATE = "last_update";

    }
}
