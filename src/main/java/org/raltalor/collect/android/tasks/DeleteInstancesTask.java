/*
 * Deletes instances off the UI thread through DatabaseInstancesRepository and reports after each
 * one. The listener callbacks run on the UI thread and are skipped while no listener is set.
 */
package org.raltalor.collect.android.tasks;

import android.os.AsyncTask;

import org.raltalor.collect.android.instances.DatabaseInstancesRepository;
import org.raltalor.collect.android.listeners.DeleteInstancesListener;

/**
 * Deletes the given instances, rows and files, reporting progress and then the count to its
 * listener.
 */
public class DeleteInstancesTask extends AsyncTask<Long, Integer, Integer> {
    private DeleteInstancesListener deleteInstancesListener;

    @Override
    protected Integer doInBackground(Long... ids) {
        DatabaseInstancesRepository instancesRepository = new DatabaseInstancesRepository();
        for (int i = 0; i < ids.length; i++) {
            instancesRepository.delete(ids[i]);
            // Reports the count done so far and the total, e.g. 2 of 5 after the second id;
            // onProgressUpdate reads them as values[0] and values[1].
            publishProgress(i + 1, ids.length);
        }
        // The number of ids passed in, not the number of rows confirmed deleted.
        return ids.length;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (deleteInstancesListener != null) {
            deleteInstancesListener.progressUpdate(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Integer deletedInstances) {
        if (deleteInstancesListener != null) {
            deleteInstancesListener.deleteComplete(deletedInstances);
        }
    }

    public void setDeleteListener(DeleteInstancesListener listener) {
        deleteInstancesListener = listener;
    }
}
