/*
 * Wraps a delegate JsonCallback so the server-issued key is persisted before the delegate sees the
 * reply. A null reply or one without "authKey" becomes RESULT_OTHER_ERROR. A key that cannot be
 * read as a string becomes RESULT_JSON_ERROR with the exception text.
 */
package app.auth.response;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ErrorCallback;
import app.callback.JsonCallback;
import kemp.core.KempPreferences;
import app.result.ErrorResult;
import app.result.ResultCode;

/**
 * Stores the "authKey" from the reply in KempPreferences, then forwards the json to the delegate.
 */
public class AuthKeyHandler implements JsonCallback {
    Context context;
    JsonCallback delegate;
    private AuthKeyHandler() {

    }
    public AuthKeyHandler(Context context, JsonCallback delegate) {
        this.context = context;
        this.delegate = delegate;

    }

    @Override
    public void httpError(ErrorResult errorResult) {
        // Transport errors bypass key handling entirely.
        ErrorCallback delegate = this.delegate;
        if (delegate != null) delegate.httpError(errorResult);
    }

    @Override
    public void httpResponse(JSONObject json) {
        // A reply lacking "authKey" is treated like no reply: nothing is saved and the delegate's
        // httpResponse is not called.
        if (json == null || !json.has("authKey") ) {
            if (delegate != null) {
                ErrorResult errorResult = new ErrorResult();
                errorResult.resultCode = ResultCode.RESULT_OTHER_ERROR;
                delegate.responseError(errorResult);
            }
        } else {
            try {
                // The key is saved before the delegate is called, so it can already be read from
                // KempPreferences inside the delegate's httpResponse.
                KempPreferences.getInstance(context).setAuthKey( json.getString("authKey")) ;
                if (delegate != null) delegate.httpResponse(json);
            } catch (JSONException e) {
                // getString threw before setAuthKey ran, so on this path no key has been saved to
                // preferences.
                e.printStackTrace();
                if (delegate != null) {
                    ErrorResult errorResult = new ErrorResult();
                    errorResult.resultCode = ResultCode.RESULT_JSON_ERROR;
                    errorResult.errorMessage = e.toString();
                    delegate.responseError(errorResult);
                }
            }

        }
    }

    @Override
    public void responseError(ErrorResult errorResult) {
        ErrorCallback delegate = this.delegate;
        if (delegate != null) delegate.responseError(errorResult);
    }
}
