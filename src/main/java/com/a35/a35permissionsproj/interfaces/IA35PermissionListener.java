package com.a35.a35permissionsproj.interfaces;

/**
 * Receives the outcome of one request. A35PermissionActivity calls exactly one method and then
 * finishes.
 */
public interface IA35PermissionListener {

    /**
     * On permission granted by the user.
     *
     * @param permission the permission
     */
    void onGranted(String permission);

    /**
     * On permission denied by the user.
     *
     * @param permission the permission
     */
    void onDenied(String permission);
}
