package com.mivenix.android.storage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivenix.android.network.request.SaveLastReadRequest;

/**
 * Queue of reading-progress requests in the last_read table. Every put and pop opens and closes
 * the database.
 */
public class LastReadRepository {
    //queue last read
    public void put(RequestsCacheDbHelper instance, String titleKey, String pageKey, String memorizeSceneId, String lang, String zoomedIn) {
        SQLiteDatabase db = instance.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("ent_key", titleKey);
        values.put("page_key", pageKey);
        values.put("scene_key", memorizeSceneId);
        values.put("lang", lang);
        values.put("zoomed_in", zoomedIn);

        // Insert the new row
        db.insert("last_read", null, values);
        db.close();
    }


    //remove first read
    public SaveLastReadRequest pop(RequestsCacheDbHelper instance) {

        SaveLastReadRequest request = null;
        SQLiteDatabase db = instance.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "_id",
                "ent_key",
                "page_key",
                "scene_key",
                "lang",
                "zoomed_in"
        };

        // With no sort order, SQLite does not guarantee that the first row returned is the oldest
        // one inserted.
        Cursor c = db.query(
                "last_read",  // The table to query
                projection,               // The array of columns to return (pass null to get all)
                null,                   // The columns for the WHERE clause
                null,               // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (c.moveToFirst()) {
            // Get the _ID
            long itemId = c.getLong(c.getColumnIndexOrThrow("_id"));

            String titleKey = c.getString(c.getColumnIndexOrThrow("ent_key"));
            String pageKey = c.getString(c.getColumnIndexOrThrow("page_key"));
            String memorizeSceneId = c.getString(c.getColumnIndexOrThrow("scene_key"));
            String lang = c.getString(c.getColumnIndexOrThrow("lang"));
            // Boolean.valueOf gives true only for "true", ignoring case; null or any other text
            // gives false.
            boolean zoomedIn = Boolean.valueOf(c.getString(c.getColumnIndexOrThrow("zoomed_in")));

            request = new SaveLastReadRequest(titleKey, lang, pageKey, memorizeSceneId, zoomedIn);

            // The row is deleted as soon as it is read, before any upload is attempted.
            remove(db, String.valueOf(itemId));
            c.close();
            db.close();
        } else {
            c.close();
            db.close();
        }

        // Null means the table was empty, which ends the caller's drain loop.
        return request;
    }

    //remove the read with the given id
    private void remove(SQLiteDatabase db, String itemId) {
        // LIKE with the decimal id matches only that row, because digits contain no LIKE
        // wildcards.
        String selection = "_id LIKE ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {itemId};
        // Issue SQL statement.
        db.delete("last_read", selection, selectionArgs);
    }
}
