/*
 * Builds storage paths from the application's external files directory; e.g. getDirPath(INSTANCES)
 * is that directory's absolute path, then the separator, then instances.
 */
package org.raltalor.collect.android.storage;

import java.io.File;

import javax.inject.Inject;

import org.raltalor.collect.android.application.Collect;

/**
 * The app's storage lives in its external files directory.
 */
public class StoragePathProvider {

    @Inject
    public StoragePathProvider() {
    }

    public String getStorageRootDirPath() {
        return Collect.getInstance().getExternalFilesDir(null).getAbsolutePath();
    }

    public String getDirPath(StorageSubdirectory subdirectory) {
        return getStorageRootDirPath() + File.separator + subdirectory.getDirectoryName();
    }
}
