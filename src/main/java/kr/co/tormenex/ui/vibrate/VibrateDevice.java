/*
 * Vibrates the device for a requested time in milliseconds, never shorter than 500 ms, and never
 * replies through the responder.
 */
package kr.co.tormenex.ui.vibrate;

import android.content.Context;
import android.os.Vibrator;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONObject;

public class VibrateDevice extends BridgeHandler {

    @Override
    public boolean jsToNative(String action, JSONObject value, BridgeResponder responder) {
        if(getFunctionName().equals(action)) {
            try {
                int nTime = 500;

                if (value.has("time")) {
                    nTime = value.getInt("time");
                }

                Vibrator vibrator = (Vibrator)getActivity ().getSystemService(Context.VIBRATOR_SERVICE);
                // Values at or below 500 fall back to 500: a time of 200 vibrates for 500 ms,
                // while 1200 vibrates for 1200 ms.
                if (nTime > 500)
                    vibrator.vibrate(nTime);
                else
                    vibrator.vibrate(500L);

            } catch (Exception e) {
                // Failures are only logged; the caller gets no reply whether the vibration ran or
                // not.
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
