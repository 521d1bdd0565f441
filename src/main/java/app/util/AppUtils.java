/*
 * Static helpers that read device identity (telephony IDs and build fields), check the app's own
 * manifest permissions and other installed packages, and launch another app. The telephony getters
 * catch SecurityException and return an empty string, so callers never get null from them.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Arrays;

/**
 * Device and package helpers for the bridges, the web engine and HttpRunner.
 */
public class AppUtils {

    /**
     * Empty when the device refuses the ID (it needs READ_PHONE_STATE, and newer Android keeps it
     * from ordinary apps).
     */
    public static String getImei(Context context) {
        try {
            // getDeviceId can return null, for example on devices without telephony, so null
            // becomes empty as well.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Empty when the number is unknown or the permission is missing.
     */
    public static String getPhoneNumber(Context context) {
        try {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return number != null ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Drops a "KEMP " prefix already in the agent, so setting it again does not repeat the prefix.
     */
    public static String getReplaceUserAgent(String userAgent) {
        // replace removes every occurrence anywhere in the string, not only one at the start.
        return userAgent.replace("KEMP ", "");
    }

    /**
     * Whether the app's manifest asks for the permission.
     */
    public static boolean isPermissionRequested(Context context, String permission) {
        try {
            // GET_PERMISSIONS fills requestedPermissions from the manifest; the array is null when
            // the manifest asks for none, hence the null check.
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return permissions != null && Arrays.asList(permissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalledPackage(Context context, String packageName) {
        try {
            // Flags 0 only asks whether the package exists; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity; does nothing when it has none.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // The context may not be an Activity, and starting an activity from a context that is
            // not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
