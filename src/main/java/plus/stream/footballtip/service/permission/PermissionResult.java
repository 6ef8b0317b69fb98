package plus.stream.footballtip.service.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

/**
 * Status of the app-ops permissions by entry; entry 4 is drawing over other apps.
 */
@TargetApi(19)
public class PermissionResult {

    /**
     * Maps an entry index to the app-op name checked with AppOpsManager. Only index 4 exists, so
     * any other index has no entry.
     */
    private static final SparseArray<String> OPS = new SparseArray<>();

    static {
        OPS.put(4, "android:system_alert_window");
    }

    public static class Entry {
        public PermissionStatus status;
    }

    private final Activity activity;
    private final SparseArray<Entry> entries = new SparseArray<>();

    PermissionResult(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the status of every entry from the system, or only the missing ones unless refresh.
     */
    public PermissionResult query(boolean refresh) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        for (int i = 0; i < OPS.size(); i++) {
            // Without refresh, an entry already read is kept and the system is not asked again.
            if (!refresh && entries.get(OPS.keyAt(i)) != null) continue;
            Entry entry = new Entry();
            // Any mode other than MODE_ALLOWED, including the default mode, counts as DENIED.
            entry.status = appOps.checkOpNoThrow(OPS.valueAt(i), activity.getApplicationInfo().uid, activity.getPackageName())
                    == AppOpsManager.MODE_ALLOWED ? PermissionStatus.ALLOWED : PermissionStatus.DENIED;
            entries.put(OPS.keyAt(i), entry);
        }
        // Returns this so the query can be chained with getEntry.
        return this;
    }

    /**
     * Null until query has run, and always null for an index that is not in OPS.
     */
    public Entry getEntry(int index) {
        return entries.get(index);
    }

    /**
     * Opens the app's settings page, where the permission is granted; the result comes back as
     * request code 103.
     */
    public void request(int index) {
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())), 103);
    }
}
