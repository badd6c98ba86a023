/*
 * Checks and requests runtime permissions given by short names, which are turned into full
 * platform names. Example: "camera" becomes "android.permission.CAMERA". Only permissions in the
 * android.permission namespace can be named this way, and passing a full name would add the prefix
 * a second time.
 */
package com.torrarel.appbase.Helpers;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class PermissionsHelper
{

    public static boolean CheckPermission(Activity act, String permission)
    {
        permission = get_permission_by_name(permission);
        int permissionCheck = ContextCompat.checkSelfPermission(act, permission);

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean CheckPermissions(Activity act, String[] permissions)
    {
        // Stops at the first permission not granted; an empty array returns true.
        for(int i = 0; i < permissions.length; i++)
        {
            boolean has_permission = CheckPermission(act, permissions[i]);
            if(!has_permission)
                return false;
        }

        return true;
    }

    public static void RequestPermission(Activity act, int requestCode, String permission)
    {
        permission = get_permission_by_name(permission);

        // The user's answer arrives in the activity's onRequestPermissionsResult under
        // requestCode.
        ActivityCompat.requestPermissions(act, new String[]{permission}, requestCode);
    }

    public static void RequestPermissions(Activity act, int requestCode, String[] permissions)
    {
        String[] struct_permission = new String[permissions.length];

        for(int i = 0; i < struct_permission.length; i++)
        {
            // Names are mapped in order, so result indexes match the caller's array.
            struct_permission[i] = get_permission_by_name(permissions[i]);
        }

        ActivityCompat.requestPermissions(act, struct_permission, requestCode);
    }

    private static String get_permission_by_name(String permission)
    {
        // Locale.ROOT: in a Turkish locale "i" would become a dotted capital I.
        return "android.permission." + permission.toUpperCase(Locale.ROOT);
    }
}
