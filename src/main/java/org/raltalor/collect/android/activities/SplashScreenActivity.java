/*
 * Starts the app's Flutter interface on a freshly created engine and answers that interface's
 * calls over a method channel, after storage permission is granted and an optional splash image
 * has been shown. onCreate destroys any engine already cached under ENGINE_ID, starts and caches a
 * new one, and asks for storage permission. On grant it creates the storage folders and calls
 * init, which either shows the splash image for SPLASH_TIMEOUT or goes straight to
 * endSplashScreen. endSplashScreen installs the channel handler, opens FlutterActivity on the
 * cached engine and finishes this activity. The handler answers queries about instances,
 * notifications and tokens, and for startNewActivity it copies request values into static fields
 * of Collect before opening download, upload or form entry screens.
 */
package org.raltalor.collect.android.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import org.raltalor.collect.android.R;
import org.raltalor.collect.android.analytics.Analytics;
import org.raltalor.collect.android.application.Collect;
import org.raltalor.collect.android.dao.FormsDao;
import org.raltalor.collect.android.dao.InstancesDao;
import org.raltalor.collect.android.firebase.MyFirebaseMessagingService;
import org.raltalor.collect.android.forms.DatabaseFormRepository;
import org.raltalor.collect.android.injection.DaggerUtils;
import org.raltalor.collect.android.instances.DatabaseInstancesRepository;
import org.raltalor.collect.android.instances.Instance;
import org.raltalor.collect.android.listeners.DeleteInstancesListener;
import org.raltalor.collect.android.listeners.PermissionListener;
import org.raltalor.collect.android.preferences.GeneralSharedPreferences;
import org.raltalor.collect.android.preferences.PrefUtils;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.storage.StorageInitializer;
import org.raltalor.collect.android.storage.StoragePathProvider;
import org.raltalor.collect.android.storage.StorageSubdirectory;
import org.raltalor.collect.android.storage.migration.StorageMigrationRepository;
import org.raltalor.collect.android.tasks.DeleteFormsTask;
import org.raltalor.collect.android.tasks.DeleteInstancesTask;
import org.raltalor.collect.android.utilities.ApplicationConstants;
import org.raltalor.collect.android.utilities.DialogUtils;
import org.raltalor.collect.android.utilities.FileUtils;
import org.raltalor.collect.android.utilities.LocaleHelper;
import org.raltalor.collect.android.utilities.PermissionUtils;
import org.raltalor.collect.android.utilities.ToastUtils;
import org.raltalor.collect.utilities.ZiteUtils;

import timber.log.Timber;

public class SplashScreenActivity extends CollectAbstractActivity {
    /**
     * Passed as the last argument of the error dialog shown when the storage folders cannot be
     * created.
     */
    private static final boolean EXIT = true;
    /**
     * Delay in milliseconds, the unit Handler.postDelayed uses, between showing the splash image
     * and calling endSplashScreen.
     */
    private static final int SPLASH_TIMEOUT = 2000;
    /**
     * Cache key for the engine: onCreate stores the engine under it and endSplashScreen opens
     * FlutterActivity with it, so both must use the same value.
     */
    private static final String ENGINE_ID = "2";

    /**
     * Screen width in pixels, set in init before any splash image is decoded. decodeFile uses it
     * as the limit for both the height and the width of the image.
     */
    private int imageMaxWidth;

    @Inject
    StoragePathProvider storagePathProvider;

    @Inject
    Analytics analytics;

    //Flutter related variables
    FlutterEngine flutterEngine;
    /**
     * Channel on the engine's Dart executor. The Dart side must use the same channel name, and
     * nothing answers its calls until endSplashScreen sets the handler.
     */
    MethodChannel channel;
    /**
     * Holds the "data" extra of a push notification launch, sent to Dart by getNotificationData.
     * It stays empty unless the intent has "pushnotification", and it can become null if that
     * intent has no "data" extra.
     */
    String notificationData = "";


    @Inject
    StorageMigrationRepository storageMigrationRepository;

    @Inject
    PermissionUtils permissionUtils;

    @Inject
    GeneralSharedPreferences generalSharedPreferences;

