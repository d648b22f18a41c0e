/*
 * Tests the method-call handler's instance and form operations against the real content providers.
 * The covered calls are the saved-forms, by-uuid and notification-id queries, plus the
 * startNewActivity pages for review, download list, uploader, submission loading and remote
 * submissions. Each test launches the splash and drops the intent that launch started. It then
 * inserts rows through the ContentResolver and sends a call through DartSide. Finally it checks
 * the JSON reply, the columns written back, or the next started intent. nextStarted pops one
 * intent per call, so assertions follow the order in which activities were started.
 */
package org.raltalor.collect.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.preferences.PrefUtils;
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import org.raltalor.collect.android.storage.StoragePathProvider;
import org.raltalor.collect.android.storage.StorageSubdirectory;
import org.raltalor.collect.android.utilities.ApplicationConstants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstancesAndFormsTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void launch() {
        DartSide.launch();
        // Discards the Flutter activity intent that the launch starts, so each test's first
        // nextStarted sees only what its own call started.
        nextStarted();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Inserts a row with only the columns these tests read; the returned uri ends in the new row
     * id.
     */
    private Uri insertInstance(String uuid, String status, String notificationId) {
        ContentValues values = new ContentValues();
        values.put("displayName", "Survey");
        values.put("instanceFilePath", "/x/Survey.xml");
        values.put("status", status);
        values.put("instanceUuid", uuid);
        values.put("notificationId", notificationId);
        return resolver.insert(InstanceColumns.CONTENT_URI, values);
    }

    private String column(Uri uri, String column) {
        // Queries one column on the row's own uri and reads the first row, so the row must exist.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Arguments alternate key and value, so map("uuid", "u2") gives {uuid=u2}; an odd count runs
     * past the end of the array.
     */
    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Checks that a saved record is opened as an ACTION_EDIT intent on that row's uri, with the
     * EDIT_SAVED form mode.
     */
    private static void assertOpensForEditing(Uri uri) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(uri, intent.getData());
        assertEquals(ApplicationConstants.FormModes.EDIT_SAVED,
                intent.getStringExtra(ApplicationConstants.BundleKeys.FORM_MODE));
    }

    @Test
    public void savedFormsAreTheUnsentInstances() throws Exception {
        insertInstance("u1", "incomplete", null);
        insertInstance("u2", "submitted", null);

        // The reply is a JSON array string; with one incomplete row and one submitted row, only
        // the incomplete one comes back.
        JSONArray saved = new JSONArray((String) DartSide.call("getSavedForms", null));

        assertEquals(1, saved.length());
        assertEquals("u1", saved.getJSONObject(0).getString("instanceUuid"));
    }

    @Test
    public void instanceByUuid() throws Exception {
        insertInstance("u1", "incomplete", null);
        insertInstance("u2", "submitted", null);

        JSONArray found = new JSONArray((String) DartSide.call("getInstanceByUuid", map("uuid", "u2")));

        assertEquals(1, found.length());
        assertEquals("submitted", found.getJSONObject(0).getString("status"));
    }

    @Test
    public void notificationIdsStoredOnInstances() {
        insertInstance("u1", "incomplete", "n1");
        insertInstance("u2", "incomplete", null);
        insertInstance("u3", "submitted", "n3");

        // Ids are gathered whatever the status, and rows with no id are skipped, giving n1 then
        // n3.
        assertEquals(Arrays.asList("n1", "n3"), DartSide.call("getNotificationIds", null));
    }

    @Test
    public void submissionForReviewOpensForEditingAndStoresTheNotificationId() {
        Uri uri = insertInstance("u1", "complete", "old");

        // The notification id in the call should replace the "old" value stored on the row.
        DartSide.call("startNewActivity", map("page", "LoadSubmissionForReview",
                "details", map("instance_uuid", "u1"), "user_id", "7", "notification_id", "n2"));

        assertOpensForEditing(uri);
        assertEquals("n2", column(uri, "notificationId"));

        // Empty details carry no instance_uuid, which exercises the failure path: a toast and no
        // started activity.
        DartSide.call("startNewActivity", map("page", "LoadSubmissionForReview", "details", map()));
        assertEquals("Invalid instance Id", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void formDownloadListUnlessTheFormIsOnTheDevice() {
        HashMap<String, Object> arguments = map("page", "FormDownloadListActivity", "x_form_id", "f1",
                "z_form_id", "z1", "user_id", "7", "project_id", "p1");

        // No form f1 exists yet, so the download list opens with the form id and project id as
        // extras.
        DartSide.call("startNewActivity", arguments);
        Intent list = nextStarted();
        assertEquals(FormDownloadListActivity.class.getName(), list.getComponent().getClassName());
        assertArrayEquals(new String[]{"f1"}, list.getStringArrayExtra("FORM_IDS"));
        assertEquals("p1", list.getStringExtra("PROJECT_ID"));

        ContentValues form = new ContentValues();
        form.put("displayName", "Survey");
        form.put("jrFormId", "f1");
        form.put("formFilePath", "/x/f1.xml");
        resolver.insert(FormsColumns.CONTENT_URI, form);
        // Two rows share jrFormId f1, and the editing intent must point at the last one inserted.
        Uri last = resolver.insert(FormsColumns.CONTENT_URI, form);

        DartSide.call("startNewActivity", arguments);
        assertOpensForEditing(last);
    }

    @Test
    public void instanceUploaderGetsIdsUrlAndTokenAndTheTokenIsStored() {
        // Ids arrive as Integers inside maps, as the codec delivers them, and leave as a long
        // array extra.
        ArrayList<Object> details = new ArrayList<>(List.of(map("_id", 3), map("_id", 5)));

        DartSide.call("startNewActivity", map("page", "InstanceUploaderListActivity",
                "details", details, "token", "tok"));

        Intent uploader = nextStarted();
        assertEquals(InstanceUploaderListActivity.class.getName(), uploader.getComponent().getClassName());
        assertArrayEquals(new long[]{3, 5}, uploader.getLongArrayExtra("upload_form_id"));
        assertEquals(ApplicationConstants.ApiEndpoints.defaultServerUrl, uploader.getStringExtra("URL"));
        assertEquals("tok", uploader.getStringExtra("token"));
        // Besides going into the intent, the token is persisted in shared preferences under
        // "token".
        assertEquals("tok", PrefUtils.getSharedPrefs().getString("token", null));
    }

    @Test
    public void loadSubmissionWritesANewCaseIdAndTheRewrittenUri() {
        Uri uri = insertInstance("u1", "complete", null);
        // The row id is the last uri segment; for example, .../instances/1 gives 1.
        int id = Integer.parseInt(uri.getLastPathSegment());

        // The submission uri has thirteen parts separated by "&". The seventh part, g, is to
        // become case_id=<new id>, and the new id must begin with the user id 42.
        DartSide.call("startNewActivity", map("page", "LoadSubmissionActivity", "user_id", "42",
                "details", new ArrayList<>(List.of(map("_id", id, "submissionUri", "a&b&c&d&e&f&g&h&i&j&k&l&m")))));

        String caseId = column(uri, "caseId");
        assertTrue(caseId.startsWith("42"));
        assertEquals("a&b&c&d&e&f&case_id=" + caseId + "&h&i&j&k&l&m", column(uri, "submissionUri"));
        assertOpensForEditing(uri);
    }

    @Test
    public void remoteSubmissionIsSavedInsideTheInstancesDirectory() throws Exception {
        String instances = new StoragePathProvider().getDirPath(StorageSubdirectory.INSTANCES);

        // A form name containing ".." would point outside the instances directory, so this call
        // must write no row and start nothing.
        DartSide.call("startNewActivity", map("page", "LoadRemoteSubmissions", "xml", "<data/>",
                "details", map("form_name", "../../x", "xform_id_string", "f1")));
        try (Cursor cursor = resolver.query(InstanceColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertNull(nextStarted());

        DartSide.call("startNewActivity", map("page", "LoadRemoteSubmissions", "xml", "<data/>",
                "notification_id", "n1",
                "details", map("form_name", "Site Survey", "xform_id_string", "f1", "instance_uuid", "u9")));

        // The first row inserted into this test's fresh database has id 1.
        Uri uri = Uri.withAppendedPath(InstanceColumns.CONTENT_URI, "1");
        assertOpensForEditing(uri);
        File saved = new File(column(uri, "instanceFilePath"));
        // The file sits in its own folder directly under the instances directory, hence the two
        // getParentFile steps.
        assertEquals(new File(instances).getCanonicalFile(), saved.getParentFile().getParentFile().getCanonicalFile());
        // The xml argument must be written to the file unchanged.
        assertEquals("<data/>", new String(Files.readAllBytes(saved.toPath())));
        assertEquals("u9", column(uri, "instanceUuid"));
    }
}
