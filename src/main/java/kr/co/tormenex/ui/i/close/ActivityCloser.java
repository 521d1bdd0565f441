/*
 * Finishes the hosting activity when the page calls this handler's function; the JSON arguments
 * and responder are ignored and no response is sent.
 */
package kr.co.tormenex.ui.i.close;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONObject;

public class ActivityCloser extends BridgeHandler {

    @Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
        if (getFunctionName().equals(functionName)) {
            getActivity().finish();
            return true;
        }
        return false;
    }
}
