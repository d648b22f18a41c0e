/*
 * Shared string constants: a bundle key and value for the form mode, and the default server base
 * URL, which is a mutable static and so can be reassigned at runtime.
 */
package org.raltalor.collect.android.utilities;

public final class ApplicationConstants {

    private ApplicationConstants() {
    }

    public static final class BundleKeys {
        public static final String FORM_MODE = "formMode";
    }

    public static final class FormModes {
        public static final String EDIT_SAVED = "editSaved";
    }

    public static final class ApiEndpoints {
        /**
         * The server that the download and upload screens talk to: this machine.
         */
        public static String defaultServerUrl = "http://localhost:8080";
    }
}
