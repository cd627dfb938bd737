/*
 * A stand-in for the Permissions library (com.nabinbhandari.android:permissions), which isn't
 * served anywhere reachable: the callback Permissions.check answers.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

/**
 * Told by Permissions.check whether every permission asked for is granted.
 */
public abstract class PermissionHandler {

    public abstract void onGranted();

    public abstract void onDenied(Context context, ArrayList<String> deniedPermissions);
}
