/*
 * Opens another installed app when a page call names its package. The package must be installed
 * and must expose a launch intent. If either check fails, the page gets an error with resultCode
 * -2. Otherwise the app is started and no success callback is sent.
 */
package app.bridge.launch;

import android.content.Intent;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchAppBridge extends BridgeHandler {

    @Override
    public boolean jsToNative(String functionName, JSONObject data, BridgeResponder callback) throws JSONException {
        if (getFunctionName().equals(functionName)) {
            // A missing packageName throws JSONException out of this method to its caller.
            String packageName = data.getString("packageName");
            if (!AppUtils.isInstalledPackage(getActivity(), packageName)) {
                JSONObject returnParams = new JSONObject();
                returnParams.put("resultCode", -2);
                returnParams.put("message", "The application is not installed.");
                callback.error(returnParams);
                return true;
            }
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                JSONObject returnParams = new JSONObject();
                returnParams.put("resultCode", -2);
                returnParams.put("message", "The application is not installed.");
                callback.error(returnParams);
                return true;
            }
            // setFlags replaces any flags already set on the launch intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(intent);
            return true;
        }
        return false;
    }
}
