/*
 * Tests the splash activity's start-up: the storage and phone-state permission requests and what a
 * denial does, the error dialog when a directory cannot be made, the optional splash image, and
 * the hand-off to FlutterActivity on the engine cached as "2". It also tests three behaviours of
 * the method-call handler: notification data, the main menu page, and unknown methods. Permissions
 * are either granted up front through DartSide.launch or answered afterwards with
 * answerLastRequest. answerLastRequest gives the same result to every permission in the activity's
 * most recent request.
 */
package org.raltalor.collect.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import javax.imageio.ImageIO;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.R;
import org.raltalor.collect.android.preferences.PrefUtils;
import org.raltalor.collect.android.utilities.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private static void answerLastRequest(SplashScreenActivity activity, int result) {
        // Robolectric records permission requests instead of showing them, and this replays an
        // answer into the activity's callback with the request code the activity used.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void storageDeniedFinishes() {
        // Built without granting anything, so the activity's pending request is for storage.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        answerLastRequest(activity, PackageManager.PERMISSION_DENIED);

        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.splash));
    }

    @Test
    public void directoriesThatCannotBeMadeShowTheErrorDialogWhoseOkCloses() throws Exception {
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // A plain file named instances prevents a directory of that name from being made.
        assertTrue(new File(root, "instances").createNewFile());

        SplashScreenActivity activity = DartSide.launch(null, READ_STORAGE, STORAGE);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("instances"));
        assertNull(nextStarted());
        // Only pressing OK finishes the activity, and nothing has been started before the press.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedWithoutSplashStartsFlutterOnTheCachedEngine() {
        SplashScreenActivity activity = DartSide.launch();

        Intent flutter = nextStarted();
        assertEquals(FlutterActivity.class.getName(), flutter.getComponent().getClassName());
        // The intent names the engine by its cache id, so FlutterActivity takes up the same engine
        // that the handler was registered on.
        assertEquals("2", flutter.getStringExtra(FlutterActivity.EXTRA_CACHED_ENGINE_ID));
        assertEquals(activity.flutterEngine, FlutterEngineCache.getInstance().get("2"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashImageShowsScaledLogsItsEventThenFlutterStarts() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash.png");
        // The 1000 by 800 image is wider than the test screen, which forces downsampling when it
        // is decoded.
        ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", image);
        PrefUtils.getSharedPrefs().edit().putBoolean("showSplash", true)
                .putString("splashPath", image.getPath()).commit();

        SplashScreenActivity activity = DartSide.launch();

        ImageView splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_default).getVisibility());
        // 320 px screen, 1000 px image: sample size 4
        assertEquals(250, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());
        // The logged event carries an MD5 hash of the image path's bytes, not of the image
        // contents.
        String md5 = FileUtils.getMd5Hash(new java.io.ByteArrayInputStream(image.getPath().getBytes()));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("ShowSplashScreen"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains(md5));
        // While the splash is shown nothing starts at once; running 2000 ms of looper time lets
        // the delayed start of Flutter happen.
        assertNull(nextStarted());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(FlutterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void missingSplashKeepsTheDefaultAndPhoneStateDenialToastsAndFinishes() {
        PrefUtils.getSharedPrefs().edit().putBoolean("showSplash", true)
                .putString("splashPath", "/no/such/splash.png").commit();

        // Phone state is left ungranted, so the activity asks for it once storage has been
        // granted.
        SplashScreenActivity activity = DartSide.launch(null, READ_STORAGE, STORAGE);

        // The splash path names no file, so the default view stays visible and the image view
        // stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_default).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.READ_PHONE_STATE));
        assertTrue(!activity.isFinishing());

        answerLastRequest(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("must need read phone storage permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationDataComesBackOnlyFromAPushLaunchWhichDestroysTheEarlierEngine() {
        DartSide.launch();
        assertEquals("", DartSide.call("getNotificationData", null));
        FlutterEngine earlier = FlutterEngineCache.getInstance().get("2");

        // Only a launch whose intent carries pushnotification and data hands the data back; a
        // plain launch gives an empty string.
        Intent push = new Intent().putExtra("pushnotification", "1").putExtra("data", "{\"id\":7}");
        DartSide.launch(push);
        assertEquals("{\"id\":7}", DartSide.call("getNotificationData", null));
        // The test expects the push launch to have destroyed the earlier engine, so a call through
        // that engine reaches no handler.
        assertEquals(DartSide.NOT_IMPLEMENTED, DartSide.call(earlier, "getNotificationData", null));
    }

    @Test
    public void mainMenuActivityOpens() {
        DartSide.launch();
        nextStarted();
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("page", "mainMenuActivity");

        DartSide.call("startNewActivity", arguments);

        assertEquals(MainMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anyOtherMethodIsNotImplemented() {
        DartSide.launch();
        // A method name the handler does not know is answered with notImplemented.
        assertEquals(DartSide.NOT_IMPLEMENTED, DartSide.call("noSuchMethod", null));
    }
}
