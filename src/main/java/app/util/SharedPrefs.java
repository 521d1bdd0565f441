/*
 * Each call fetches the default preferences for the given context and reads or writes one key.
 * Writes use apply, so the new value is in memory at once and reaches disk in the background, and
 * a read right after a write sees it.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default SharedPreferences file.
 */
public class SharedPrefs {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getSharedPreferenceBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getSharedPreferenceString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharedPreferenceString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
