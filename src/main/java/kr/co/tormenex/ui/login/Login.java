/*
 * Forwards an id and a password from the bridge to RemoteApi.runLogin and relays the asynchronous
 * outcome. jsToNative checks both fields synchronously and answers a missing or empty one with a
 * plain-string error. Otherwise it returns at once, and one of three JsonCallback methods replies
 * later. On success the server's JSON is passed through unchanged; both error paths map
 * ErrorResult into resultCode and result.
 */
package kr.co.tormenex.ui.login;

import android.util.Log;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import app.remote.RemoteApi;
import app.callback.JsonCallback;
import app.result.ErrorResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BridgeHandler {

    private String tag = Login.class.getSimpleName();

    /**
     * The callbacks read this through Login.this after jsToNative has already returned.
     */
    private BridgeResponder responder;

    @Override
    public boolean jsToNative(String action, JSONObject value, BridgeResponder responder) {
        if(getFunctionName().equals(action)) {
            try {

                this.responder = responder;

                // The key check separates absent from empty: {"pw":"x"} gets "id parameter null",
                // while {"id":"","pw":"x"} passes here and fails the emptiness test further down.
                if (!value.has("id")) {
                    this.responder.error("id parameter null");
                    return true;
                }

                String id = value.getString("id");

                if (!value.has("pw")) {
                    this.responder.error("pw parameter null");
                    return true;
                }

                String pw = value.getString("pw");

                // Both values must be non-empty before any remote call is made; otherwise the
                // caller gets "id or pw empty".
                if (id != null && !id.equals("") && pw != null && !pw.equals("")) {
                    RemoteApi.runLogin(getActivity().getApplicationContext(),  id, pw, new JsonCallback() {
                        @Override
                        public void httpError(ErrorResult result) {
                            JSONObject obj = new JSONObject();
                            try {
                                // If a put throws, the exception is only logged and the partly
                                // filled object is still sent to the error callback.
                                obj.put("resultCode", result.resultCode);
                                obj.put("result", result.errorMessage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Login.this.responder.error(obj);
                        }

                        @Override
                        public void httpResponse(JSONObject obj) {
                            Log.d(tag, "runLogin httpResponse : "+obj.toString());
                            // The server's JSON is handed to the success callback unchanged, with
                            // no resultCode added.
                            Login.this.responder.success(obj);
                        }

                        @Override
                        public void responseError(ErrorResult result) {
                            Log.d(tag, "runLogin responseError : "+result.toString());
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("resultCode", result.resultCode);
                                obj.put("result", result.errorMessage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Login.this.responder.error(obj);
                        }
                    });
                } else {
                    this.responder.error("id or pw empty");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Unexpected failures reply with the bare exception message as a string, not the
                // JSON shape the callbacks use.
                this.responder.error(e.getMessage());
            }
            return true;
        }
        return false;
    }

}
