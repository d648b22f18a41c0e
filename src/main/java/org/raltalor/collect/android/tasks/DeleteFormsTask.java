/*
 * Deletes forms off the UI thread, one id at a time; the result is the number of ids given,
 * whether or not each row existed.
 */
package org.raltalor.collect.android.tasks;

import android.os.AsyncTask;

import org.raltalor.collect.android.forms.DatabaseFormRepository;

/**
 * Deletes the given forms, rows and files.
 */
public class DeleteFormsTask extends AsyncTask<Long, Void, Integer> {

    @Override
    protected Integer doInBackground(Long... ids) {
        DatabaseFormRepository formRepository = new DatabaseFormRepository();
        for (Long id : ids) {
            formRepository.delete(id);
        }
        return ids.length;
    }
}
