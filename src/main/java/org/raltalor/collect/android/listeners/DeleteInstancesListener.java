/*
 * Callbacks from DeleteInstancesTask on the UI thread: progress updates, then the final count.
 */
package org.raltalor.collect.android.listeners;

public interface DeleteInstancesListener {
    void deleteComplete(int deletedInstances);

    void progressUpdate(int progress, int total);
}
