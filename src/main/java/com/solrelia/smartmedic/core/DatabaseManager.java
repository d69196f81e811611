/*
 * Opens and closes the engine's private SQLite database and its cursors.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class DatabaseManager {

    static final String DATABASE_NAME = "smartmedic.db";

    private DatabaseManager() {
    }

    static SQLiteDatabase openDatabase(Context context) {
        // Creates smartmedic.db on first open; MODE_PRIVATE keeps it to this app.
        return context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    static void closeDatabase(SQLiteDatabase db) {
        // Null-tolerant, so cleanup code can call it even when the open failed.
        if (db != null) {
            db.close();
        }
    }

    static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
