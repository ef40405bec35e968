package com.mivenix.android.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns RequestCache.db, which holds one table, last_read. All columns are text except the id.
 */
public class RequestsCacheDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;


    private static final String DATABASE_NAME = "RequestCache.db";

    public RequestsCacheDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns _id on insert.
        db.execSQL("CREATE TABLE last_read (_id INTEGER PRIMARY KEY,ent_key TEXT,page_key TEXT,scene_key TEXT,lang TEXT,zoomed_in TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This database is only a cache for online data, so its upgrade policy is
        // to simply to discard the data and start over
        db.execSQL("DROP TABLE IF EXISTS last_read");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade also drops queued rows. Without this override, SQLiteOpenHelper throws on a
        // downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }
}
