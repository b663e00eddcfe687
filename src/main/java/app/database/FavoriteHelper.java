/*
 * Stores favorite video items in a local SQLite table kept in its own database file. addFavorite
 * flattens a VideoItem into sixteen columns, removeFavorite deletes one row by id, and
 * getFavorites rebuilds VideoItem objects by column position. The column order set in onCreate
 * ties together the insert keys and the cursor indexes used when reading, so all three must change
 * together.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class FavoriteHelper extends SQLiteOpenHelper {

    /**
     * Table name used by onCreate, onUpgrade, addFavorite and removeFavorite; getFavorites writes
     * the same name out as a literal in its query, so the two must stay equal.
     */
    private static final String TABLE_Favori ="Fevorite" ;
    /**
     * Raising this value makes the framework call onUpgrade on existing installs, which drops
     * every stored favorite.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LyriVid";
    public FavoriteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every column except id is TEXT, so numeric fields such as img_count are stored as text
        // and read back with getString; the order of columns here fixes the indexes 0 to 15 used
        // in getFavorites.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_Favori + "("
                + "id"  + " INTEGER PRIMARY KEY,"
                + "cat_name" + " TEXT,"
                + "vid_title" + " TEXT,"
                + "vid_second" + " TEXT,"
                + "is_download" + " TEXT,"
                + "is_view" + " TEXT,"
                + "cat_icon" + " TEXT,"
                + "vid_original" + " TEXT,"
                + "vid_blkscr" + " TEXT,"
                + "vid_thumb" + " TEXT,"
                + "thumb_hori" + " TEXT,"
                + "img_count" + " TEXT,"
                + "original_video_size" + " TEXT,"
                + "black_screen_video_size" + " TEXT,"
                + "isAds" + " TEXT,"
                + "isNew" + " TEXT"+
                ")";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Rows are not migrated: the table is dropped with its contents and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Favori);
        onCreate(db);
    }

    public void addFavorite(VideoItem wallpaper) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // id is the INTEGER PRIMARY KEY, so it must convert to an integer; inserting an id that is
        // already present breaks the constraint, insert returns -1 without throwing, and the
        // existing row stays unchanged.
        values.put("id", wallpaper.getId());
        values.put("cat_name", wallpaper.getCat_name());
        values.put("vid_title", wallpaper.getVid_title());

        values.put("vid_second", wallpaper.getVid_second());
        values.put("is_download", wallpaper.getIs_download());
        values.put("is_view", wallpaper.getIs_view());
        values.put("cat_icon", wallpaper.getCat_icon());
        values.put("vid_original", wallpaper.getVid_original());

        values.put("vid_blkscr", wallpaper.getVid_blkscr());
        values.put("vid_thumb", wallpaper.getVid_thumb());
        values.put("thumb_hori", wallpaper.getThumb_hori());
        values.put("img_count", wallpaper.getImg_count());
        values.put("original_video_size", wallpaper.getOriginal_video_size());
        values.put("black_screen_video_size", wallpaper.getBlack_screen_video_size());
        values.put("isAds", wallpaper.getIsAds());
        values.put("isNew", wallpaper.getIsNew());
        db.insert(TABLE_Favori, null, values);
        db.close();
    }

    public void removeFavorite(String fav_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a parameter, and an id not in the table deletes nothing and raises no
        // error.
        db.delete(TABLE_Favori, "id = ?", new String[]{fav_id});
        db.close();
    }

    public List<VideoItem> getFavorites() {
        List<VideoItem> fav_list = new ArrayList<>();
        // SELECT * returns the columns in the order they were created in onCreate, which the
        // numeric getString indexes below depend on.
        String selectQuery = "SELECT  * FROM Fevorite";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // moveToFirst is false for an empty table, so the loop is skipped and an empty list is
            // returned.
            if (cursor.moveToFirst()) {
                do {
                    VideoItem wallpaper = new VideoItem();
                    wallpaper.setId(cursor.getString(0));
                    wallpaper.setCat_name(cursor.getString(1));
                    wallpaper.setVid_title(cursor.getString(2));
                    wallpaper.setVid_second(cursor.getString(3));
                    wallpaper.setIs_download(cursor.getString(4));
                    wallpaper.setIs_view(cursor.getString(5));
                    wallpaper.setCat_icon(cursor.getString(6));
                    wallpaper.setVid_original(cursor.getString(7));
                    wallpaper.setVid_blkscr(cursor.getString(8));

                    wallpaper.setVid_thumb(cursor.getString(9));
                    wallpaper.setThumb_hori(cursor.getString(10));
                    // Columns 11 to 15 are parsed as int, so each must hold a decimal integer
                    // string such as "12"; a null or non-numeric value makes Integer.parseInt
                    // throw NumberFormatException and the method exits without returning a list.
                    wallpaper.setImg_count(Integer.parseInt(cursor.getString(11)));
                    wallpaper.setOriginal_video_size(Integer.parseInt(cursor.getString(12)));
                    wallpaper.setBlack_screen_video_size(Integer.parseInt(cursor.getString(13)));
                    wallpaper.setIsAds(Integer.parseInt(cursor.getString(14)));
                    wallpaper.setIsNew(Integer.parseInt(cursor.getString(15)));
                    fav_list.add(wallpaper);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when parsing a row throws.
            cursor.close();
        }
        return fav_list;
    }


}
