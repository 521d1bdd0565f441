/*
 * Answers a matching page call through the success callback, with an object whose homeURL field
 * holds the session's home URL.
 */
package app.bridge.home;

import kemp.core.KempSession;
import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeUrlBridge extends BridgeHandler {

	@Override
	public boolean jsToNative(String functionName, JSONObject data, BridgeResponder callback) {
		if (getFunctionName().equals(functionName)) {
			JSONObject returnParams = new JSONObject();
			try {
				returnParams.put("homeURL", KempSession.getInstance().getHomeURL());
				callback.success(returnParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
}
