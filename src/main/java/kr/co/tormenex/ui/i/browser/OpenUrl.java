/*
 * Opens AppActivity for the page's "url" field, passing it as the "hu" extra with request code
 * 4102; a missing field is logged and the call still counts as handled.
 */
package kr.co.tormenex.ui.i.browser;

import android.content.Intent;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import kemp.core.KempPreferences;

import kr.co.tormenex.ui.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrl extends BridgeHandler {

	@Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
        if (getFunctionName().equals(functionName)) {
			try {
				String url = jsonObject.getString("url");
				
				// Relative paths get the stored server URL prefixed, so "/notice" becomes the
				// server URL plus "/notice"; "https" addresses also pass unchanged.
				if ( !url.startsWith("http") )
                    url = KempPreferences.getInstance(getActivity().getApplicationContext()).getServerURL() + url;

    	        Intent intent = new Intent(getActivity().getApplicationContext(), AppActivity.class);
    	        intent.putExtra("hu", url);
				getActivity().startActivityForResult(intent, 4102);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	return true;
        }
		return false;
	}
}
