/*
 * Filters a change-password response before it reaches the caller's callback. Only a response
 * whose result is "OK" and whose value code equals RemoteApi.RESULT_CODE_SUCCESS is passed to the
 * delegate's httpResponse. Every other outcome becomes an ErrorResult sent to responseError.
 * Transport and response errors pass straight through to the delegate.
 */
package app.callback.guard;

import android.content.Context;

import app.callback.ChangePasswordCallback;
import app.model.ChangePasswordResponse;
import app.remote.RemoteApi;
import app.result.ErrorResult;
import app.result.ResultCode;

public class ChangePasswordCallbackWrapper implements ChangePasswordCallback {
    ChangePasswordCallback delegate;

    private ChangePasswordCallbackWrapper() {

    }

    public ChangePasswordCallbackWrapper(Context context, ChangePasswordCallback callback) {
        delegate = callback;
    }

    @Override
    public void httpError(ErrorResult result) {
        delegate.httpError(result);
    }

    @Override
    public void httpResponse(ChangePasswordResponse result) {
        ErrorResult errorResult;

        if (result != null) {
            // A null response, a result other than "OK" and an unknown code all end as
            // RESULT_OTHER_ERROR; only a RESULT_PASSWORD_NOT_MATCH code gets its own ResultCode.
            if (result.getResult().equals("OK")) {
                int code = result.getValueResult();
                if (code == RemoteApi.RESULT_CODE_SUCCESS) {
                    delegate.httpResponse(result);
                    // Returning here keeps the success path from also reaching responseError
                    // below.
                    return;
                } else if (code == RemoteApi.RESULT_PASSWORD_NOT_MATCH) {
                    errorResult = new ErrorResult();
                    errorResult.resultCode = ResultCode.RESULT_PASSWORD_NOT_MATCH_ERROR;
                } else {
                    errorResult = new ErrorResult();
                    errorResult.resultCode = ResultCode.RESULT_OTHER_ERROR;
                }
            } else {
                errorResult = new ErrorResult();
                errorResult.resultCode = ResultCode.RESULT_OTHER_ERROR;
            }
        } else {
            errorResult = new ErrorResult();
            errorResult.resultCode = ResultCode.RESULT_OTHER_ERROR;
        }

        delegate.responseError(errorResult);
    }

    @Override
    public void responseError(ErrorResult result) {
        delegate.responseError(result);
    }

}
