/*
 * Creates and upgrades the SQLite schema behind NoteDatabaseAdapter at version 10: a note table, a
 * cat table with unique category names and an FTS3 note_search table. onCreate builds all three
 * plus the note indexes. onUpgrade from any version below 10 adds the str_encrypted and locked
 * columns, then creates the indexes; "if not exists" keeps repeated index statements harmless.
 */
package com.almelin.android.listnote.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NoteDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The locked index needs the locked column, so onUpgrade runs these only after addColumns.
     */
    private static final String[] INDEX_STATEMENTS = new String[] {
            "create index if not exists category on note(category);",
            "create index if not exists starred on note(starred);",
            "create index if not exists timestamp_created on note(timestamp_created);",
            "create index if not exists timestamp_altered on note(timestamp_altered);",
            "create index if not exists color on note(color);",
            "create index if not exists crossed on note(crossed);",
            "create index if not exists locked on note(locked);" };

    /**
     * Adding a NOT NULL column needs a default. These defaults match CREATE_NOTE_TABLE, so
     * upgraded and newly created tables hold the same values.
     */
    private static final String[] UPGRADE_STATEMENTS = new String[] {
            "ALTER TABLE note ADD str_encrypted text not null default '';",
            "ALTER TABLE note ADD locked integer not null default 0;" };

    private static final String CREATE_NOTE_TABLE = "create table note (_id integer primary key autoincrement, category text not null, content text not null, starred integer not null, trashed integer not null default 0, timestamp_created integer not null default 1321385131000, timestamp_altered integer not null default 1321385131000, color integer not null default 0, crossed integer not null default 0, str_encrypted text not null default '', locked integer not null default 0);";

    public NoteDatabaseHelper(final Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context, "voicepad_data", null, 10);
    }

    private static void createIndexes(final SQLiteDatabase db) {

        for (String statement : INDEX_STATEMENTS) {
            db.execSQL(statement);
        }
    }

    private static void addColumns(final SQLiteDatabase db) {

        for (String statement : UPGRADE_STATEMENTS) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        db.execSQL(CREATE_NOTE_TABLE);
        db.execSQL(
                "create table cat (_id integer primary key autoincrement, category text unique not null);");
        // _id ties each search row to the note row with the same id.
        db.execSQL("CREATE VIRTUAL TABLE note_search USING FTS3(_id INTEGER PRIMARY KEY, content TEXT);");

        createIndexes(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.w(NoteDatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data (just kidding)");

        // ALTER TABLE ADD fails if the column already exists, so this runs only for versions below
        // 10. A later bump would call onUpgrade with oldVersion 10 and skip it.
        if (oldVersion < 10) {
            addColumns(db);
            createIndexes(db);
        }

    }
}
