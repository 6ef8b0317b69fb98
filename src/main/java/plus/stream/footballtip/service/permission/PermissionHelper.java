package plus.stream.footballtip.service.permission;

import android.app.Activity;
import android.os.Build;

/**
 * App-ops permissions that Android 4.4 to 5.1 has no settings screen of its own for. From API 23
 * the system screens take over and there is no helper.
 */
public class PermissionHelper {

    public static PermissionResult create(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23 || Build.VERSION.SDK_INT < 19) return null;
        return new PermissionResult(activity);
    }
}
