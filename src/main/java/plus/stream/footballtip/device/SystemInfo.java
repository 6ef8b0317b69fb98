/*
 * Reads details about the running app and device: the calling process's uid, the application's
 * label, and a system property read by reflection. The label and property lookups return null
 * instead of throwing when they fail.
 */
package plus.stream.footballtip.device;

import android.annotation.SuppressLint;
import android.content.Context;

import java.lang.reflect.Method;

public class SystemInfo {


    public static int getUid() {
        return android.os.Process.myUid();
    }

    static String getAppLabel(Context appContext) {
        try {
            // loadLabel returns a CharSequence, so any exception here, including a failed cast to
            // String, is printed and the method falls through to null.
            return (String) appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String property) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            // SystemProperties.get is static, so the class object passed as receiver is ignored;
            // any reflection failure or non-String result ends in null.
            Object value = getMethod.invoke(systemPropertiesClass, property);
            if (value != null && value instanceof String) {
                return (String) value;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
