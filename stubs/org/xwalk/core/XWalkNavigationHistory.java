/**
 * Stand-in for Crosswalk's navigation history (not served): the back/forward list of the
 * XWalkView's WebView.
 */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {
    public enum Direction { BACKWARD }

    private final WebView webView;

    XWalkNavigationHistory(WebView webView) {
        this.webView = webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void navigate(Direction direction, int steps) {
        // The direction argument is ignored and the view always moves back by the given number of
        // steps.
        webView.goBackOrForward(-steps);
    }

    public void clear() {
        webView.clearHistory();
    }

    public int size() {
        return webView.copyBackForwardList().getSize();
    }

    public int getCurrentIndex() {
        return webView.copyBackForwardList().getCurrentIndex();
    }

    public XWalkNavigationItem getItemAt(int index) {
        // An index out of range gives a null item, so this throws NullPointerException, unlike
        // Crosswalk, which returns null.
        return new XWalkNavigationItem(webView.copyBackForwardList().getItemAtIndex(index).getUrl());
    }
}
