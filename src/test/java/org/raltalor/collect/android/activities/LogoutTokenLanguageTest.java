/*
 * Tests three channel calls: logout, getFirebaseToken and changeLanguage. Logout must clear all
 * instances and forms along with their files and leave a new messaging token in preferences. Its
 * effects land after the call returns, so they are polled with DartSide.idleUntil. The other two
 * tests read state right after the call. Each test starts from a fresh launch with the default
 * permissions.
 */
package org.raltalor.collect.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.preferences.PrefUtils;
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import org.raltalor.collect.android.storage.StoragePathProvider;
import org.raltalor.collect.android.storage.StorageSubdirectory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoutTokenLanguageTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void launch() {
        DartSide.launch();
    }

    /**
     * Counts every row behind the given content uri.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void logoutDeletesEveryInstanceAndFormWithTheirFilesAndRefreshesTheToken() throws Exception {
        // The instance file lives in its own folder under the instances directory, so logout must
        // remove the folder as well as the file.
        File folder = new File(new StoragePathProvider().getDirPath(StorageSubdirectory.INSTANCES), "Survey_1");
        assertTrue(folder.mkdirs());
        File instanceFile = new File(folder, "Survey_1.xml");
        // The form file sits in app files, outside the instances directory, so its removal can
        // only come from the row's formFilePath.
        File formFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Survey.xml");
        assertTrue(instanceFile.createNewFile() && formFile.createNewFile());
        ContentValues instance = new ContentValues();
        instance.put("displayName", "Survey");
        instance.put("status", "incomplete");
        instance.put("instanceFilePath", instanceFile.getPath());
        resolver.insert(InstanceColumns.CONTENT_URI, instance);
        ContentValues form = new ContentValues();
        form.put("displayName", "Survey");
        form.put("jrFormId", "f1");
        form.put("formFilePath", formFile.getPath());
        resolver.insert(FormsColumns.CONTENT_URI, form);

        DartSide.call("logout", null);

        // Waits until the forms table is empty, taken as the sign that clearing has finished;
        // instances and files are checked afterwards.
        assertTrue(DartSide.idleUntil(() -> count(FormsColumns.CONTENT_URI) == 0));
        assertEquals(0, count(InstanceColumns.CONTENT_URI));
        assertFalse(folder.exists());
        assertFalse(formFile.exists());
        assertTrue(DartSide.idleUntil(() -> "Data cleared!".equals(ShadowToast.getTextOfLatestToast())));
        // Any non-null value passes, since the stub messaging client issues a random token after
        // the old one is deleted.
        assertNotNull(PrefUtils.getSharedPrefs().getString("token", null));
    }

    @Test
    public void firebaseTokenIsTheStoredOneOrEmpty() {
        // With no token stored, the reply is an empty string rather than null.
        assertEquals("", DartSide.call("getFirebaseToken", null));

        // commit, not apply, so the value is written before the call reads it.
        PrefUtils.getSharedPrefs().edit().putString("token", "t1").commit();
        assertEquals("t1", DartSide.call("getFirebaseToken", null));
    }

    @Test
    public void changeLanguageSetsTheLocaleAndStoresIt() {
        // Locale.setDefault affects the whole process, so the previous default is restored in
        // finally to keep other tests unaffected.
        Locale before = Locale.getDefault();
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("language_code", "fr");
        try {
            DartSide.call("changeLanguage", arguments);

            assertEquals("fr", Locale.getDefault().getLanguage());
            assertEquals("fr", PrefUtils.getSharedPrefs().getString("app_language", null));
        } finally {
            Locale.setDefault(before);
        }
    }
}
