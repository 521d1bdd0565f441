/*
 * Handles setUserLanguage by switching the application resources to US English or Korean, then
 * showing a splash screen and hiding it two seconds later. The splash is driven through a fixed
 * bridge registered as "splash", with type 1 meaning show and type 0 meaning hide; when no such
 * bridge is registered, both steps are skipped. No reply is sent to the caller.
 */
package app.bridge.language;

import android.content.res.Configuration;
import android.os.Handler;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [In] {@code functionName : setUserLanguage}
 *
 * Local에서 언어를 설정하는 API 제공
 *
 * [In] {@code data : "language" : "ko", "en"}
 *
 * [Out] {@code functionName : setUserLanguage}
 * [Out] {@code data : null}
 */


public class SetLanguageBridge extends BridgeHandler {


    /**
     * Looks the splash handler up on every call instead of caching it.
     */
    private void notifySplashShow() {
        BridgeHandler splashHandler = getManager().getFixedBridge("splash");

        if (splashHandler != null) {
            JSONObject splashShow = new JSONObject();
            try {
                splashShow.put("type", 1);
                splashHandler.jsToNative(splashShow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifySplashHide() {
        BridgeHandler splashHandler = getManager().getFixedBridge("splash");

        if (splashHandler != null) {
            JSONObject splashHide = new JSONObject();
            try {
                splashHide.put("type", 0);
                splashHandler.jsToNative(splashHide);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder responder) throws JSONException {
        if (getFunctionName().equals(dataFunc)) {
            // A missing language key throws JSONException out of jsToNative. Any value other than
            // "en" or "ko" keeps the current locale, so the configuration is reapplied unchanged,
            // but the splash still shows.
            String lan = data.getString("language");
            Locale locale = getActivity().getApplicationContext().getResources().getConfiguration().locale;
            if (lan.equals("en")) {
                locale = Locale.US;
            } else if (lan.equals("ko")) {
                locale = Locale.KOREAN;
            }

            // A fresh Configuration set only with the chosen locale is applied to the application
            // context's resources.
            Configuration config = new Configuration();
            config.locale = locale;

            getActivity().getApplicationContext().getResources().updateConfiguration(config, getActivity().getApplicationContext().getResources().getDisplayMetrics());

            notifySplashShow();

            // new Handler() binds to the calling thread's Looper, so this code must run on a
            // thread that has one; the hide then runs on that thread after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 2초 후 splash 숨김
                    notifySplashHide();
                }
            }, 2000);

            return true;
        }
        return false;
    }

}
