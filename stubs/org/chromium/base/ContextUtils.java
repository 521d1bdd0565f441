/**
 * Stand-in for Chromium's ContextUtils (not served): the application context, set by the
 * application when it starts.
 */
package org.chromium.base;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void initApplicationContext(Context context) {
        applicationContext = context;
    }
}
