package com.midenix.numberschallenge.classes;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for a dangerous permission at run time; the answer comes back to the activity's
 * onRequestPermissionsResult with STORAGE_PERMISSION_CODE.
 */
public class RequirePermission {
    /**
     * The activity must match the result against this same code to tell this request from others.
     */
    public static final int STORAGE_PERMISSION_CODE = 23;
    private String permission;

    public RequirePermission(Activity activity, String permission) {
        this.permission = permission;
    }

    public void requestStoragePermission(Activity activity) {
        // Asks for the permission given to the constructor, whichever it is.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, STORAGE_PERMISSION_CODE);
    }
}
