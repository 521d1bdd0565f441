/*
 * Returns XWalkEngine below Lollipop (API 21) and WebViewEngine from Lollipop on.
 */
package kr.co.tormenex.ui.webengine;

import android.content.Context;
import android.os.Build;

public class WebEngineFactory {
    public WebEngine getEngine(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new XWalkEngine(context) : new WebViewEngine(context);
    }
}
