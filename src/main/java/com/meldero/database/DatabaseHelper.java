/*
 * Opens the app's SQLite database through a single shared helper and offers table building plus
 * simple record calls. On first creation, onCreate runs the table script, which calls back into
 * createTable. When the version rises, onUpgrade runs one update script for each version in
 * between. Each record method opens the readable or writable database itself and reports success
 * as a boolean, while getAllrecords hands back a raw cursor.
 */
package com.meldero.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The app's local database (downloads and seek positions), one instance per process.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "EPIC.db";
    /**
     * Raising this number makes SQLite call onUpgrade on existing installs, which then runs the
     * update script of each new version.
     */
    private static final int DATABASE_VERSION = 4;

    private static DatabaseHelper instance;

    /**
     * The database onCreate is building; tables made from executeScript go there, because
     * opening the database again from inside onCreate fails.
     */
    private SQLiteDatabase creatingDatabase;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance holds no activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        creatingDatabase = db;
        try {
            new DatabaseScript(this).executeScript();
        } finally {
            // Cleared in finally so that later createTable calls, even after a failed script, open
            // the database normally.
            creatingDatabase = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseScript databaseScript = new DatabaseScript(this);
        // Runs each step once and in order: from version 2 to 4 it runs the scripts for 3 and then
        // 4.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            databaseScript.executeUpdateScript(db, version);
        }
    }

    void createTable(TableCreator tableCreator) throws DatabaseHelperException {
        createTable(creatingDatabase != null ? creatingDatabase : getWritableDatabase(), tableCreator);
    }

    void createTable(SQLiteDatabase db, TableCreator tableCreator) throws DatabaseHelperException {
        // Builds one statement from the columns in order. A table t with a NOT NULL column a of
        // type constant X and default b becomes CREATE TABLE IF NOT EXISTS t (a X NOT NULL DEFAULT
        // 'b'). IF NOT EXISTS makes a second call for the same table do nothing.
        StringBuilder query = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableCreator.getTableName()).append(" (");
        String separator = "";
        for (ColumnCreator column : tableCreator.getColumnCreatorArrayList()) {
            query.append(separator).append(column.getColumnName()).append(' ')
                    .append(column.getColumnDataType().name());
            if (column.isPrimaryKey()) {
                query.append(" PRIMARY KEY");
            }
            if (column.isNotNull()) {
                query.append(" NOT NULL");
            }
            if (column.getColumnDefaultValue() != null) {
                // sqlEscapeString quotes the default and doubles any single quote inside it, so
                // SQLite reads the value as one string literal.
                query.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.getColumnDefaultValue()));
            }
            separator = ", ";
        }
        query.append(')');
        try {
            db.execSQL(query.toString());
        } catch (SQLException e) {
            // Only the message of the SQLite error is carried over into the helper's own
            // exception.
            throw new DatabaseHelperException(e.getMessage());
        }
    }

    boolean isTableExists(SQLiteDatabase db, String tableName) {
        // Counts the rows of the sqlite_master catalogue that describe a table with this name, so
        // a view or index of that name does not count.
        return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?",
                new String[]{tableName}) > 0;
    }

    void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    void execRawQuery(SQLiteDatabase db, String query) {
        db.execSQL(query);
    }

    public boolean checkIfAlreadyExist(String tableName, String columnName, String value) {
        return checkIfAlreadyExist(tableName, new String[]{columnName}, new String[]{value});
    }

    public boolean checkIfAlreadyExist(String tableName, String[] columnNames, String[] values) {
        // Builds one placeholder per column joined by AND: columns a and b give a=? AND b=?, with
        // values matched in the same order.
        String selection = TextUtils.join("=? AND ", columnNames) + "=?";
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), tableName, selection, values) > 0;
    }

    public boolean InsertRecord(String tableName, ContentValues values) {
        // SQLite insert returns -1 on failure, so true means a row was added.
        return getWritableDatabase().insert(tableName, null, values) != -1;
    }

    public boolean UpdateRecord(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // True only when at least one row matched; a where clause matching nothing gives false.
        return getWritableDatabase().update(tableName, values, whereClause, whereArgs) > 0;
    }

    public boolean deleteRecord(String tableName, String whereClause, String[] whereArgs) {
        // True only when at least one row was removed.
        return getWritableDatabase().delete(tableName, whereClause, whereArgs) > 0;
    }

    /**
     * Returns null when the query fails; the caller closes the cursor. Values for the query's ?
     * marks come in selectionArgs.
     */
    public Cursor getAllrecords(String query, String... selectionArgs) {
        try {
            return getReadableDatabase().rawQuery(query, selectionArgs);
        } catch (SQLException e) {
            Log.e("DatabaseHelper", query, e);
            return null;
        }
    }

    /**
     * Debug copy of the database file into the app's external files folder, when there is one.
     */
    public void exportDBToSDcard(Context context) {
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            return;
        }
        try (FileChannel source = new FileInputStream(context.getDatabasePath(DATABASE_NAME)).getChannel();
             FileChannel target = new FileOutputStream(new File(folder, DATABASE_NAME)).getChannel()) {
            // Copies the whole file in one transfer; the try block closes both channels even when
            // the copy fails.
            target.transferFrom(source, 0, source.size());
        } catch (IOException e) {
            Log.e("DatabaseHelper", "export failed", e);
        }
    }
}
