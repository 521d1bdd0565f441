/*
 * Answers whether a named package is installed: success with resultCode 0 when it is, and -1 when
 * it is not.
 */
package app.bridge.store;

import app.bridge.BridgeResponder;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;
import app.bridge.BridgeHandler;

public class PackageInstalledBridge extends BridgeHandler {

	@Override
	public boolean jsToNative(String functionName, JSONObject data, BridgeResponder callback) {
		if (getFunctionName().equals(functionName)) {
			try {
				// A missing packageName throws JSONException, answered as an error.
				String packagName = data.getString("packageName");
				JSONObject returnParams = new JSONObject();
				if (AppUtils.isInstalledPackage(getActivity().getApplicationContext(), packagName)) {
					returnParams.put("resultCode", 0);
				} else {
					returnParams.put("resultCode", -1);
				}
				// Both outcomes go through success; only a JSON failure reaches the error
				// callback, which carries its message.
				callback.success(returnParams);
			} catch (JSONException e) {
				callback.error(e.getMessage());
			}
			return true;
		}
		return false;
	}
}
