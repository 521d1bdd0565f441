/**
 * Stand-in for Crosswalk's XWalkPreferences (not served): switches that a new XWalkView applies
 * to its platform WebView.
 */
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    private static final Map<String, Boolean> values = new HashMap<String, Boolean>();

    public static synchronized void setValue(String key, boolean enabled) {
        values.put(key, enabled);
    }

    static synchronized boolean getValue(String key) {
        // Unset keys read false here, not Crosswalk's own defaults.
        return Boolean.TRUE.equals(values.get(key));
    }
}
