/**
 * Stand-in for Crosswalk's history entry (not served).
 */
package org.xwalk.core;

public class XWalkNavigationItem {
    private final String url;

    XWalkNavigationItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
