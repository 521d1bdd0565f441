/*
 * Turns a handler's outcome into BridgeResult values and pushes them to an observer, tagged with
 * the page callback named in the call's params. The success and error helpers wrap the payload as
 * an object with resultCode and result, using 0 for success and -1 for errors, unless the caller
 * has already built that shape.
 */
package app.bridge;

import io.reactivex.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeResponder {

    private Observer observer;
    private String callbackName;

    private BridgeResponder() {
    }

    /**
     * If params is not a JSON object, an error result is sent at once, before callbackName is set,
     * so that result carries no callback name from this responder. Without a callback key the name
     * stays null, and sendResult leaves the result's name untouched.
     */
    public BridgeResponder(String params, Observer observer) {
        this.observer = observer;
        if (params != null) {
            try {
                JSONObject json = new JSONObject(params);
                if (json.has("callback"))
                    callbackName = json.getString("callback");
            } catch (JSONException e) {
                error(e.getMessage());
            } catch (Exception e) {
                error(e.getMessage());
            }
        }
    }

    /**
     * For example, code 0 and text OK give {"resultCode":0,"result":"OK"}. put with a null message
     * removes the key, so result is then absent.
     */
    private JSONObject buildResultJson(int code, Object message) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", code);
            result.put("result", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void error(int code) {
        sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, buildResultJson(-1, code)));
    }

    public void error(String errorDesc) {
        sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, buildResultJson(-1, errorDesc)));
    }

    /**
     * A JSON object that already holds resultCode is sent unchanged; any other object is nested
     * under result with code -1.
     */
    public void error(JSONObject json) {
        if (json.has("resultCode"))
            sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, json));
        else
            sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, buildResultJson(-1, json)));
    }

    public String getCallbackFunctionName() {
        return callbackName;
    }

    /**
     * With a null observer, results are discarded without notice.
     */
    public void sendResult(BridgeResult result) {
        if (observer != null) {
            if (callbackName != null) {
                result.setCallbackName(callbackName);
            }
            observer.onNext(result);
        }
    }

    public void success() {
        sendResult(new BridgeResult(BridgeResult.ResultStatus.OK, buildResultJson(0, "OK")));
    }

    public void success(int result) {
        sendResult(new BridgeResult(BridgeResult.ResultStatus.OK, buildResultJson(0, result)));
    }

    public void success(String result) {
        sendResult(new BridgeResult(BridgeResult.ResultStatus.OK, buildResultJson(0, result)));
    }

    public void success(JSONArray result) {
        sendResult(new BridgeResult(BridgeResult.ResultStatus.OK, buildResultJson(0, result)));
    }

    /**
     * Objects holding resultCode or authKey are sent as they are. Any other object is wrapped, so
     * {"id":1} becomes {"resultCode":0,"result":{"id":1}}.
     */
    public void success(JSONObject result) {
        if (result.has("resultCode"))
            sendResult(new BridgeResult(BridgeResult.ResultStatus.OK, result));
        else if (result.has("authKey"))
            sendResult(new BridgeResult(BridgeResult.ResultStatus.OK, result));
        else
            sendResult(new BridgeResult(BridgeResult.ResultStatus.OK, buildResultJson(0, result)));
    }
}
