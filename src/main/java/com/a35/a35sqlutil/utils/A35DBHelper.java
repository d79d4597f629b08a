package com.a35.a35sqlutil.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.a35.a35sqlutil.interfaces.IA35Table;

import java.util.ArrayList;

/**
 * Opens the one application database whose tables are built from the IA35Table classes given to
 * initialize. Opens and closes may nest and come from several threads: the database is closed when
 * the last open is closed.
 */
public class A35DBHelper extends SQLiteOpenHelper {
    private static final String TAG = A35DBHelper.class.getSimpleName();

    private static String sDatabaseName;
    private static int sDatabaseVersion;
    private static ArrayList<Class<? extends IA35Table>> sTables = new ArrayList<>();
    private static A35DBHelper sInstance;
    private static int sOpenCount;

    private A35DBHelper(Context context) {
        super(context, sDatabaseName, null, sDatabaseVersion);
    }

    /**
     * Keeps the name, the version and the table classes; the database is made on the first open.
     */
    public static synchronized void initialize(String databaseName, int databaseVersion,
                                               ArrayList<Class<? extends IA35Table>> tables) {
        sDatabaseName = databaseName;
        sDatabaseVersion = databaseVersion;
        sTables = tables;
        sInstance = null;
    }

    /**
     * Opens the database for writing. Each call needs its own closeDatabase.
     */
    public static synchronized SQLiteDatabase openDatabase(Context context) {
        if (sInstance == null) {
            sInstance = new A35DBHelper(context.getApplicationContext());
        }

        SQLiteDatabase database = sInstance.getWritableDatabase();
        sOpenCount++;
        return database;
    }

    /**
     * Closes the database once every open made with openDatabase is closed. Null is ignored.
     */
    public static synchronized void closeDatabase(SQLiteDatabase database) {
        if (database == null || sOpenCount == 0) {
            return;
        }

        sOpenCount--;
        if (sOpenCount == 0 && database.isOpen()) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (IA35Table table : getTables()) {
            db.execSQL(table.getCreateTableScript());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (IA35Table table : getTables()) {
            // The upgrade script holds several statements ("DROP ...; CREATE ..."); execSQL runs one.
            for (String statement : table.getUpgradeTableScript().split(";")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        }
    }

    private static ArrayList<IA35Table> getTables() {
        ArrayList<IA35Table> tables = new ArrayList<>();
        for (Class<? extends IA35Table> tableClass : sTables) {
            try {
                tables.add(tableClass.newInstance());
            } catch (Exception e) {
                Log.e(TAG, "Cannot create table " + tableClass.getSimpleName(), e);
            }
        }

        return tables;
    }
}
