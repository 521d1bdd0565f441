/**
 * Stand-in for Crosswalk's XWalkSettings (not served): the settings of the XWalkView's WebView.
 */
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {
    /**
     * Crosswalk's LayoutAlgorithm also has NORMAL, NARROW_COLUMNS and TEXT_AUTOSIZING; this stub
     * has only SINGLE_COLUMN.
     */
    public enum LayoutAlgorithm { SINGLE_COLUMN }

    private final WebSettings settings;

    XWalkSettings(WebSettings settings) {
        this.settings = settings;
    }

    public void setCacheMode(int mode) {
        settings.setCacheMode(mode);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        settings.setUserAgentString(userAgent);
    }
}