    /**
     * Engine setup runs before super.onCreate, and dependency injection runs before the permission
     * request, because the permission callbacks and init use the injected fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // permitAll lifts the thread policy, so the database queries and file writes that the
        // channel handler runs on the main thread are not flagged by StrictMode. The check passes
        // on every version above GINGERBREAD.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // A launch again, e.g. from a notification tap, replaces the engine cached by an earlier
        // launch, so that engine is destroyed first.
        FlutterEngine cachedEngine = FlutterEngineCache.getInstance().get(ENGINE_ID);
        if (cachedEngine != null) {
            cachedEngine.destroy();
        }
        // Instantiate a FlutterEngine.
        flutterEngine = new FlutterEngine(this);
        // Start executing Dart code to pre-warm the FlutterEngine.
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        );
        // Cache the FlutterEngine to be used by FlutterActivity.
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine);
        // Created after the Dart entrypoint starts. The handler is attached only later, in
        // endSplashScreen.
        channel = new MethodChannel(flutterEngine.getDartExecutor(), "odk_activity");

        super.onCreate(savedInstanceState);
        Timber.d("Splash Screen: ");
        // Android accepts requestWindowFeature only before setContentView, which init calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fills the @Inject fields. It must come before the permissionUtils call below and before
        // init reads generalSharedPreferences.
        DaggerUtils.getComponent(this).inject(this);


        // Only the "pushnotification" extra is checked for presence; the message text comes from
        // the separate "data" extra.
        if (getIntent().hasExtra("pushnotification")) {
            String message = getIntent().getStringExtra("data");
            Timber.d("Firebase sendNotification Message Body Splash Screen: %s ", message);
            notificationData = message;
        }


        // init runs only after the permission is granted and the storage folders exist. A folder
        // failure shows the error dialog and returns without calling init, and a denial closes the
        // activity.
        permissionUtils.requestStoragePermissions(this, new PermissionListener() {
            @Override
            public void granted() {
                try {
                    new StorageInitializer().createOdkDirsOnStorage();
                } catch (RuntimeException e) {
                    DialogUtils.showDialog(DialogUtils.createErrorDialog(SplashScreenActivity.this, e.getMessage(), EXIT),
                            SplashScreenActivity.this);
                    return;
                }
                // Passes the launch intent, although init does not read its argument.
                init(getIntent());
            }

            @Override
            public void denied() {
                finish();
            }

        });

    }

    /**
     * Asks for phone state permission if needed, then sets the layout and decides whether to show
     * the splash. The grant callback is empty, so the code after the request runs at once,
     * whatever the user later answers. Only a denial affects the flow, by closing the activity.
     */
    private void init(Intent intent) {


        if (!permissionUtils.isReadPhoneStatePermissionGranted(getApplicationContext())) {
            permissionUtils.requestReadPhoneStatePermission(this, true, new PermissionListener() {
                @Override
                public void granted() {
                }

                @Override
                public void denied() {
                    ToastUtils.showLongToast("must need read phone storage permissions");
                    finish();
                }
            });
        }


        // Application resources give the display metrics of the whole screen, so the width stays
        // the same whatever size the window has.
        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

        imageMaxWidth = metrics.widthPixels;

        setContentView(R.layout.splash_screen);

        // Defaults to false, so the splash is skipped unless the preference was set. When it is
        // true, splashPath must be a non-null String: the cast, new File(splashPath) and
        // splashPath.getBytes() all depend on it.
        boolean showSplashScreen = generalSharedPreferences.getBoolean("showSplash", false);
        String splashPath = (String) generalSharedPreferences.get("splashPath");




        if (showSplashScreen) {
            startSplashScreen(splashPath);
            // Hashes the bytes of the path string (platform default charset), not the image file.
            // The analytics event therefore identifies which splash path was shown without logging
            // the path itself.
            String md5Hash = FileUtils.getMd5Hash(new ByteArrayInputStream(splashPath.getBytes()));
            analytics.logEvent("ShowSplashScreen", md5Hash, "");
        } else {
            // No splash: the Flutter screen opens immediately.
            endSplashScreen();
        }

    }



