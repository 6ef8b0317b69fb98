/*
 * Checks runtime permissions for a context and reports those not granted. Each public getter names
 * a fixed permission set and passes it to getMissingPermissions, which keeps the ungranted ones in
 * their original order. An empty array means the caller may go ahead.
 */
package plus.stream.footballtip.service;

import android.Manifest;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PERMISSION_GRANTED;
    }

    public static String[] getMissingStoragePermissions(Context activity) {
        String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return getMissingPermissions(activity, storagePermissions);
    }

    /**
     * With only CAMERA granted, the camera set yields READ_EXTERNAL_STORAGE and
     * WRITE_EXTERNAL_STORAGE. An empty input gives an empty array.
     */
    private static String[] getMissingPermissions(Context activity, String[] permissions) {
        List<String> missingPermission = new ArrayList<>();
        if (permissions.length > 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PERMISSION_GRANTED) {
                    missingPermission.add(permission);
                }
            }
        }
        return missingPermission.toArray(new String[missingPermission.size()]);
    }

    /**
     * Both storage permissions are included, so ImagePicker's camera path, which saves to external
     * storage, also waits for them.
     */
    public static String[] getMissingCameraPermissions(Context activity) {
        final String[] requiredPermissionList = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return getMissingPermissions(activity, requiredPermissionList);
    }

    public static String[] getMissingCameraAudioPermissions(Context activity) {
        final String[] requiredPermissionList = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
        };
        return getMissingPermissions(activity, requiredPermissionList);
    }
}
