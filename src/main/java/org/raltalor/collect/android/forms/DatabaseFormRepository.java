/*
 * Removes a form by its row id: it reads the stored file path first, deletes that file, and then
 * deletes the row.
 */
package org.raltalor.collect.android.forms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import org.raltalor.collect.android.application.Collect;
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;

public class DatabaseFormRepository {

    /**
     * Deletes the form's row and its form file.
     */
    public void delete(Long id) {
        ContentResolver resolver = Collect.getInstance().getContentResolver();
        Uri uri = ContentUris.withAppendedId(FormsColumns.CONTENT_URI, id);
        // The path is read before the row goes because afterwards it can no longer be looked up; a
        // null path skips the file, but the row is still deleted.
        try (Cursor cursor = resolver.query(uri, new String[]{"formFilePath"}, null, null, null)) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        resolver.delete(uri, null, null);
    }
}
