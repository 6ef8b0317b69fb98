package plus.stream.footballtip.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Reports caught exceptions that the app goes on after; they are written to the log and handed to
 * Crashlytics.
 */
public class CrashReporter {
    public static void logException(Throwable throwable) {
        // Logged first, so the trace is in logcat even if the Crashlytics call fails.
        Log.e("CrashReporter", String.valueOf(throwable), throwable);
        Crashlytics.logException(throwable);
    }
}
