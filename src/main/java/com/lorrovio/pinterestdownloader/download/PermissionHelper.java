/*
 * Wraps the support-library permission calls for activities. The checks pass only when every
 * listed permission is granted. handlePermissionResult turns the grant array from the permission
 * callback into 0 or -1. On denial it may show a rationale dialog whose OK button requests again,
 * so the caller's permission callback can be entered a second time with the same request code.
 * onPermissionDenied only shows a long toast.
 */
package com.lorrovio.pinterestdownloader.download;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorrovio.pinterestdownloader.R;

/**
 * Static helpers for runtime permissions: check, request, and handle the result.
 */
public class PermissionHelper {

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array yields true, since no permission can fail the check.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns 0 when every permission was granted, otherwise -1; when the system advises it, the
     * rationale is shown and its OK asks again with the same request code.
     */
    public static int handlePermissionResult(Activity activity, int requestCode, String[] permissions, int rationaleStringRes, int[] grantResults) {
        // An empty result array, as delivered when the request is cancelled, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // One denial is enough: [GRANTED, DENIED] gives -1.
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) return 0;

        boolean showRationale = false;
        for (String permission : permissions) {
            // The rationale shows if the system advises it for any one permission; once the user
            // has chosen not to be asked again, this stays false, no dialog appears and only -1 is
            // returned.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) showRationale = true;
        }
        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleStringRes)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions(activity, requestCode, permissions))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return -1;
    }

    public static void onPermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_LONG).show();
    }
}
