package org.raltalor.collect.android.activities;

/**
 * A screen of the larger program that the splash opens. It is registered and opens; its own work
 * is not part of this project.
 */
public class FormDownloadListActivity extends CollectAbstractActivity {
}
