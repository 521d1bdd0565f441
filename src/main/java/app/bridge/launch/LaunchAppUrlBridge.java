/*
 * Opens an installed app from a page call, either through a URL or through the package's launch
 * intent. The call must carry five string keys, but only packageName and launchURL are read. An
 * uninstalled package gets an error with resultCode -2. Otherwise the chosen intent is started,
 * and success carries resultCode 0 with a message naming the branch taken. Any exception while
 * launching becomes an error with resultCode -1.
 */
package app.bridge.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchAppUrlBridge extends BridgeHandler {

	@Override
	public boolean jsToNative(String functionName, JSONObject data, BridgeResponder callback) throws JSONException {
		if (getFunctionName().equals(functionName)) {

			String packageName = data.getString("packageName");
			String launchURL = data.getString("launchURL");
			// Required keys; their values are not used here
			data.getString("playStoreUrl");
			data.getString("appStoreUrl");
			data.getString("notInstalledAppMsg");

			Context context = this.getActivity().getApplicationContext();

			if (!AppUtils.isInstalledPackage(context, packageName)) {
				JSONObject returnParams = new JSONObject();
				returnParams.put("resultCode", -2);
				returnParams.put("message", "The application is not installed.");
				callback.error(returnParams);
			} else {
				Intent myIntent;
				try {
					JSONObject returnParams;
					// The maps package must match exactly, ignoring case, while any package name
					// containing the waze text takes the second branch. Both branches open
					// launchURL as a browsable VIEW intent with no fixed component or selector, so
					// the system picks the handler.
					if (packageName.equalsIgnoreCase("com.google.android.apps.maps")) {
						myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse(launchURL));
						myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						myIntent.setComponent(null);
						myIntent.setSelector(null);
						getActivity().startActivity(myIntent);

						returnParams = new JSONObject();
						returnParams.put("resultCode", 0);
						returnParams.put("message", "Google Map App Installed");
					} else if (packageName.contains("com.waze")) {
						myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse(launchURL));
						myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						myIntent.setComponent(null);
						myIntent.setSelector(null);
						getActivity().startActivity(myIntent);

						returnParams = new JSONObject();
						returnParams.put("resultCode", 0);
						returnParams.put("message", "Waze App Installed");
					} else {
						PackageManager pm = getActivity().getPackageManager();
						// If the package has no launch intent, this is null, the next line throws,
						// and the catch below answers with resultCode -1.
						Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						getActivity().startActivity(launchIntent);

						returnParams = new JSONObject();
						returnParams.put("resultCode", 0);
						returnParams.put("message", "external App Installed");
					}
					callback.success(returnParams);
				} catch (Exception e) {
					JSONObject returnParams = new JSONObject();
					returnParams.put("resultCode", -1);
					returnParams.put("message", "error");
					callback.error(returnParams);
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}
}
