/*
 * Returns the device's latitude and longitude to the page, first requesting fine location
 * permission when needed. The responder is saved in a field so the later permission result can
 * answer it, and each fetch creates a new GpsTracker. A denied permission is sent as an error
 * result. Otherwise success carries the coordinates with resultCode 0, or with resultCode 1 when
 * the tracker cannot get a location.
 */
package app.bridge.location;

import android.Manifest;
import android.content.pm.PackageManager;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import app.bridge.BridgeResult;

import org.json.JSONObject;

/**
 * 위치 정보 조회
 *
 */
public class LocationBridge extends BridgeHandler {

    /**
     * These keep the last coordinates read on this instance and start at 0.0.
     */
    private double latitude;
    private double longitude;
    GpsTracker tracker;
    BridgeResponder callback;

    @Override
    public boolean jsToNative(String functionName, JSONObject data, BridgeResponder callback) {
        if (getFunctionName().equals(functionName)) {
            this.callback = callback;
            if (getManager().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                fetchLocation();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.ACCESS_FINE_LOCATION);
            }
            return true;
        }
        return false;
    }

    private void fetchLocation() {
        tracker = new GpsTracker(getActivity().getApplicationContext());
        try {
            JSONObject returnParams = new JSONObject();
            if (tracker.canGetLocation()) {
                latitude = tracker.getLatitude();
                longitude = tracker.getLongitude();
                returnParams.put("resultCode", 0);
                returnParams.put("latitude", latitude);
                returnParams.put("longitude", longitude);
            } else {
                // With no fresh fix, the reply repeats the stored fields, for example 0.0 and 0.0
                // if this instance has never read a location.
                returnParams.put("resultCode", 1);
                returnParams.put("latitude", latitude);
                returnParams.put("longitude", longitude);
            }
            callback.success(returnParams);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are answered as an error carrying the exception's text.
            callback.error(e.toString());
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
                return;
            }
        }

        if (requestCode == 0) {
            fetchLocation();
        }
    }
}
