/*
 * Reports to the page whether the GPS location provider is on, first asking for fine location
 * permission when it is missing. The callback is kept in a field so the permission result, which
 * arrives later, can answer the same call. With permission, resultCode 0 means GPS is on and 1
 * means it is off. A denied permission is answered as an error result.
 */
package app.bridge.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import app.bridge.BridgeResponder;
import app.bridge.BridgeResult;
import app.bridge.BridgeHandler;
import app.util.Logger;

import org.json.JSONObject;

public class GpsSettingsBridge extends BridgeHandler {

    /**
     * Holds the responder of the most recent call; each new call replaces it.
     */
    BridgeResponder callback;

    @Override
    public boolean jsToNative(String functionName, JSONObject data, BridgeResponder callback) {
        if (getFunctionName().equals(functionName)) {
            this.callback = callback;
            checkGpsEnabled();
            return true;
        }
        return false;
    }

    private void checkGpsEnabled() {
        boolean hasPermission = getManager().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (hasPermission) {
            try {
                JSONObject returnParams = new JSONObject();
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Logger.debug("KEMP GPSSettingsBridge", "gpsSettings() displayPromptForEnablingGPS()");
                    returnParams.put("resultCode", 1);
                    callback.success(returnParams);
                } else {
                    returnParams.put("resultCode", 0);
                    callback.success(returnParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getManager().requestPermission(this, 0, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        // Any denied entry ends with an error. An empty grantResults array has no entries, so the
        // check runs again.
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
                return;
            }
        }

        // Request code 0 is the one passed by checkGpsEnabled.
        if (requestCode == 0) {
            checkGpsEnabled();
        }
    }
}
