/*
 * Content provider keeping instances and forms in one SQLite database, collect.db, created at
 * version 1. Each request's URI is matched to a code that picks both the table and whether the URI
 * names one row. For a row URI, the id from the path is put ahead of the caller's selection and
 * arguments. Every query cursor watches its URI, and every insert, update and delete notifies it,
 * so observers are told of changes.
 */
package org.raltalor.collect.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Serves the instances and forms URIs, and a row of each as CONTENT_URI/&lt;id&gt;, from SQLite.
 */
public class CollectProvider extends ContentProvider {
    private static final String DATABASE_NAME = "collect.db";
    private static final String[] TABLES = {"instances", "forms"};
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // Codes come out in pairs: instances is 0 and instances/# is 1, forms is 2 and forms/#
            // is 3, so an even code means the whole table and an odd code means one row.
            URI_MATCHER.addURI(InstanceProviderAPI.AUTHORITY, TABLES[i], 2 * i);
            URI_MATCHER.addURI(InstanceProviderAPI.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Constructing the helper opens nothing; the database file is created or opened on the
        // first getReadableDatabase or getWritableDatabase call.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = databaseHelper.getReadableDatabase().query(table(uri), projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Lets the cursor's owner see later changes notified for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException on failure instead of returning -1, so no row URI
        // ending in -1 is ever built.
        long rowId = databaseHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().update(table(uri), values,
                where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().delete(table(uri),
                where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static int match(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            // Every operation calls table first, so an unknown URI fails before any database work.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String table(Uri uri) {
        // The code divided by two is the table index; e.g. forms/7 matches 3, and 3 / 2 is 1, the
        // forms table.
        return TABLES[match(uri) / 2];
    }

    private static boolean isRow(Uri uri) {
        return match(uri) % 2 == 1;
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        String byId = BaseColumns._ID + "=?";
        // For example, instances/7 with status!=? becomes _id=? AND (status!=?); the parentheses
        // keep an OR in the caller's selection from escaping the id test.
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        // The id goes first to match the _id=? that where puts first, e.g. ["7", "submitted"].
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, displayName TEXT, "
                    + "submissionUri TEXT, canEditWhenComplete TEXT, instanceFilePath TEXT, "
                    + "jrFormId TEXT, jrVersion TEXT, status TEXT, date DATE, "
                    + "caseId TEXT, projectId TEXT, siteId TEXT, instanceUuid TEXT, notificationId TEXT)");
            db.execSQL("CREATE TABLE forms (_id INTEGER PRIMARY KEY, displayName TEXT, "
                    + "jrFormId TEXT, jrVersion TEXT, formFilePath TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
