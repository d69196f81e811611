/*
 * Keeps key/value settings in a static Properties shared by every caller and mirrors them in an
 * SQLite database reached through DatabaseManager. load clears the Properties and refills them
 * from the rows of a query, while save runs a statement bound with the value then the key and
 * updates the in-memory copy. Both methods print and rethrow errors and close what they opened in
 * finally blocks.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalleria.mvaccine.crypto.ca;
import com.dalleria.mvaccine.crypto.xa;

import java.util.Properties;

public final class ConfigDao {
    public static Properties properties;

    public ConfigDao() {
    }

    public void save(Context context, String key, String value) throws Exception {
        SQLiteDatabase db = null;

        try {
            String sql = xa.anyValidIdentifierName("");
            db = DatabaseManager.openDatabase(context);
            if (db != null) {
                db.execSQL(sql, new Object[]{value, key});
                // The in-memory value changes only after execSQL succeeds; if no database was
                // opened, neither copy changes.
                properties.setProperty(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager.closeDatabase(db);
        }

    }

    public Properties load(Context context) throws Exception {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Clearing happens before the query, so a failing load leaves the Properties empty or
        // partly filled.
        properties.clear();

        try {
            String sql = ca.anyValidIdentifierName("");
            db = DatabaseManager.openDatabase(context);
            if (db != null) {
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex(xa.anyValidIdentifierName("")));
                    // Properties.setProperty rejects null values with a NullPointerException, so a
                    // null column is stored as an empty string.
                    if (value == null) {
                        value = "";
                    }

                    properties.setProperty(cursor.getString(cursor.getColumnIndex(ca.anyValidIdentifierName(""))), value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager.closeCursor(cursor);
            DatabaseManager.closeDatabase(db);
        }

        return properties;
    }

    static {
        properties = new Properties();
    }
}
