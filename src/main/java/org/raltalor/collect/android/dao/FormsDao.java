/*
 * Queries the forms table through the forms URI, returning either every row or only the rows whose
 * jrFormId matches; each caller gets an open Cursor that it must close.
 */
package org.raltalor.collect.android.dao;

import android.database.Cursor;

import org.raltalor.collect.android.application.Collect;
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;

/**
 * Reads the forms table through the content provider.
 */
public class FormsDao {

    public Cursor getFormsCursor() {
        // A null selection with null args returns every row.
        return getFormsCursor(null, null);
    }

    public Cursor getFormsCursorForXFormId(String jrFormId) {
        return getFormsCursor("jrFormId=?", new String[]{jrFormId});
    }

    private static Cursor getFormsCursor(String selection, String[] selectionArgs) {
        return Collect.getInstance().getContentResolver().query(FormsColumns.CONTENT_URI, null, selection, selectionArgs, null);
    }
}