    /**
     * Reads the _id of every instance row as a string and parses it to Long. moveToPosition(-1)
     * puts the cursor before the first row, so the first moveToNext lands on row 0. A
     * NumberFormatException ends the loop and returns only the ids parsed so far. The finally
     * block closes the cursor on every path.
     */
    private static Long[] getAllInstancesIds() {
        ArrayList<Long> instanceIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = (new InstancesDao()).getInstancesCursor();
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    instanceIds.add(Long.valueOf(cursor.getString(cursor.getColumnIndex(InstanceProviderAPI.InstanceColumns._ID))));
                }
            }
        } catch (NumberFormatException e) {
            Timber.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return instanceIds.toArray(new Long[instanceIds.size()]);
    }

    /**
     * Same loop as getAllInstancesIds, applied to the forms table: every form _id is parsed to
     * Long, and a parse failure returns only the ids read before it. The cursor is closed in
     * finally.
     */
    private static Long[] getAllFormsIds() {
        ArrayList<Long> formIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = (new FormsDao()).getFormsCursor();
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    formIds.add(Long.valueOf(cursor.getString(cursor.getColumnIndex(FormsProviderAPI.FormsColumns._ID))));
                }
            }
        } catch (NumberFormatException e) {
            Timber.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return formIds.toArray(new Long[formIds.size()]);
    }

    /**
     * Deletes every instance, then every form. Form deletion starts from the instance task's
     * deleteComplete callback, so forms are removed only after the instance task reports
     * completion. The form ids are read at that moment, not when this method is called.
     */
    private static void removeFormsAndInstances(final Context context) {
        DatabaseInstancesRepository databaseInstancesRepository = new DatabaseInstancesRepository();
        DatabaseFormRepository databaseFormRepository = new DatabaseFormRepository();
        DeleteInstancesTask deleteInstancesTask = new DeleteInstancesTask();
        deleteInstancesTask.setDeleteListener(new DeleteInstancesListener() {
            @Override
            public void deleteComplete(int deletedInstances) {

                DeleteFormsTask deleteFormsTask = new DeleteFormsTask();
                // Ids are queried here, inside the callback, so the list reflects the forms table
                // as it is after the instances were deleted.
                deleteFormsTask.execute(getAllFormsIds());


            }

            @Override
            public void progressUpdate(int progress, int total) {
                // Only logged; progress is never shown to the user.
                Timber.i("Deleting %s out of %s INSTANCES", progress, total);
            }
        });
        // begin loading
        deleteInstancesTask.execute(getAllInstancesIds());
    }

    /**
     * Replaces each space with an underscore, e.g. "Site Visit" becomes "Site_Visit". Other
     * characters are kept as they are.
     */
    private String formatFileName(String filename) {
        return filename.replace(" ", "_");
    }

    /**
     * Appends a timestamp in year-month-day_hour-minute-second form. Locale.ENGLISH keeps the
     * digits ASCII whatever the device language, so the file names stay the same in every
     * language.
     */
    private String addDateTimeToFileName(String filename) {
        String dateTime = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH).
                format(Calendar.getInstance().getTime());
        return filename + "_" + dateTime;
    }

    /**
     * Returns {file name with ".xml", folder path}. The folder is the instances directory plus the
     * timestamped name, so each instance gets its own folder named like its file without the
     * extension. For form "Site Visit" the result is "Site_Visit_<stamp>.xml" inside
     * "<instances>/Site_Visit_<stamp>". formatFileName runs over the whole path, so spaces in the
     * directory part become underscores too.
     */
    String[] getNameAndPath(String formName) {
        String fileName = formatFileName(addDateTimeToFileName(formName));
        String instancePath = formatFileName(storagePathProvider.getDirPath(StorageSubdirectory.INSTANCES) + File.separator + fileName);
        fileName += ".xml";
        return new String[]{fileName, instancePath};
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the check. Adding the
     * separator means a sibling such as "/a/instances2" does not match the base "/a/instances",
     * and the directory itself does not count as inside. An IOException is logged and treated as
     * outside.
     */
    private static boolean isInsideDirectory(File file, String dirPath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Converts the Instance into ContentValues, inserts the row through InstancesDao and returns
     * the content URI of the new row.
     */
    private Uri saveInstance(Instance instance) {
        InstancesDao instancesDao = new InstancesDao();
        ContentValues instanceValues = instancesDao.getValuesFromInstanceObject(instance);
        Uri insertInstanceUri = instancesDao.saveInstance(instanceValues);
        Timber.i("Downloaded and saved instance at %s", insertInstanceUri);

        return insertInstanceUri;
    }

    /**
     * Writes the XML received from Dart into a new instance folder, copies the request ids into
     * Collect's static fields, saves an "incomplete" instance row and then opens that row. It
     * stops without side effects if the path check or the file write fails.
     * Collect.NOTIFICATION_ID must already be set by the caller, because it is copied into the
     * row.
     */
    private void launchRemoteInstance(HashMap notificationDetail, String responseString, String action) {
        // extract name
        Timber.d(notificationDetail.toString());
        Instance.Builder instanceBuilder = new Instance.Builder();
        String formName = (String) notificationDetail.get("form_name");
        String formVersion = (String) notificationDetail.get("form_version");
        String projectId = (String) notificationDetail.get("project_id");
        String siteId = (String) notificationDetail.get("site_id");
        String formId = (String) notificationDetail.get("xform_id_string");
        String caseId = (String) notificationDetail.get("case_id");
        String workflowId = (String) notificationDetail.get("workflow_id");
        String form_Id = (String) notificationDetail.get("form_id");
        String xform_Id = (String) notificationDetail.get("xform_id");
        String previous_instanceUuid = (String) notificationDetail.get("instance_uuid");
        // The form name comes from the notification map and becomes part of both the folder name
        // and the file name.
        String[] nameAndPath = getNameAndPath(formName);

        File savedXML = new File(nameAndPath[1] + File.separator + nameAndPath[0]);
        // A form name containing ".." or separators could lead outside the instances directory.
        // This check returns before any folder or file is created in that case.
        if (!isInsideDirectory(savedXML, storagePathProvider.getDirPath(StorageSubdirectory.INSTANCES))) {
            Timber.w("Instance path for form %s is outside the instances directory", formName);
            return;
        }
        Calendar calendar = Calendar.getInstance();

        // Creates the per-instance folder. The XML is written with FileWriter using the platform
        // default charset. A write failure is printed, and no instance row is saved.
        savedXML.getParentFile().mkdirs();
        // create xml form of responseSring
        try (FileWriter fileWriter = new FileWriter(savedXML)) {
            fileWriter.write(responseString);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // These static fields are set only after the XML file is written, so a failed write leaves
        // the earlier values in place.
        Collect.PROJECT_ID = projectId;
        Collect.SITE_ID = siteId;
        Collect.CASE_ID = caseId;
        Collect.XFORM_ID = xform_Id;
        Collect.ZFORM_ID = form_Id;
        Collect.WORKFLOW_ID = workflowId;
        // Stored as the string "True", not a boolean; the other branches set "False".
        Collect.IS_RESUBMISSION = "True";
        Collect.PREVIOUS_INSTANCE_ID = previous_instanceUuid;


        instanceBuilder.displayName(formName);
        instanceBuilder.caseID(caseId);
        instanceBuilder.projectId(projectId);
        instanceBuilder.siteId(siteId);
        instanceBuilder.jrFormId(formId);
        // Keeps the uuid of the earlier instance from the notification, so the new row carries the
        // uuid it was sent with.
        instanceBuilder.instanceUuID(previous_instanceUuid);
        instanceBuilder.notificationID(Collect.NOTIFICATION_ID);
        instanceBuilder.jrVersion(formVersion);
        // The row is saved as incomplete but marked editable, so form entry opens it for editing.
        instanceBuilder.status("incomplete");
        instanceBuilder.instanceFilePath(savedXML.getAbsolutePath());
        instanceBuilder.lastStatusChangeDate(calendar.getTimeInMillis());
        instanceBuilder.canEditWhenComplete(true);

        // add a instance record in db
        Uri insertInstanceUri = saveInstance(instanceBuilder.build());

        // When the launch intent asked to pick, the new row's URI becomes the activity result;
        // otherwise form entry is opened on it in EDIT_SAVED mode and this activity closes.
        if (Intent.ACTION_PICK.equals(action)) {
            // caller is waiting on a picked form
            setResult(RESULT_OK, new Intent().setData(insertInstanceUri));
        } else {
            // caller wants to view/edit a form, so launch formentryactivity
            Intent formEntryIntent = new Intent(Intent.ACTION_EDIT, insertInstanceUri);
            formEntryIntent.putExtra(ApplicationConstants.BundleKeys.FORM_MODE, ApplicationConstants.FormModes.EDIT_SAVED);
            startActivity(formEntryIntent);
            finish();
        }
    }


    /**
     * Sets the channel handler, opens FlutterActivity on the engine cached in onCreate and
     * finishes this activity. The handler is a lambda, so "this" inside it is still this activity.
     * Each call is matched on call.method; names it does not know get notImplemented.
     */
    private void endSplashScreen() {
        channel.setMethodCallHandler(
                (call, result) -> {
                    Timber.d("i am here");
                    // Returns the unsent instances as one string built by
                    // ZiteUtils.cursorToString, or an empty string when the DAO returns no cursor.
                    if (call.method.equals("getSavedForms")) {
                        InstancesDao instancesDao = new InstancesDao();
                        Cursor cursor = instancesDao.getUnsentInstancesCursor();
                        String savedInstances = "";

                        if (cursor != null) {
                            savedInstances = ZiteUtils.cursorToString(cursor);
                        }
                        Timber.d("SplashScreenActivity, savedInstances:: %s", savedInstances);
                        result.success(savedInstances);
                    } else if (call.method.equals("getInstanceByUuid")) {
                        InstancesDao instancesDao = new InstancesDao();
                        Cursor cursor = instancesDao.getInstancesCursor(null, "instanceUuid=?",
                                new String[]{call.argument("uuid")}, null);
                        String savedInstances = "";

                        if (cursor != null) {
                            savedInstances = ZiteUtils.cursorToString(cursor);
                        }
                        Timber.d("SplashScreenActivity, savedInstances:: %s", savedInstances);
                        result.success(savedInstances);
                    } else if (call.method.equals("getNotificationIds")) {
                        InstancesDao instancesDao = new InstancesDao();
                        // The list goes back to Dart as is; the standard method codec sends Java
                        // lists as Dart lists.
                        ArrayList<String> notificationIds = instancesDao.getSavedNotificationIds();

                        result.success(notificationIds);
                    } else if (call.method.equals("changeLanguage")) {
                        String languageCode = call.argument("language_code");
                        Locale locale = new Locale(languageCode);
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config,
                                getBaseContext().getResources().getDisplayMetrics());
                        // set shared pref to set new i18n context
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("app_language", languageCode);
                        editor.apply();
                        LocaleHelper localeHelper = new LocaleHelper();
                        localeHelper.updateLocale(this);
                    } else if (call.method.equals("logout")) {
                        MyFirebaseMessagingService myFirebaseMessagingService = new MyFirebaseMessagingService();
                        myFirebaseMessagingService.tokenRefreshForcefully();
                        Completable.fromAction(new Action() {
                                                   @Override
                                                   public void run() throws Exception {
                                                       removeFormsAndInstances(getApplicationContext());
                                                   }
                                               }
                        )
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {
                                        // Called once removeFormsAndInstances returns, which is
                                        // when the instance delete task has been started.
                                        ToastUtils.showLongToast("Data cleared!");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToastUtils.showLongToast(String.format("Could not logout! %s", e.getMessage()));
                                    }
                                });

                    } else if (call.method.equals("getFirebaseToken")) {
                        MyFirebaseMessagingService myFirebaseMessagingService = new MyFirebaseMessagingService();
                        String token = myFirebaseMessagingService.getFirebaseTokenFromPrefs();

                        if (token == null || token.isEmpty()) {
                            token = "";
                        }
                        Timber.d("SplashScreenActivity, getFirebaseToken :: %s", token);
                        result.success(token);

                    } else if (call.method.equals("getNotificationData")) {
                        // Sends the value captured in onCreate; it is empty when the app was not
                        // opened from a push notification.
                        Timber.d("SplashScreenActivity, getNotificationData :: %s", notificationData);
                        result.success(notificationData);
                    } else if (call.method.equals("startNewActivity")) {
                        // get the page from which activity page is being called
                        String page = call.argument("page");


                        Intent formEntryIntent = null;
                        String intentAction = getIntent().getAction();
                        // Cleared first, so a notification id set by an earlier call does not
                        // carry over into a branch that does not set one.
                        Collect.NOTIFICATION_ID = "";

                        switch (page) {
                            case "mainMenuActivity":
                                // The main menu opens on top; this activity is not finished here.
                                Intent mainMenuIntent = new Intent(SplashScreenActivity.this, MainMenuActivity.class);
                                startActivity(mainMenuIntent);
                                break;
                            // Reopens a saved instance for review: it looks the row up by the
                            // "instance_uuid" in "details", stores the notification id on that
                            // row, and then opens the row or returns it to a picking caller.
                            case "LoadSubmissionForReview": {
                                Collect.IS_RESUBMISSION = "True";
                                HashMap notificationDetail = call.argument("details");
                                String savedInstanceUUID = (String) notificationDetail.get("instance_uuid");
                                String notificationUserId = call.argument("user_id");
                                String firebaseToken = call.argument("token");
                                String caseId = (String) notificationDetail.get("case_id");

                                // A blank case id is replaced by the user id followed by the
                                // current time in milliseconds, e.g. user "u7" at time 12345 gives
                                // "u712345".
                                if (caseId == null || caseId.isEmpty() || caseId.trim().isEmpty()) {
                                    caseId = notificationUserId + Calendar.getInstance().getTimeInMillis();
                                }

                                Collect.CASE_ID = caseId;

                                String notification_uuid = "";
                                try {
                                    // call.argument is generic, so a non-string value fails the
                                    // cast on this assignment. The catch logs it, and
                                    // notification_uuid stays "".
                                    notification_uuid = call.argument("notification_id");
                                } catch (Exception e) {
                                    Timber.e(e, "notification id is null");
                                }
                                Collect.NOTIFICATION_ID = notification_uuid;
                                Collect.USER_ID = notificationUserId;
                                Collect.TOKEN = firebaseToken;
                                final String[] instanceId = {savedInstanceUUID};
                                // A missing uuid only shows a toast; no screen is opened.
                                if (instanceId[0] == null) {
                                    ToastUtils.showLongToast("Invalid instance Id");
                                } else {
                                    InstancesDao instancesDao = new InstancesDao();
                                    try {
                                        Cursor instanceCursor = instancesDao.getInstancesCursor(null, "instanceUuid=?",
                                                instanceId, null);
                                        // A null cursor shows a toast, and break leaves the
                                        // switch. An empty cursor instead makes getString throw
                                        // CursorIndexOutOfBoundsException, which the catch below
                                        // prints.
                                        if (instanceCursor == null) {
                                            ToastUtils.showLongToast("Sorry instance not found in your device.");
                                            break;
                                        } else {
                                            instanceCursor.moveToFirst();
                                            Uri instanceUri =
                                                    Uri.withAppendedPath(InstanceProviderAPI.InstanceColumns.CONTENT_URI, instanceCursor.getString(instanceCursor.getColumnIndex(InstanceProviderAPI.InstanceColumns._ID)));
                                            // The uuid is read back from the matched row and
                                            // becomes Collect.PREVIOUS_INSTANCE_ID.
                                            String previous_instace_UUID = instanceCursor.getString(instanceCursor.getColumnIndex("instanceUuid"));
                                            instanceCursor.close();
                                            Collect.PREVIOUS_INSTANCE_ID = previous_instace_UUID;

                                            // The row's notificationId is updated only when a
                                            // non-empty notification id arrived.
                                            if (notification_uuid != null && !notification_uuid.isEmpty()) {
                                                ContentValues cv = new ContentValues();
                                                cv.put("notificationId", notification_uuid);
                                                instancesDao.updateInstance(cv, "instanceUuid=?", instanceId);
                                            }
                                            if (Intent.ACTION_PICK.equals(intentAction)) {
                                                // caller is waiting on a picked form
                                                setResult(RESULT_OK, new Intent().setData(instanceUri));
                                            } else {
                                                // caller wants to view/edit a form, so launch formentryactivity
                                                Intent editIntent = new Intent(Intent.ACTION_EDIT, instanceUri);
                                                editIntent.putExtra(ApplicationConstants.BundleKeys.FORM_MODE, ApplicationConstants.FormModes.EDIT_SAVED);
                                                startActivity(editIntent);
                                                finish();
                                            }
                                        }
                                    } catch (CursorIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }

                                    Timber.i(savedInstanceUUID);
                                }
                                break;
                            }
                            // Prepares a form download or opens an existing form. It copies the
                            // arguments into Collect's static fields and a Bundle, then chooses
                            // between the download list and form entry, depending on how many
                            // forms were requested and whether the call came from a notification.
                            case "FormDownloadListActivity": {
                                Collect.IS_RESUBMISSION = "False";
                                Bundle bundle = new Bundle();
                                String formId = call.argument("x_form_id");
                                Timber.d("formId = %s", formId);
                                String projectId = call.argument("project_id");
                                String username = call.argument("username");
                                String password = call.argument("password");
                                String siteId = call.argument("site_id");
                                String userId = call.argument("user_id");
                                String token = call.argument("token");
                                String zFormId = call.argument("z_form_id");
                                String isBulkSync = call.argument("is_bulk_sync");
                                String isFromNotification = call.argument("is_from_notification");
                                String workflowID = call.argument("workflow_id");
                                String case_id = call.argument("case_id");
                                String submissionType = call.argument("type");
                                Collect.SUBMISSION_TYPE = submissionType;


                                try {
                                    String latitude = call.argument("latitude");
                                    String longitude = call.argument("longitude");
                                    // These fields are set to whatever arrived, including null
                                    // when Dart sent no coordinates.
                                    Collect.SUBMISSION_LATITUDE = latitude;
                                    Collect.SUBMISSION_LONGITUDE = longitude;
                                } catch (NullPointerException npe) {
                                    npe.printStackTrace();
                                }

                                String notification_id = "";
                                try {
                                    notification_id = call.argument("notification_id");
                                } catch (Exception e) {
                                    Timber.e(e, "notification id is null");
                                }

                                // Same fallback as in review mode: user id followed by the current
                                // time in milliseconds.
                                if ((case_id == null) || case_id.isEmpty() || case_id.trim().isEmpty()) {
                                    case_id = userId + Calendar.getInstance().getTimeInMillis();
                                }
                                Collect.CASE_ID = case_id;

                                // Only the exact lowercase string "true" sets the flag; "True" or
                                // a missing value gives false.
                                if (isBulkSync != null && isBulkSync.equals("true")) {
                                    Collect.IS_BULK_SYNC = true;
                                } else {
                                    Collect.IS_BULK_SYNC = false;
                                }
                                if (isFromNotification != null && isFromNotification.equals("true")) {
                                    Collect.IS_FROM_NOTIFICATION = true;
                                } else {
                                    Collect.IS_FROM_NOTIFICATION = false;
                                }
                                Timber.d("FormDownloadListActivity : project_id = %s, site_id = %s, zform_id = %s, xform_id = %s, user_id = %s", projectId, siteId, zFormId, formId, userId);


                                // Comma-separated ids become arrays, and x_form_id and z_form_id
                                // are split the same way, so their positions pair up. For example
                                // "a,b" and "1,2" give ["a","b"] and ["1","2"]. A single id is
                                // wrapped in a one-element array, and a null x_form_id throws on
                                // contains.
                                String[] xFormIds;
                                String[] zFormIds;
                                if (formId.contains(",")) {
                                    xFormIds = formId.split(",");
                                    zFormIds = zFormId.split(",");
                                } else {
                                    xFormIds = new String[]{formId};
                                    zFormIds = new String[]{zFormId};
                                }
                                bundle.putStringArray("FORM_IDS", xFormIds);
                                bundle.putString("USERNAME", username);
                                bundle.putString("PASSWORD", password);
                                bundle.putString("token", token);
                                bundle.putString("URL", ApplicationConstants.ApiEndpoints.defaultServerUrl);
                                // Reads "project_id" from the call again instead of using
                                // projectId; both give the same argument.
                                bundle.putString("PROJECT_ID", call.argument("project_id"));
                                bundle.putString("SITE_ID", siteId);
                                bundle.putString("USER_ID", userId);
                                bundle.putString("workflow_id", workflowID);
                                bundle.putString("case_id", case_id);
                                bundle.putStringArray("Z_FORM_ID", zFormIds);

                                // The download list receives the whole bundle, and this activity
                                // stays open in this path.
                                if (xFormIds.length > 1 || Collect.IS_FROM_NOTIFICATION) {
                                    // several forms or opened from a notification: go to the download list
                                    formEntryIntent = new Intent(this.getApplicationContext(), FormDownloadListActivity.class);
                                    formEntryIntent.putExtras(bundle);
                                    startActivity(formEntryIntent);
                                } else {
                                    // single item being downloaded, try and find out if it already exists on the local device
                                    Collect.PROJECT_ID = projectId;
                                    // Form entry has no bundle, so the values it needs are placed
                                    // in Collect's static fields here.
                                    Collect.SITE_ID = siteId;
                                    Collect.USER_ID = userId;
                                    Collect.CASE_ID = case_id;
                                    Collect.TOKEN = token;
                                    Collect.WORKFLOW_ID = workflowID;
                                    Collect.ZFORM_ID = zFormIds[0];
                                    Collect.XFORM_ID = xFormIds[0];
                                    Collect.NOTIFICATION_ID = notification_id;
                                    Collect.SUBMISSION_TYPE = submissionType;

                                    // query the database for forms with this xform id
                                    try {
                                        FormsDao formsDao = new FormsDao();
                                        // Finds stored forms with this xform id. When none exist,
                                        // the download list is opened with the bundle and this
                                        // activity finishes.
                                        Cursor formsCursor = formsDao.getFormsCursorForXFormId(xFormIds[0]);
                                        if (formsCursor.getCount() <= 0) {
                                            formEntryIntent = new Intent(this.getApplicationContext(), FormDownloadListActivity.class);
                                            formEntryIntent.putExtras(bundle);
                                            startActivity(formEntryIntent);
                                            finish();
                                        }
                                        // Outside bulk sync, moveToLast picks the last row the
                                        // query returns, and that row's _id is appended to the
                                        // forms content URI. In bulk sync the activity only
                                        // finishes.
                                        if (!Collect.IS_BULK_SYNC) {
                                            formsCursor.moveToLast();
                                            String formUri = formsCursor.getString(formsCursor.getColumnIndex(FormsProviderAPI.FormsColumns._ID));
                                            formsCursor.close();
                                            Timber.d("FormDownload SplashScreen Activity, formUri = %s", formUri);
                                            Uri validatedFormUri = Uri.withAppendedPath(FormsProviderAPI.FormsColumns.CONTENT_URI, formUri);
                                            Timber.d("FormDownload SplashScreen Activity, formUri = %s", validatedFormUri.toString());
                                            if (Intent.ACTION_PICK.equals(intentAction)) {
                                                // caller is waiting on a picked form
                                                setResult(RESULT_OK, new Intent().setData(validatedFormUri));
                                            } else {
                                                // caller wants to view/edit a form, so launch formentryactivity
                                                Intent editIntent = new Intent(Intent.ACTION_EDIT, validatedFormUri);
                                                editIntent.putExtra(ApplicationConstants.BundleKeys.FORM_MODE, ApplicationConstants.FormModes.EDIT_SAVED);
                                                startActivity(editIntent);
                                                finish();
                                            }
                                        } else {
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        Timber.d("%s", e.getMessage());
                                        finish();
                                    }
                                }
                                break;
                            }
                            // Each entry of "details" is a map whose Integer "_id" is widened to
                            // long. For example [{_id:3},{_id:8}] gives {3, 8}. A missing "_id"
                            // throws while unboxing.
                            case "InstanceUploaderListActivity":
                                ArrayList idList = call.argument("details");
                                long[] instanceIds = new long[idList.size()];
                                for (int i = 0; i < idList.size(); i++) {
                                    HashMap<String, Integer> idMap = (HashMap<String, Integer>) idList.get(i);
                                    instanceIds[i] = new Long(idMap.get("_id"));
                                }
                                String uploadToken = call.argument("token");
                                Collect.TOKEN = uploadToken;


                                // The token is saved to shared preferences only when it is
                                // non-empty, while Collect.TOKEN is set in every case.
                                if (uploadToken != null && !uploadToken.isEmpty()) {
                                    Timber.d("has token");
                                    PrefUtils.getSharedPrefs().edit().putString("token", uploadToken).apply();
                                }

                                Timber.d("startNewActivity, token = %s", uploadToken);

                                Bundle uploadBundle = new Bundle();
                                uploadBundle.putString("URL", ApplicationConstants.ApiEndpoints.defaultServerUrl);
                                uploadBundle.putLongArray("upload_form_id", instanceIds);
                                uploadBundle.putString("token", uploadToken);


                                // The upload screen gets the instance ids, the server URL and the
                                // token through the bundle. This activity is not finished here.
                                Intent uploadIntent = new Intent(this.getApplicationContext(), InstanceUploaderListActivity.class);

                                uploadIntent.putExtras(uploadBundle);
                                startActivity(uploadIntent);
                                break;
                            // Opens a saved instance for resubmission. Only the first entry of
                            // "details" is read, for its _id, caseId and submissionUri.
                            case "LoadSubmissionActivity": {
                                Collect.IS_RESUBMISSION = "False";
                                InstancesDao instancesDao = new InstancesDao();
                                ArrayList instanceDetails = call.argument("details");
                                Integer instanceId = (Integer) ((HashMap) instanceDetails.get(0)).get("_id");
                                String prevCaseId = (String) ((HashMap) instanceDetails.get(0)).get("caseId");
                                String submissionUri = (String) ((HashMap) instanceDetails.get(0)).get("submissionUri");
                                String loadSubmissionUserId = call.argument("user_id");
                                String case_id = prevCaseId;

                                // Evaluated once and reused below: the row is updated with a new
                                // case id, and the submission URI rewritten, only when the stored
                                // case id was blank.
                                boolean case_id_null = (case_id == null) || case_id.isEmpty() || case_id.trim().isEmpty();
//                                 if case id is already there then do not populate case id again
                                if (case_id_null) {
                                    case_id = loadSubmissionUserId + Calendar.getInstance().getTimeInMillis();
                                }
                                Collect.CASE_ID = case_id;
                                String id = instanceId.toString();
                                final String[] instanceIdModified = {id};

                                try {
                                    Cursor instanceCursor = instancesDao.getInstancesCursorForId(id);
                                    // An empty result makes getString throw
                                    // CursorIndexOutOfBoundsException, handled by the catch at the
                                    // end of this branch.
                                    instanceCursor.moveToFirst();
                                    Uri instanceUri =
                                            Uri.withAppendedPath(InstanceProviderAPI.InstanceColumns.CONTENT_URI, instanceCursor.getString(instanceCursor.getColumnIndex(InstanceProviderAPI.InstanceColumns._ID)));
                                    instanceCursor.close();
                                    // Reads the launch intent's action again; it is the same value
                                    // read at the start of startNewActivity.
                                    intentAction = getIntent().getAction();
                                    if (case_id_null) {
                                        ContentValues contentValues = new ContentValues();
                                        Timber.d("LoadSubmissionActivity  instanceDetails : %s", instanceDetails.toString());
                                        Timber.d("LoadSubmissionActivity  submissionUri : %s", submissionUri);
                                        contentValues.put("caseId", case_id);
                                        if (!(submissionUri == null || submissionUri.isEmpty() || submissionUri.trim().isEmpty())) {
                                            // Rebuilds the URI from its "&"-separated parts,
                                            // replacing the seventh with a case_id parameter. The
                                            // twelfth part keeps the rest of the URI. For example,
                                            // "a&b&c&d&e&f&g&h&i&j&k&l&m" with case id "C" becomes
                                            // "a&b&c&d&e&f&case_id=C&h&i&j&k&l&m".
                                            String[] uriParams = submissionUri.split("&", 12);
                                            // split(…, 12) keeps any further "&" inside the last
                                            // element, so no part of the URI beyond the twelfth
                                            // separator is lost.
                                            String submissionParams = uriParams[0] + "&" + uriParams[1] + "&" + uriParams[2] + "&" + uriParams[3] + "&" + uriParams[4] + "&" + uriParams[5] + "&case_id=" + case_id + "&" + uriParams[7] + "&" + uriParams[8] + "&" + uriParams[9] + "&" + uriParams[10] + "&" + uriParams[11];
                                            Timber.d("LoadSubmissionActivity SubmissionParams : %s", submissionParams);
                                            // The rebuilt URI replaces the stored one only when a
                                            // URI was present; otherwise only caseId is written.
                                            contentValues.put("submissionUri", submissionParams);
                                        }

                                        // The update matches on the row's _id, using the id from
                                        // "details".
                                        instancesDao.updateInstance(contentValues, InstanceProviderAPI
                                                .InstanceColumns._ID + "=?", instanceIdModified);
                                    }
                                    if (Intent.ACTION_PICK.equals(intentAction)) {
                                        // caller is waiting on a picked form
                                        setResult(RESULT_OK, new Intent().setData(instanceUri));
                                    } else {
                                        // caller wants to view/edit a form, so launch formentryactivity
                                        Intent editIntent = new Intent(Intent.ACTION_EDIT, instanceUri);
                                        editIntent.putExtra(ApplicationConstants.BundleKeys.FORM_MODE, ApplicationConstants.FormModes.EDIT_SAVED);
                                        startActivity(editIntent);
                                        finish();
                                    }
                                } catch (CursorIndexOutOfBoundsException e) {
                                    Timber.d("%s", e.getMessage());
                                    finish();
                                }
                                break;
                            }
                            // Saves an instance from the XML text sent by Dart. NOTIFICATION_ID,
                            // USER_ID and TOKEN are set before launchRemoteInstance runs, because
                            // it copies NOTIFICATION_ID into the new row.
                            case "LoadRemoteSubmissions":
                                HashMap notificationDetail = call.argument("details");
                                Timber.d(notificationDetail.toString());
                                String responseString = call.argument("xml");
                                String notificationUserId = call.argument("user_id");
                                String firebaseToken = call.argument("token");
                                String notification_uuid = "";

                                try {
                                    notification_uuid = call.argument("notification_id");
                                } catch (Exception e) {
                                    Timber.e(e, "notification id is null");
                                }
                                Collect.NOTIFICATION_ID = notification_uuid;
                                Timber.d("loadRemoteSubmissions notification_uuid : %s", notification_uuid);
                                Timber.d("loadRemoteSubmissions notificationDetail : %s", notificationDetail);
                                Collect.USER_ID = notificationUserId;
                                Collect.TOKEN = firebaseToken;
                                launchRemoteInstance(notificationDetail, responseString, intentAction);
                                break;
                            // An unknown page is only logged; no screen opens.
                            default:
                                Timber.d("Methodchannel not any method matched");
                                break;

                        }


                    } else {
                        // Tells Dart that no handler exists for this method name.
                        result.notImplemented();
                    }
                }
        );

        // Uses the engine cached under ENGINE_ID in onCreate, so the Dart code that has been
        // running since then is shown without a restart. finish removes this activity from the
        // back stack.
        startActivity(FlutterActivity.withCachedEngine(ENGINE_ID).build(this));

        finish();
    }

    /**
     * Decodes the image in two passes so a large file is not loaded at full size. The first pass
     * reads only its dimensions, and the second decodes with a power-of-two sample size. A missing
     * file is logged and null is returned.
     */
    private Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {
            // bounds first
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, options);
            try {
                fis.close();
            } catch (IOException e) {
                Timber.e(e, "Unable to close file input stream");
            }

            // Stays 1 when neither side is larger than imageMaxWidth.
            int scale = 1;
            if (options.outHeight > imageMaxWidth || options.outWidth > imageMaxWidth) {
                // Computes log2 of the largest side divided by the limit, rounded to the nearest
                // whole number. For a 1080-pixel limit and a 4000×3000 image this gives 1.89,
                // which rounds to 2, so scale is 4 and the result is about 1000×750. For a
                // 1500-pixel side it gives 0.47, which rounds to 0, so scale is 1 and that side
                // stays above the limit.
                double log = Math.log((double) imageMaxWidth / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5);
                scale = (int) Math.pow(2.0, Math.round(log));
            }

            // decode with scaling
            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            scaledOptions.inSampleSize = scale;
            // A new stream is opened because the first one was read up to its end and closed
            // during the bounds pass.
            fis = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis, null, scaledOptions);
            try {
                fis.close();
            } catch (IOException e) {
                Timber.e(e, "Unable to close file input stream");
            }
        } catch (FileNotFoundException e) {
            Timber.d(e);
        }

        return bitmap;
    }

    /**
     * Shows the configured image when the file exists, hiding the default layout; otherwise the
     * default layout stays visible. Either way endSplashScreen runs after SPLASH_TIMEOUT.
     */
    private void startSplashScreen(String splashPath) {
        ImageView splash = findViewById(R.id.splash);
        LinearLayout splashDefault = findViewById(R.id.splash_default);
        File splashImage = new File(splashPath);

        if (splashImage.exists()) {
            splash.setImageBitmap(decodeFile(splashImage));
            splashDefault.setVisibility(View.GONE);
            splash.setVisibility(View.VISIBLE);
        }

        // hang around for a while...
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                endSplashScreen();
            }
        }, SPLASH_TIMEOUT);
    }
}
