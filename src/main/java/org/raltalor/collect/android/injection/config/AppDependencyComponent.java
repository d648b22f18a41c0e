/*
 * Dagger component built once in Collect.onCreate with the Application bound; inject fills
 * SplashScreenActivity's @Inject fields, and @Singleton types get one shared instance.
 */
package org.raltalor.collect.android.injection.config;

import android.app.Application;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

import org.raltalor.collect.android.activities.SplashScreenActivity;

@Singleton
@Component
public interface AppDependencyComponent {

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        AppDependencyComponent build();
    }

    void inject(SplashScreenActivity activity);
}
