/*
 * Authority and instances URI that CollectProvider registers, plus the status value that
 * InstancesDao treats as sent; appending /<id> to CONTENT_URI addresses one row.
 */
package org.raltalor.collect.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class InstanceProviderAPI {
    public static final String AUTHORITY = "org.raltalor.collect.android.provider";
    public static final String STATUS_SUBMITTED = "submitted";

    private InstanceProviderAPI() {
    }

    public static final class InstanceColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/instances");

        private InstanceColumns() {
        }
    }
}
