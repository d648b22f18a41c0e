/*
 * Reads and writes instance rows by sending queries, inserts and updates to the instances URI
 * through the application's ContentResolver. The narrower lookups all funnel into the
 * four-argument getInstancesCursor. getValuesFromInstanceObject turns an Instance into the column
 * map that saveInstance or updateInstance expects. Returned cursors are open and belong to the
 * caller.
 */
package org.raltalor.collect.android.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.raltalor.collect.android.application.Collect;
import org.raltalor.collect.android.instances.Instance;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;

/**
 * Reads and writes the instances table through the content provider.
 */
public class InstancesDao {

    public Cursor getInstancesCursor() {
        return getInstancesCursor(null, null, null, null);
    }

    public Cursor getInstancesCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return resolver().query(InstanceColumns.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor getUnsentInstancesCursor() {
        // SQL treats a comparison with NULL as unknown, so rows with no status are left out along
        // with submitted ones.
        return getInstancesCursor(null, "status!=?", new String[]{InstanceProviderAPI.STATUS_SUBMITTED}, null);
    }

    public Cursor getInstancesCursorForId(String id) {
        return getInstancesCursor(null, InstanceColumns._ID + "=?", new String[]{id}, null);
    }

    /**
     * The notification ids stored on instances, empty ones left out.
     */
    public ArrayList<String> getSavedNotificationIds() {
        ArrayList<String> ids = new ArrayList<>();
        // The projection has one column, so index 0 below is notificationId; try-with-resources
        // closes the cursor even if reading fails, and an id shared by several instances appears
        // once per instance.
        try (Cursor cursor = getInstancesCursor(new String[]{"notificationId"},
                "notificationId IS NOT NULL AND notificationId!=?", new String[]{""}, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    public int updateInstance(ContentValues values, String where, String[] whereArgs) {
        // Returns the number of rows changed; a null where updates every instance.
        return resolver().update(InstanceColumns.CONTENT_URI, values, where, whereArgs);
    }

    public Uri saveInstance(ContentValues values) {
        // Returns CONTENT_URI with the new row id appended, e.g. .../instances/5.
        return resolver().insert(InstanceColumns.CONTENT_URI, values);
    }

    public ContentValues getValuesFromInstanceObject(Instance instance) {
        // No _id or submissionUri is put, so the provider assigns the id and submissionUri is left
        // untouched.
        ContentValues values = new ContentValues();
        values.put("displayName", instance.getDisplayName());
        values.put("status", instance.getStatus());
        values.put("date", instance.getLastStatusChangeDate());
        values.put("instanceFilePath", instance.getInstanceFilePath());
        values.put("jrFormId", instance.getJrFormId());
        values.put("jrVersion", instance.getJrVersion());
        // Stored as the text "true" or "false" in a TEXT column.
        values.put("canEditWhenComplete", Boolean.toString(instance.canEditWhenComplete()));
        values.put("caseId", instance.getCaseId());
        values.put("projectId", instance.getProjectId());
        values.put("siteId", instance.getSiteId());
        values.put("instanceUuid", instance.getInstanceUuid());
        values.put("notificationId", instance.getNotificationId());
        return values;
    }

    private static ContentResolver resolver() {
        return Collect.getInstance().getContentResolver();
    }
}
