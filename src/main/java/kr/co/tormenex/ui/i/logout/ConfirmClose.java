/*
 * Closes the hosting activity with result code 2048, which the activity that started it for a
 * result receives, either when the page calls this handler's function or when the confirm_ok view
 * is clicked.
 */
package kr.co.tormenex.ui.i.logout;

import android.view.View;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import kr.co.tormenex.ui.Ids;

import org.json.JSONObject;

public class ConfirmClose extends BridgeHandler implements View.OnClickListener {

	@Override
    public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
		if (getFunctionName().equals(functionName)) {

			getActivity().setResult(2048);
			getActivity().finish();
        	return true;
        }
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == Ids.confirm_ok) {
			getActivity().setResult(2048);
			getActivity().finish();
		}
	}
}
