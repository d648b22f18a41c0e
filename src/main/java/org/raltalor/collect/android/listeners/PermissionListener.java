/*
 * Receives one outcome per permission request made through PermissionUtils.
 */
package org.raltalor.collect.android.listeners;

public interface PermissionListener {
    void granted();

    void denied();
}
