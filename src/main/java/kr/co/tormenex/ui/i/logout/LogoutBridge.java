/*
 * Replaces ConfirmClose's page-call handling with a "com.example.logout" broadcast that leaves the
 * activity open, while the inherited click handling still closes it with result 2048.
 */
package kr.co.tormenex.ui.i.logout;

import android.content.Intent;

import app.bridge.BridgeResponder;

import org.json.JSONObject;

public class LogoutBridge extends ConfirmClose {

	@Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
        if (getFunctionName().equals(functionName)) {
			getActivity().sendBroadcast(new Intent("com.example.logout"));

        	return true;
        }
		return false;
	}
}
