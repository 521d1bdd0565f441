/*
 * Answers a page query about the active network with resultCode 0 and a result of "wifi", "mobile"
 * or "not network", sent through the responder kept in callback.
 */
package kr.co.tormenex.ui.i.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStatus extends BridgeHandler {
	private BridgeResponder callback;
	private NetworkInfo networkInfo;
	
	private NetworkInfo queryNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
	
	private void sendResult(int resultCode, String result) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("resultCode", resultCode);
		data.put("result", result);			
		
		callback.success(data);
	}
	
	@Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
        // The responder is stored before the function name is checked, so calls meant for other
        // handlers also replace it.
        callback = responder;
        
        if (getFunctionName().equals(functionName)) {
			try {
				networkInfo = queryNetworkInfo();
				String result = "not network";
				// No active network, or one that is not connected, yields "not network".
				if ( networkInfo != null && networkInfo.isConnected() ) {
					if ( networkInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
						result = "wifi";
					}
					
					else if ( networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ) {
						result = "mobile";
					}
					
					// other connection types send no result
					else
						return true;
				}
				
				sendResult(0, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	return true;
        }
		return false;
	}
}
