package com.cs.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permission checks and requests. The result of a request reaches the activity's
 * onRequestPermissionsResult.
 */
public class PermissionUtils {
    public static final int CODE_EXTERNAL_STORAGE = 1;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * True when any storage permission is not granted yet.
     */
    public static boolean hasStoragePermissionNeedToRequest(Context context) {
        for (int i = 0; i < STORAGE_PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(context, STORAGE_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the system still lets us ask, that is, while the rationale may be shown for a
     * storage permission.
     */
    public static boolean CanRequestStoragePermission(Activity activity) {
        for (int i = 0; i < STORAGE_PERMISSIONS.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls grant at once when storage is already granted; otherwise asks the system.
     */
    public static void requestExternalPermissions(Activity activity, PermissionGrant grant) {
        if (!hasStoragePermissionNeedToRequest(activity)) {
            Logger.i("storage permission already granted");
            if (grant != null) {
                grant.onPermissionGranted(CODE_EXTERNAL_STORAGE);
            }
            return;
        }
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, CODE_EXTERNAL_STORAGE);
    }
}
