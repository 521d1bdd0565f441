/*
 * Keeps app-wide settings in static fields and maps a page id to a class by trying each package
 * prefix in turn, caching each hit by page id.
 */
package kr.co.tormenex.ui.popup;

import android.content.Context;

import java.util.HashMap;

import kr.co.tormenex.ui.BuildConfig;

public class AppConfig {
    private static HashMap<String, Class<?>> activityCache = new HashMap<>();
    private static String[] packageNames = BuildConfig.PACKAGE_ARRAY;
    private static String serverAddress = "http://portal.example:8080";
    private static boolean useMenu = true;

    /**
     * Recursive search from prefix index cnt, so callers start at 0: with prefixes "a." and "b."
     * and page "Main" it tries a.Main, then b.Main, and returns null once past the last prefix.
     * Misses are not cached.
     */
    public static Class<?> getActiveClass(Context context, String pageId, int cnt) {
        if (activityCache != null && activityCache.containsKey(pageId)) {
            return activityCache.get(pageId);
        }
        if (cnt >= packageNames.length) {
            return null;
        }
        try {
            Class<?> activeClass = Class.forName(packageNames[cnt] + pageId);
            activityCache.put(pageId, activeClass);
            return activeClass;
        } catch (ClassNotFoundException e) {
            return getActiveClass(context, pageId, cnt + 1);
        }
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static boolean isUseMenu() {
        return useMenu;
    }

    /**
     * Null is ignored, and classes already cached stay cached under the old prefixes.
     */
    public static void setPackageNames(String[] pns) {
        if (pns != null) {
            packageNames = pns;
        }
    }

    public static void setServerAddress(String url) {
        serverAddress = url;
    }

    public static void setUseMenu(boolean use) {
        useMenu = use;
    }
}
