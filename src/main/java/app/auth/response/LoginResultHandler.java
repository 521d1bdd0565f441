/*
 * Turns a login reply into success or a typed error for the listener. A reply passes only when the
 * top-level "result" is "OK" and the inner "value.result" equals the success code; the untouched
 * json is then forwarded. No session or preference state is written here. A missing or non-"OK"
 * result gives RESULT_OTHER_ERROR, and unreadable fields give RESULT_JSON_ERROR.
 */
package app.auth.response;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ErrorCallback;
import app.callback.JsonCallback;
import app.remote.RemoteApi;
import app.result.ErrorResult;
import app.result.ResultCode;

public class LoginResultHandler implements JsonCallback {
    /**
     * Receives every outcome; a null listener drops them all.
     */
    JsonCallback listener;
    private LoginResultHandler() {

    }
    /**
     * The context argument is ignored; only the listener is kept.
     */
    public LoginResultHandler(Context context, JsonCallback listener) {
           this.listener = listener;
    }

    /**
     * A null message leaves errorMessage at its default value.
     */
    private void sendError(JsonCallback listener, ResultCode resultCode, String errorMessage) {
        if(listener != null) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.resultCode = resultCode;
            if(errorMessage != null) errorResult.errorMessage = errorMessage;
            listener.responseError(errorResult);
        }
    }
    @Override
    public void httpError(ErrorResult errorResult) {
        // Transport failures skip all parsing and go straight to the listener.
        ErrorCallback callback = listener;
        if (callback != null) callback.httpError(errorResult);

    }

    @Override
    public void httpResponse(JSONObject json) {


        if (json == null) {
            sendError(listener, ResultCode.RESULT_OTHER_ERROR, null);
            return;
        }

        if(!json.has("result")) {
            sendError(listener, ResultCode.RESULT_OTHER_ERROR, null);
        }
        else {
            try {

                // The comparison is exact and case-sensitive, so "ok" yields RESULT_OTHER_ERROR.
                if (json.getString("result").equals("OK")) {
                    JSONObject value = json.getJSONObject("value");
                    int result = value.getInt("result");
                    // Only success forwards the full json. RESULT_PASSWORD_NOT_MATCH maps to
                    // RESULT_PASSWORD_NOT_MATCH_ERROR, and any other code maps to
                    // RESULT_OTHER_ERROR.
                    if (result == RemoteApi.RESULT_CODE_SUCCESS) {
                        // 정상적으로 로그인이 되었다.
                        if (listener != null) listener.httpResponse(json);
                    } else if (result == RemoteApi.RESULT_PASSWORD_NOT_MATCH) {
                        // 패스워드가 맞지 않다.
                        sendError(listener, ResultCode.RESULT_PASSWORD_NOT_MATCH_ERROR, null);
                    } else {
                        sendError(listener, ResultCode.RESULT_OTHER_ERROR, null);
                    }
                } else {
                    sendError(listener, ResultCode.RESULT_OTHER_ERROR, null);
                }

            }
            catch (JSONException e) {
                // Reached when "value" is missing or the inner "result" is not an integer. The
                // exception text becomes the error message.
                sendError(listener, ResultCode.RESULT_JSON_ERROR, e.toString());
            }
        }
    }

    @Override
    public void responseError(ErrorResult errorResult) {
        ErrorCallback callback = listener;
        if (callback != null) callback.responseError(errorResult);

    }
}
