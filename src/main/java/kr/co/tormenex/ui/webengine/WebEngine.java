/*
 * Defines the web engine contract the UI drives: lifecycle hooks, page loading, back handling,
 * file-chooser results and bridge setup. Every method is a no-op that returns null, 0 or false, so
 * a subclass overrides only what its engine supports.
 */
package kr.co.tormenex.ui.webengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.reactivex.subjects.Subject;

import app.bridge.BridgeManager;
import app.bridge.host.BridgeActivity;
import kr.co.tormenex.ui.i.splash.SplashListener;

public abstract class WebEngine {

    public Context mContext;

    /**
     * 웹엔진 뷰를 리턴한다.
     * 각 엔진에 따라 리턴 객체가 다르므므 형변환은 각 클라이언트에서 한다.
     */
    public Object getWebView() {
        return null;
    }

    public int getContentView() {
        return 0;
    }

    public void initWebView(Activity activity, SplashListener listener) {}

    public void clearHistory() {}

    public void loadUrl(String url) {}

    public void onPause() {}

    public void onResume() {}

    public void onCreate() {}

    public void onDestroy() {}

    public BridgeManager initBridgeManager(BridgeActivity activity) {
        return null;
    }

    /**
     * False means the engine did not consume the back press, so the caller handles it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void loadEmptyPage() {}

    /**
     * Returns null unless overridden, so callers must check before subscribing.
     */
    public Subject isSync(Activity activity) {
        return null;
    }

    public void httpRequestComplete() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void initView(Activity activity) {}

    public void post(Runnable runnable) {}
}
