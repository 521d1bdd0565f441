/*
 * Handles changeOrientation by mapping the orientation string to a requested orientation on the
 * host activity; no reply is sent.
 */
package app.bridge.orientation;

import android.content.pm.ActivityInfo;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [In] {@code functionName : changeOrientation}
 *
 * 전달받은 화면 모드 변화하는 API 제공 (portrait, landscape, auto)
 *
 * [In] {@code data : orientation: "portrait", (or "landscape", "auto")}
 *
 * [Out] {@code functionName : changeOrientation}
 * [Out] {@code data : null}
 */


public class OrientationBridge extends BridgeHandler {

    public OrientationBridge() {
    }

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder br) throws JSONException {
        if (getFunctionName().equals(dataFunc)) {

            // A missing orientation key throws JSONException out of the method. An unrecognised
            // value leaves the orientation as it was, yet the call still returns true.
            String orientation = data.getString("orientation");
            if (orientation.equals("landscape")) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation.equals("portrait")) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation.equals("auto")) {
                // SCREEN_ORIENTATION_USER follows the device sensor, subject to the user's
                // rotation preference.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }

            return true;
        }

        return false;
    }
}
