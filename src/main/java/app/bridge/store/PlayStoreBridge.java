/*
 * Opens playStoreUrl as a browsable VIEW intent and answers only when the activity resumes,
 * reporting whether packageName is now installed. Returning true from needLifeCycleBridge is what
 * lets onResume be called, and a saved callback marks a pending request.
 */
package app.bridge.store;

import android.content.Intent;
import android.net.Uri;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBridge extends BridgeHandler {

	String packageName;
	BridgeResponder callback;

	@Override
	public boolean jsToNative(String functionName, JSONObject data, BridgeResponder callback) {
		if (getFunctionName().equals(functionName)) {
			this.callback = callback;
			try {
				packageName = data.getString("packageName");
				String playStoreUrl = data.getString("playStoreUrl");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				getActivity().startActivity(intent);
			} catch (JSONException e) {
				// Clearing the field stops onResume from answering a call that has already
				// received an error.
				this.callback = null;
				callback.error(e.getMessage());
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean needLifeCycleBridge() {
		return true;
	}

	@Override
	public void onResume() {
		if (callback != null) {
			JSONObject returnParams = new JSONObject();
			boolean result = AppUtils.isInstalledPackage(getActivity().getApplicationContext(), packageName);
			try {
				if (result) {
					returnParams.put("resultCode", 0);
				} else {
					returnParams.put("resultCode", -1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.success(returnParams);
			// Clearing the callback makes the answer one-time, so later resumes send nothing until
			// a new call arrives.
			callback = null;
		}
	}
}
