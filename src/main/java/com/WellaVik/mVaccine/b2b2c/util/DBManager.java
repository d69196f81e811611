/*
 * SQLite store of scan findings, one instance per process, shared by the scanning and result
 * screens. insertVList writes rows one at a time during a scan; reads return lists of
 * column-name-to-string maps in rowid order, optionally filtered to the malware kind or capped by
 * a limit. renewalVList prunes rows whose package is no longer installed, and callers run it
 * before counting or showing findings.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the scan findings (the v-list): one row per finding with the APK path, its key, the package
 * and the kind of finding. Every method opens the database itself, so it works again after closeDatabase().
 */
public class DBManager extends SQLiteOpenHelper {
    /**
     * query() keys each returned map by these column names, so callers must read rows with the
     * same names.
     */
    static final String TABLE = "vlist";
    static final String PATH = "path";
    static final String KEY = "vkey";
    static final String PACKAGE = "package";
    static final String KIND = "kind";
    /**
     * The KIND value that getMalwareList and getMalwareListWithLimit filter on.
     */
    static final String KIND_MALWARE = "malware";

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    static DBManager instance;

    private DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static synchronized DBManager getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (instance == null) {
            // Later calls ignore name, factory and version, so a different name passed after the
            // first call still gets the first database; the application context is held so no
            // activity is kept alive by the singleton.
            instance = new DBManager(context.getApplicationContext(), name, factory, version);
        }
        return instance;
    }

    /**
     * Same as getInstance.
     */
    public static DBManager open(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        return getInstance(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + PATH + " TEXT, " + KEY + " TEXT, " + PACKAGE + " TEXT, " + KIND + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored finding; existing rows are not migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void deleteVList() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void deleteVList(String path) {
        getWritableDatabase().delete(TABLE, PATH + " = ?", new String[]{path});
    }

    public boolean checkVList(String key) {
        // SQL "= ?" never matches NULL, so a null key needs the IS NULL form to find rows stored
        // without a key.
        Cursor cursor = key == null
                ? getWritableDatabase().query(TABLE, null, KEY + " IS NULL", null, null, null, null)
                : getWritableDatabase().query(TABLE, null, KEY + " = ?", new String[]{key}, null, null, null);
        try {
            // The cursor is closed in finally even when getCount throws.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void insertVList(String path, String key, String packageName, String kind) {
        ContentValues values = new ContentValues();
        values.put(PATH, path);
        values.put(KEY, key);
        values.put(PACKAGE, packageName);
        values.put(KIND, kind);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public ArrayList getVList() {
        return query(null, null, null);
    }

    public ArrayList getMalwareList() {
        return query(KIND + " = ?", new String[]{KIND_MALWARE}, null);
    }

    /**
     * The limit becomes SQL LIMIT text; 5 returns the five rows with the lowest rowid.
     */
    public ArrayList getVListWithLimit(int limit) {
        return query(null, null, String.valueOf(limit));
    }

    public ArrayList getMalwareListWithLimit(int limit) {
        return query(KIND + " = ?", new String[]{KIND_MALWARE}, String.valueOf(limit));
    }

    /** Keeps the rows of installed packages and deletes the rows of packages no longer installed. */
    public ArrayList renewalVList(PackageManager pm, ArrayList rows) {
        // A row is kept when getPackageInfo succeeds; any exception deletes every row of that
        // package, not only this one. Rows for a, b, a with b uninstalled return the two a rows
        // and delete b's row.
        ArrayList<Map<String, String>> installed = new ArrayList<>();
        for (Object row : rows) {
            Map<String, String> map = (Map<String, String>) row;
            String packageName = map.get(PACKAGE);
            try {
                pm.getPackageInfo(packageName, 0);
                installed.add(map);
            } catch (Exception e) {
                getWritableDatabase().delete(TABLE, PACKAGE + " = ?", new String[]{packageName});
            }
        }
        return installed;
    }

    /**
     * SQLiteOpenHelper opens the database again on the next getWritableDatabase, so the singleton
     * stays usable afterwards.
     */
    public void closeDatabase() {
        close();
    }

    private ArrayList<Map<String, String>> query(String selection, String[] args, String limit) {
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        // Ordered by rowid, so rows come back in insertion order; reads also use the writable
        // database, which opens or creates the file when needed.
        Cursor cursor = getWritableDatabase().query(TABLE, null, selection, args, null, null, "rowid", limit);
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as a string; a NULL column maps to null.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
