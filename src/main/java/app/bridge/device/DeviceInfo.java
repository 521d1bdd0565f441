/*
 * Gathers user and device identifiers into one JSON object for JavaScript once READ_PHONE_STATE is
 * granted. jsToNative stores the responder, then answers immediately or requests the permission,
 * and onRequestPermissionResult resumes the same path. Unlike the contact handlers, everything
 * runs on the calling thread.
 */
package app.bridge.device;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import kemp.core.KempSession;
import app.util.AppUtils;
import app.bridge.BridgeResponder;
import app.bridge.BridgeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends app.bridge.BridgeHandler {

    BridgeResponder callback = null;

    private void sendDeviceInfo() throws JSONException {

        // Stays null when the session has no user model or the model lacks "userID"; a failed
        // lookup is only logged.
        String userId = null;

        JSONObject model = KempSession.getInstance().getUserModelJson();
        if (model != null) {
            try {
                userId = model.getString("userID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject result = new JSONObject();
        // JSONObject.put with a null value removes the key, so "UserID" is absent when no user id
        // was found.
        result.put("UserID", userId);
        // These AppUtils reads run only after jsToNative or onRequestPermissionResult has
        // confirmed READ_PHONE_STATE.
        result.put("IMEI", AppUtils.getImei(getActivity().getApplicationContext()));
        result.put("MDN", AppUtils.getPhoneNumber(getActivity().getApplicationContext()));
        result.put("Model", AppUtils.getModelName());
        result.put("OSVer", Build.VERSION.RELEASE);
        result.put("manufacturer", AppUtils.getManufacturer());
        result.put("OS", "Android");

        if(callback != null) {
            callback.success(result);
        }
    }

    @Override
    public boolean jsToNative(String action, JSONObject data, BridgeResponder responder) throws JSONException {
        if (getFunctionName().equals(action)) {
            callback = responder;

            if (getManager().hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                sendDeviceInfo();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.READ_PHONE_STATE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // A single denial answers "permission denied"; a JSONException from building the result
        // propagates out of this method.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
                return;
            }
        }

        if (requestCode == 0) {
            sendDeviceInfo();
        }
    }
}
