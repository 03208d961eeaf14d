/*
 * Keeps the queue of media waiting for upload in a local SQLite database, one row per UploadEntry.
 * A single instance per process owns a SQLiteOpenHelper that creates the table on first use.
 * insert reports the new row id through a callback, and getAll rebuilds entries from the rows.
 * updateState and delete address a row by that id.
 */
package com.ixlelio.wsutils.h;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlelio.gntutils.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * The upload queue, kept in a SQLite table: the pictures and videos taken for upload until the
 * server has them.
 */
public class UploadQueue {
    private static final String TAG = "com.ixlelio.wsutils.h.UploadQueue";

    private static final String DATABASE = "ws_upload_queue.db";
    private static final int VERSION = 1;
    private static final String TABLE = "uploads";
    /**
     * These are the columns getAll reads back; read looks each one up by name, so their order here
     * does not matter.
     */
    private static final String[] COLUMNS = {"id", "container", "type", "state", "media", "autofeature", "description", "created"};

    private static UploadQueue sInstance;

    private final Helper mHelper;

    /**
     * Told the id of an inserted entry, or that it could not be inserted.
     */
    public interface InsertCallback {
        void onSuccess(long id);

        void onError();
    }

    private UploadQueue(Context context) {
        mHelper = new Helper(context);
    }

    /**
     * Synchronized so that two threads starting at once still share one database helper; taking an
     * Application keeps the stored context from being a short-lived activity.
     */
    public static synchronized UploadQueue getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new UploadQueue(application);
        }
        return sInstance;
    }

    public boolean exists(int id) {
        // Row ids start at 1 under AUTOINCREMENT, so zero or negative ids are answered without a
        // query.
        if (id <= 0) {
            return false;
        }
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"id"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // The cursor is closed by try-with-resources, and any row means the id is present.
            return cursor.moveToFirst();
        }
    }

    public void insert(com.ixlelio.wsutils.database.b.UploadEntry entry, InsertCallback callback) {
        // SQLiteDatabase.insert returns -1 on failure and an exception also leaves -1, so both
        // cases end in onError.
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("container", entry.getContainer());
            values.put("type", entry.getType());
            values.put("state", entry.getState());
            values.put("media", entry.getMediaPath());
            values.put("autofeature", entry.getAutofeature());
            values.put("description", entry.getDescription());
            values.put("created", entry.getCreated());
            id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            Logger.e(TAG, "Upload not queued", e);
        }
        if (callback != null) {
            if (id > 0) {
                // The entry gets its new id only on this path, so without a callback it is not
                // set.
                entry.setId(id);
                callback.onSuccess(id);
            } else {
                callback.onError();
            }
        }
    }

    /**
     * Every entry, oldest first.
     */
    public ArrayList<com.ixlelio.wsutils.database.b.UploadEntry> getAll() {
        ArrayList<com.ixlelio.wsutils.database.b.UploadEntry> entries = new ArrayList<>();
        // Sorting by the AUTOINCREMENT id, which never reuses values, gives insertion order.
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                entries.add(read(cursor));
            }
        }
        return entries;
    }

    public void updateState(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Updating an id that has no row changes nothing and reports nothing.
        mHelper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void delete(int id) {
        mHelper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private static com.ixlelio.wsutils.database.b.UploadEntry read(Cursor cursor) {
        com.ixlelio.wsutils.database.b.UploadEntry entry = new com.ixlelio.wsutils.database.b.UploadEntry(
                cursor.getString(cursor.getColumnIndexOrThrow("container")),
                cursor.getString(cursor.getColumnIndexOrThrow("type")));
        entry.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        entry.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
        // media is NOT NULL in the table, so a File can be made from every row; autofeature and
        // description may come back null.
        entry.setMedia(new File(cursor.getString(cursor.getColumnIndexOrThrow("media"))));
        entry.setAutofeature(cursor.getString(cursor.getColumnIndexOrThrow("autofeature")));
        entry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        entry.setCreated(cursor.getLong(cursor.getColumnIndexOrThrow("created")));
        return entry;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // VERSION is passed here, and raising it makes the helper call onUpgrade on the
            // existing file.
            super(context, DATABASE, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // container, type, state, media and created must be present; without them the insert
            // fails and the callback gets onError.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, container TEXT NOT NULL,"
                    + " type TEXT NOT NULL, state INTEGER NOT NULL, media TEXT NOT NULL, autofeature TEXT,"
                    + " description TEXT, created INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and recreates it, so every queued entry is lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
