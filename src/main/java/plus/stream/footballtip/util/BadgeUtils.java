/*
 * Builds the launcher badge broadcast from the count, the app's package name and its launch
 * activity class.
 */
package plus.stream.footballtip.util;

import android.content.Context;
import android.content.Intent;

public class BadgeUtils {

    /**
     * Shows count on the launcher icon through the launchers' badge broadcast.
     */
    public static void setBadgeCount(int count) {
        Context context = Navigator.getApp();
        // Before the application instance exists there is no context to broadcast from.
        if (context == null) return;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // Without a launch activity the class name extra is left out, and the broadcast still
        // carries the package name.
        if (launch != null && launch.getComponent() != null)
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
