/*
 * Stateless; with @Singleton and an @Inject constructor, the component supplies one shared
 * instance.
 */
package org.raltalor.collect.android.storage.migration;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injected into the splash, which calls none of its members.
 */
@Singleton
public class StorageMigrationRepository {

    @Inject
    public StorageMigrationRepository() {
    }
}
