/*
 * Opens a prebuilt SQLite database packaged in the app's assets through SQLiteAssetHelper, and
 * returns cursors over whole tables.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class TestDataHelper extends SQLiteAssetHelper {
    private SQLiteDatabase database;
    private static final int DATABASE_VERSION = 1;  // database version
    public TestDataHelper(Context context) {
        super(context, "abcd.db", null, DATABASE_VERSION);
        // Opening the database here makes SQLiteAssetHelper copy the asset file when the helper is
        // created, not on the first query.
        this.database = getWritableDatabase();
    }

    public Cursor getTestData(String tableName){
        // The returned cursor belongs to the caller, who must close it.
        database= getReadableDatabase();

        try {
            Cursor cursor =  database.rawQuery("SELECT * FROM "+tableName, null);
            // position the cursor on the first row before handing it out
            if (cursor != null ) {
                // On an empty table this move fails and leaves the cursor past the end, so callers
                // should check it before reading.
                cursor.moveToNext();
            }

            return cursor  ;
        }catch (SQLException  ex){
            // The error is logged and then rethrown unchanged, so the caller still receives the
            // SQLException.
            Log.e("Database","getTestData >>"+ ex.toString());
            throw ex;
        }

    }
}
