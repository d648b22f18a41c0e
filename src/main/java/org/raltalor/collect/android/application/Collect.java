/*
 * Process-wide application object. onCreate records the object for getInstance, builds the Dagger
 * component that every injected class comes from, and plants a Timber debug tree for logging. The
 * public static fields carry values from the splash to later screens. Being static, they are
 * shared by all code in the process and start out null or false.
 */
package org.raltalor.collect.android.application;

import android.app.Application;

import org.raltalor.collect.android.injection.config.AppDependencyComponent;
import org.raltalor.collect.android.injection.config.DaggerAppDependencyComponent;

import timber.log.Timber;

/**
 * The Application. Holds the Dagger component and the values that the splash hands on to the
 * screens it opens.
 */
public class Collect extends Application {
    public static String TOKEN;
    public static String USER_ID;
    public static String PROJECT_ID;
    public static String SITE_ID;
    public static String CASE_ID;
    public static String XFORM_ID;
    public static String ZFORM_ID;
    public static String WORKFLOW_ID;
    public static String NOTIFICATION_ID;
    public static String PREVIOUS_INSTANCE_ID;
    public static String IS_RESUBMISSION;
    public static String SUBMISSION_TYPE;
    public static String SUBMISSION_LATITUDE;
    public static String SUBMISSION_LONGITUDE;
    public static boolean IS_BULK_SYNC;
    public static boolean IS_FROM_NOTIFICATION;

    private static Collect singleton;

    private AppDependencyComponent applicationComponent;

    public static Collect getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the component is built, so code reached during injection can already
        // call getInstance; before onCreate runs, getInstance returns null.
        singleton = this;
        applicationComponent = DaggerAppDependencyComponent.builder().application(this).build();
        Timber.plant(new Timber.DebugTree());
    }

    public AppDependencyComponent getComponent() {
        return applicationComponent;
    }
}
