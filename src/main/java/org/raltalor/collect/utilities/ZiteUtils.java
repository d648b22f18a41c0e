/*
 * Turns a database cursor into a JSON array string, one object per row, mapping each column name
 * to a value whose Java type follows the column's storage type.
 */
package org.raltalor.collect.utilities;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class ZiteUtils {

    private ZiteUtils() {
    }

    /**
     * The cursor's rows as a JSON array of objects, each column name to its value. Closes the
     * cursor.
     */
    public static String cursorToString(Cursor cursor) {
        JSONArray rows = new JSONArray();
        try {
            // Rewinds to before the first row, so every row is read even if the caller has already
            // moved the cursor.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            // JSONObject.NULL keeps the key in the object, whereas putting a Java
                            // null would remove the key.
                            row.put(cursor.getColumnName(i), JSONObject.NULL);
                            break;
                        default:
                            // String columns, and any type not matched above, are read with
                            // getString.
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            // A JSON error ends the loop early; the rows built so far are still returned, and the
            // finally block closes the cursor in either case.
            Timber.e(e);
        } finally {
            cursor.close();
        }
        return rows.toString();
    }
}
