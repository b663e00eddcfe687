/*
 * Creates and maintains a Notify table in its own database file, using the same sixteen-column
 * layout as the favorite and template tables. Only the schema is handled here: onCreate builds the
 * table and onUpgrade discards and rebuilds it.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotifyHelper extends SQLiteOpenHelper {

    private static final   String TABLE_NOTIFY ="Notify" ;
    private static final int DATABASE_VERSION = 1;
    /**
     * Differs from the names used by the other helpers, so this table lives in a separate database
     * file.
     */
    private static final String DATABASE_NAME = "LyriVid2";
    public NotifyHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the INTEGER PRIMARY KEY; every other column is TEXT.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NOTIFY + "("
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
        // Any version increase drops the table with all its rows and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFY);
        onCreate(db);
    }

}
