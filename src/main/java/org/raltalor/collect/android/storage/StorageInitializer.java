/*
 * Creates the storage root and one folder per StorageSubdirectory value, stopping with an
 * exception at the first directory that cannot be made.
 */
package org.raltalor.collect.android.storage;

import java.io.File;

public class StorageInitializer {
    private final StoragePathProvider storagePathProvider = new StoragePathProvider();

    /**
     * Makes the storage root and each of its subdirectories.
     *
     * @throws RuntimeException naming the first directory that could not be made
     */
    public void createOdkDirsOnStorage() throws RuntimeException {
        createDir(storagePathProvider.getStorageRootDirPath());
        for (StorageSubdirectory subdirectory : StorageSubdirectory.values()) {
            createDir(storagePathProvider.getDirPath(subdirectory));
        }
    }

    private static void createDir(String path) {
        File dir = new File(path);
        // mkdirs returns false for a directory that already exists, so isDirectory is checked
        // first to keep repeated runs from throwing.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new RuntimeException("Cannot create directory: " + path);
        }
    }
}
