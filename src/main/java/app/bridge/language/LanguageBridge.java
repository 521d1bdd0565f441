/*
 * Answers getUserLanguage with the language code of the application's current configuration
 * locale. The reply is resultCode 0 plus result, or resultCode 1 alone when no code is available;
 * both outcomes are sent through success, never error.
 */
package app.bridge.language;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [In] {@code functionName : getUserLanguage}
 * [In] {@code data : null}
 *
 * Local에서 현재 언어 상태를 읽어오는 API 제공.
 *
 * [Out] {@code functionName : getUserLanguage}
 * [Out] {@code data : "resultCode" : 1 -> error 0 -> success (current language), "result" : "ko", "en"}
 */

public class LanguageBridge extends BridgeHandler {

    public LanguageBridge() {
    }

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder br) {
        if (getFunctionName().equals(dataFunc)) {

            // Reads the application context's configuration, so it reflects the locale applied
            // there by SetLanguageBridge.
            String lan = getActivity().getApplicationContext().getResources().getConfiguration().locale.getLanguage();

            if (lan != null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("resultCode", 0);
                    result.put("result", lan);
                    br.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                JSONObject result = new JSONObject();

                try {
                    result.put("resultCode", 1);
                    br.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        return false;
    }

}
