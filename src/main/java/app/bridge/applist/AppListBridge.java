/*
 * Answers the getMyApps bridge call with the app list held by KempSession. It fetches the list
 * once, then replies through the responder with either success or an error.
 */
package app.bridge.applist;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import kemp.core.KempSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User App 정보들을 로드하는 API 제공
 *
 * [In] {@code functionName : getMyApps}
 * [In] {@code data : null}
 *
 * KempSession에 저장된 App 정보 Array (JSONArray) 반환
 *
 * [Out] {@code functionName : getMyApps}
 * [Out] {@code data : appList: "JsonArray"}
 */


public class AppListBridge extends BridgeHandler {

    /**
     * Cached on the first non-null lookup and never reloaded after that, so later changes to the
     * session list are not seen by this handler.
     */
    private JSONArray appList;

    public AppListBridge() {
    }

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder br) {
        if (getFunctionName().equals(dataFunc)) {

            if (appList == null) {
                appList = KempSession.getInstance().getAppListJSONArray();
            }
            if (appList != null) {
                br.success(appList);
            } else {
                br.error("MyApps is Null");
            }

            // Returns true whenever the name matched, even after an error reply, so the call
            // counts as handled either way.
            return true;
        }

        return false;
    }

}
