/*
 * Exercises the SQLite helper under Robolectric's Android runtime. NotesTable builds a one-table
 * schema through A35SQLHelper's statement builder and registers it with A35DBHelper.initialize,
 * which each test calls before its first openDatabase. The tests check three things. Nested
 * open/close pairs must leave the outer handle usable until its own close. A unique column must
 * reject NULL only when its flag asks for that. Raising the version must run the table's whole
 * upgrade script.
 */
package com.a35.a35sqlutil.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.a35.a35sqlutil.interfaces.IA35Table;
import com.a35.a35sqlutil.main.A35SQLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class A35DBHelperTest {

    public static class NotesTable implements IA35Table {
        @Override
        public String getCreateTableScript() {
            // The tests insert and read only body, so _id is never given a value here.
            A35SQLHelper.CreateTableStatement statement = new A35SQLHelper.CreateTableStatement("notes");
            statement.addColumnAsIntPrimaryKey("_id");
            statement.addColumn(A35SQLHelper.ColumnType.TEXT, "body", false, null);
            return statement.generateSQL();
        }

        @Override
        public String getUpgradeTableScript() {
            // This is two statements joined by a semicolon. The upgrade test expects both to run,
            // which drops the old rows and leaves a recreated, empty table.
            return "DROP TABLE IF EXISTS notes; " + getCreateTableScript();
        }
    }

    /**
     * Builds a new list on each call, so every initialize receives its own list of table classes.
     */
    private static ArrayList<Class<? extends IA35Table>> tables() {
        ArrayList<Class<? extends IA35Table>> tables = new ArrayList<>();
        tables.add(NotesTable.class);
        return tables;
    }

    @Test
    public void tablesAreCreatedAndRowsReadBackAcrossNestedOpens() {
        // The insert below needs notes to exist, so this registration has to happen before the
        // first open.
        A35DBHelper.initialize("notes.db", 1, tables());
        Application context = RuntimeEnvironment.getApplication();

        SQLiteDatabase outer = A35DBHelper.openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("body", "hello");
        outer.insert("notes", null, values);

        // A second open while the first is still held. The assertions expect closing this one to
        // leave outer open, and only the close of outer, the last holder, to shut it.
        SQLiteDatabase inner = A35DBHelper.openDatabase(context);
        A35DBHelper.closeDatabase(inner);
        // The inner close must leave the outer caller's database usable.
        assertTrue(outer.isOpen());
        Cursor cursor = outer.rawQuery("SELECT body FROM notes", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("hello", cursor.getString(0));
        cursor.close();
        A35DBHelper.closeDatabase(outer);
        assertFalse(outer.isOpen());
        // A null handle is expected to be accepted without an exception.
        A35DBHelper.closeDatabase(null);
    }

    @Test
    public void constrainedColumnRefusesNullsOnlyWhenNotNullIsAsked() {
        A35SQLHelper.CreateTableStatement statement = new A35SQLHelper.CreateTableStatement("codes");
        // Two unique TEXT columns that differ only in the boolean: true for required, false for
        // optional.
        statement.addColumnAsUnique(A35SQLHelper.ColumnType.TEXT, "required", true);
        statement.addColumnAsUnique(A35SQLHelper.ColumnType.TEXT, "optional", false);
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL(statement.generateSQL());

        ContentValues values = new ContentValues();
        values.put("required", "A1");
        values.putNull("optional");
        // Row one holds required A1 and optional NULL. insert returns the new rowid, so a positive
        // value means the row was accepted.
        assertTrue(database.insert("codes", null, values) > 0);
        values.putNull("required");
        values.put("optional", "B1");
        // Row two reuses the values with required NULL and optional B1. Neither value duplicates
        // row one, so the -1 that insert returns on failure can only come from required refusing
        // NULL.
        assertEquals(-1, database.insert("codes", null, values));
        database.close();
    }

    @Test
    public void upgradeRunsEachStatementOfTheScript() {
        Application context = RuntimeEnvironment.getApplication();
        A35DBHelper.initialize("upgrade.db", 1, tables());
        SQLiteDatabase database = A35DBHelper.openDatabase(context);
        ContentValues values = new ContentValues();
        values.put("body", "old");
        database.insert("notes", null, values);
        A35DBHelper.closeDatabase(database);

        // Same file at version 2 instead of 1. The count of 0 below shows that this open ran
        // getUpgradeTableScript in full, dropping the row inserted as old.
        A35DBHelper.initialize("upgrade.db", 2, tables());
        database = A35DBHelper.openDatabase(context);
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM notes", null);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        A35DBHelper.closeDatabase(database);
    }
}
