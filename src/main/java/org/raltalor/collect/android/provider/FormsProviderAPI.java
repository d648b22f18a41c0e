/*
 * The forms URI shares the instances authority, so the same provider serves it, as code 2, or as
 * code 3 with a row id.
 */
package org.raltalor.collect.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FormsProviderAPI {

    private FormsProviderAPI() {
    }

    public static final class FormsColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + InstanceProviderAPI.AUTHORITY + "/forms");

        private FormsColumns() {
        }
    }
}
