/*
 * Folders made under the storage root; directoryName is each folder's name on disk.
 */
package org.raltalor.collect.android.storage;

public enum StorageSubdirectory {
    INSTANCES("instances");

    private final String directoryName;

    StorageSubdirectory(String directoryName) {
        this.directoryName = directoryName;
    }

    public String getDirectoryName() {
        return directoryName;
    }
}
