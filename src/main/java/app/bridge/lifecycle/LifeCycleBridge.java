/*
 * Lets the web page subscribe to activity pause and resume events. The lifeCycle call stores its
 * responder and acknowledges it, and afterwards each onPause or onResume pushes resultCode 2 or 1
 * through that same responder. needLifeCycleBridge returning true marks this handler as one that
 * receives lifecycle callbacks.
 */
package app.bridge.lifecycle;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [In] {@code functionName : lifeCycle}
 * [In] {@code data : null}
 *
 * app lifecycle 변화 등록 API 제공
 *
 * [Out] {@code functionName : lifeCycle}
 * [Out] {@code data : "lifeCycle is added successfully", 이후 "resultCode" : 1 -> onResume, 2 -> onPause}
 */


public class LifeCycleBridge extends BridgeHandler {

    /**
     * Only the latest subscriber is kept: a second lifeCycle call replaces the first. Nothing is
     * sent before any subscription exists.
     */
    private BridgeResponder responder;

    @Override
    public boolean jsToNative(String dataFunc, JSONObject data, BridgeResponder br) {
        if (getFunctionName().equals(dataFunc)) {
            responder = br;
            br.success("lifeCycle is added successfully");

            return true;
        }

        return false;
    }

    @Override
    public boolean needLifeCycleBridge() {
        return true;
    }

    @Override
    public void onPause() {
        if (responder != null) {
            Logger.info("LifeCycleBridge", "onPause");

            JSONObject objectPause = new JSONObject();
            try {
                objectPause.put("resultCode", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same responder receives a new success call for every lifecycle event, after the
            // initial acknowledgement.
            responder.success(objectPause);
        }
    }

    @Override
    public void onResume() {
        if (responder != null) {
            Logger.info("LifeCycleBridge", "onResume");

            JSONObject objectResume = new JSONObject();
            try {
                objectResume.put("resultCode", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            responder.success(objectResume);
        }
    }

}
