/*
 * Relays native JSON to the page through a responder that the page registers by calling this
 * handler's function. Data sent before a responder with a callback function name exists is kept in
 * pendingObject and delivered when the page registers.
 */
package kr.co.tormenex.ui.i.bridge;

import android.text.TextUtils;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONObject;

public class CallbackBridge extends BridgeHandler {
	private BridgeResponder callback;

    private JSONObject pendingObject;
    
	@Override
	public boolean isFixedBridge() {
		if ( callback != null && !TextUtils.isEmpty(callback.getCallbackFunctionName()))
			return true;
		else
			return false;
	}

	@Override
	public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
		if (getFunctionName().equals(functionName)) {
        	callback = responder;
        	if ( pendingObject != null )
        		responder.success(pendingObject);

        	return true;
        }
		return false;
	}
	
	@Override
	public boolean jsToNative(JSONObject data) {
		if ( isFixedBridge() ) {
        	if ( data != null ) {
    			callback.success(data);
        	}
        	
			return true;
		}
        else {
    		// Only the latest value is kept, and a null clears it.
    		pendingObject = data;
        	return false;
		}
	}
}
