/*
 * Forwards each call straight to android.util.Log with the same tag and message. d and debug
 * behave identically, and so do e and error.
 */
package app.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; d/debug, e/error and info are the names the callers use.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
