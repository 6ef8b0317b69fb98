package plus.stream.footballtip.service.permission;

import android.app.Activity;
import android.os.Build;

/**
 * App-ops permissions that Android 4.4 to 5.1 has no settings screen of its own for. From API 23
 * the system screens take over and there is no helper.
 */
public class PermissionHelper {

    public static PermissionResult create(Activity activity) {
        // Null outside API 19 to 22, so callers must check for null before calling query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return null;
        return new PermissionResult(activity);
    }
}
