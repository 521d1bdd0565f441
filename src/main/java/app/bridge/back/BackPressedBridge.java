/*
 * Holds the responder from the page's latest backPressed call and answers it with success each
 * time the back key is pressed. Its return value tells the caller whether the page took the key.
 */
package app.bridge.back;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONObject;

/**
 * Fixed bridge for the back key. It exists only after the page has called "backPressed", so
 * until then BridgeActivity.useBackBridge finds nothing and the back key works as usual. After
 * that, each back key is handed to the page through the callback of that call.
 */
public class BackPressedBridge extends BridgeHandler {

    /**
     * Null until the first matching call; only a non-null value sends the back key to the page.
     */
    private BridgeResponder responder;

    @Override
    public boolean isFixedBridge() {
        return true;
    }

    /**
     * Keeps the page's responder; a later call replaces it.
     */
    @Override
    public boolean jsToNative(String functionName, JSONObject data, BridgeResponder responder) {
        if (getFunctionName().equals(functionName)) {
            this.responder = responder;
            return true;
        }
        return false;
    }

    /**
     * Called by useBackBridge with null when the back key is pressed.
     */
    @Override
    public boolean jsToNative(JSONObject data) {
        if (responder == null)
            return false;
        responder.success();
        return true;
    }
}
