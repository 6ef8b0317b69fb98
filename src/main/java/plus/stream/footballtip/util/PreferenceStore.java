/*
 * Reads and writes boolean flags in the app's private "pref_fbtapp" shared preferences, reached
 * through the application object from Navigator; when that object is null, writes are dropped and
 * reads return the caller's default.
 */
package plus.stream.footballtip.util;

import android.content.Context;
import android.content.SharedPreferences;

import plus.stream.footballtip.FootballtipApp;

public class PreferenceStore {

    /**
     * A null from getPreferences is passed on so that saveBoolean can skip the write.
     */
    private static SharedPreferences.Editor getEditor() {
        SharedPreferences pref = getPreferences();
        if (pref == null)
            return null;
        return pref.edit();
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null)
            return;
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread, so a following getBoolean sees the
        // new value.
        editor.commit();
    }

    private static SharedPreferences getPreferences() {
        FootballtipApp app = Navigator.getApp();
        if (app == null){
            return null;
        }
        return app.getSharedPreferences("pref_fbtapp",
                Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences settings = getPreferences();
        if (settings == null)
            return defValue;
        return settings.getBoolean(key, defValue);
    }

}
