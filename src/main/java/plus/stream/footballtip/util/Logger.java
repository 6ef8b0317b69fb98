/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null",
 * so Log never gets a null message. logEvent sends a Firebase Analytics event with no parameters.
 */
package plus.stream.footballtip.util;

import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable throwable) {
        Log.d(tag, String.valueOf(msg), throwable);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logEvent(FirebaseAnalytics analytics, String eventName) {
        analytics.logEvent(eventName, null);
    }
}
