/*
 * Closes the hosting activity when the page calls this handler's function name, and sends no
 * callback response.
 */
package app.bridge.exit;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONObject;

public class ExitAppBridge extends BridgeHandler {
	@Override
	public boolean jsToNative(String functionName, JSONObject data,
			BridgeResponder callback) {
		if (getFunctionName().equals(functionName)) {
			getActivity().finish();
			return true;
		}
		return false;
	}
}
