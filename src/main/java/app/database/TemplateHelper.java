/*
 * Keeps saved template video items in a SQLite table inside its own database file. addTemplate
 * writes a VideoItem as one sixteen-column row, removeTemplate deletes a row by id, and
 * getTemplates reads every row back into VideoItem objects by column position. The schema in
 * onCreate, the keys in addTemplate and the indexes in getTemplates all follow one column order
 * and must be changed together.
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

public class TemplateHelper extends SQLiteOpenHelper {

    /**
     * Used by every statement in this class, including the SELECT built in getTemplates.
     */
    private static final   String TABLE_Template ="TemplDb" ;
    /**
     * Raising this value triggers onUpgrade on existing installs, which discards all saved
     * templates.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LyriVid1";
    public TemplateHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Numeric fields such as img_count are declared TEXT, so they are stored and read back as
        // strings; this column order fixes the cursor indexes 0 to 15 in getTemplates.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_Template + "("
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
        // No migration: the old table and its rows are dropped and an empty one is created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Template);
        onCreate(db);
    }

    public void addTemplate(VideoItem wallpaper) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // id is the INTEGER PRIMARY KEY and must convert to an integer; adding an id that already
        // exists fails the constraint, insert returns -1 without throwing, and the stored row is
        // kept as it was.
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
        // These five int-valued fields land in TEXT columns, so getTemplates has to parse them
        // back with Integer.parseInt.
        values.put("img_count", wallpaper.getImg_count());
        values.put("original_video_size", wallpaper.getOriginal_video_size());
        values.put("black_screen_video_size", wallpaper.getBlack_screen_video_size());
        values.put("isAds", wallpaper.getIsAds());
        values.put("isNew", wallpaper.getIsNew());
        db.insert(TABLE_Template, null, values);
        db.close();
    }


    public void removeTemplate(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the row whose id equals the given id is removed. An id that is not present deletes
        // nothing.
        db.delete(TABLE_Template, "id = ?", new String[] {id});
        db.close();
    }

    public List< VideoItem> getTemplates() {
        List<VideoItem> templates = new ArrayList<>();
        // SELECT * returns columns in their creation order, which the fixed getString indexes
        // below rely on.
        String selectQuery = "SELECT  * FROM "+TABLE_Template;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // An empty table makes moveToFirst false, so no rows are read and an empty list is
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
                    // Each of columns 11 to 15 must hold a decimal integer string such as "3"; a
                    // null or non-numeric value makes Integer.parseInt throw NumberFormatException
                    // and no list is returned.
                    wallpaper.setImg_count(Integer.parseInt(cursor.getString(11)));
                    wallpaper.setOriginal_video_size(Integer.parseInt(cursor.getString(12)));
                    wallpaper.setBlack_screen_video_size(Integer.parseInt(cursor.getString(13)));
                    wallpaper.setIsAds(Integer.parseInt(cursor.getString(14)));
                    wallpaper.setIsNew(Integer.parseInt(cursor.getString(15)));
                    templates.add(wallpaper);
                } while (cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even if building a row throws.
            cursor.close();
        }
        return templates;
    }


}
