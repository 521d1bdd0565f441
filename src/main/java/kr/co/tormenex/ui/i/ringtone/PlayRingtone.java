/*
 * Plays the default notification sound once when the page calls this handler's function; no
 * response is sent.
 */
package kr.co.tormenex.ui.i.ringtone;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONObject;

public class PlayRingtone extends BridgeHandler {

	@Override
	public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
        if (getFunctionName().equals(functionName)) {
        	try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), notification);
                r.play();
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	return true;
        }
		return false;
	}
}
