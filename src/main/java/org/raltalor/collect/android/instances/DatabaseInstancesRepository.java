/*
 * Removes an instance by its row id: it looks up the file path, deletes the whole folder holding
 * that file, and then deletes the row.
 */
package org.raltalor.collect.android.instances;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import org.raltalor.collect.android.application.Collect;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;

public class DatabaseInstancesRepository {

    /**
     * Deletes the instance's row and its folder, which holds the instance file and nothing of
     * another instance's.
     */
    public void delete(Long id) {
        ContentResolver resolver = Collect.getInstance().getContentResolver();
        Uri uri = ContentUris.withAppendedId(InstanceColumns.CONTENT_URI, id);
        try (Cursor cursor = resolver.query(uri, new String[]{"instanceFilePath"}, null, null, null)) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                // The parent folder is removed, not just the file, so files beside it go too; a
                // null path skips the files but still deletes the row.
                deleteRecursively(new File(cursor.getString(0)).getParentFile());
            }
        }
        resolver.delete(uri, null, null);
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
