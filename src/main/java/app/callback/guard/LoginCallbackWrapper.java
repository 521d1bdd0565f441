/*
 * Checks a login response before handing it to the caller. On success it compares the server's app
 * version with the installed one, then stores the download URL, app list and home URL in the
 * shared KempSession, and only then calls the delegate's httpResponse. Failures are turned into
 * ErrorResult codes: a forced update goes to httpError, everything else to responseError. The
 * session writes happen before the delegate call, so the delegate can already read them.
 */
package app.callback.guard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import kemp.core.KempPreferences;
import kemp.core.KempSession;
import app.callback.LoginCallback;
import app.model.AppInfo;
import app.model.LoginResponse;
import app.remote.RemoteApi;
import app.result.ErrorResult;
import app.result.ResultCode;

/**
 * Login Response Wrapper
 */
public class LoginCallbackWrapper implements LoginCallback {

    Context context;
    LoginCallback delegate;

    private LoginCallbackWrapper() {

    }

    public LoginCallbackWrapper(Context context, LoginCallback callback) {
        this.context = context;
        delegate = callback;
    }

    @Override
    public void httpError(ErrorResult result) {
        delegate.httpError(result);
    }

    @Override
    public void httpResponse(LoginResponse result) {
        ErrorResult errorResult;

        if (result != null) {
            if (result.getResult().equals("OK")) {
                int code = result.getValueResult();
                if (code == RemoteApi.RESULT_CODE_SUCCESS) {
                    AppInfo appInfo = result.getAppInfo();
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        // Looks up the installed versionName; a lookup failure or a missing
                        // appInfo lands in the catch below as RESULT_OTHER_ERROR carrying the
                        // exception text.
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

                        String version = packageInfo.versionName;
                        // This is an exact string comparison, so installed "1.0" against server
                        // "1.0.0" counts as a mismatch. Any mismatch stores the download path;
                        // only updateType 1 stops the login, and other types let it continue.
                        if (!appInfo.getVersion().equals(version)) {
                            // 업데이트 필요
                            KempSession.getInstance().setDownLoadUrl(appInfo.getPath());
                            if (appInfo.getUpdateType() == 1) {
                                errorResult = new ErrorResult();
                                errorResult.resultCode = ResultCode.RESULT_REQUEST_UPDATE;
                                // A forced update is reported through httpError, not
                                // responseError, so the delegate tells it apart from a transport
                                // failure by its resultCode.
                                delegate.httpError(errorResult);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        errorResult = new ErrorResult();
                        errorResult.resultCode = ResultCode.RESULT_OTHER_ERROR;
                        errorResult.errorMessage = e.toString();
                        delegate.responseError(errorResult);
                        return;
                    }

                    KempSession.getInstance().setAppList(result.getAppList());
                    // The home URL is skipped when it is null or the literal text "null";
                    // otherwise it is appended to the stored server URL with no separator added.
                    if (result.getHomeURL() != null && !result.getHomeURL().equals("null")) {
                        String homeURL = KempPreferences.getInstance(context).getServerURL() + result.getHomeURL();
                        KempSession.getInstance().setHomeURL(homeURL);
                    }

                    delegate.httpResponse(result);
                    return;
                } else if (code == RemoteApi.RESULT_NO_AUTHORITY) {
                    errorResult = new ErrorResult();
                    errorResult.resultCode = ResultCode.RESULT_NO_AUTHORITY_ERROR;
                } else {
                    errorResult = new ErrorResult();
                    errorResult.resultCode = ResultCode.RESULT_LOGIN_ID_PASSWORD_ERROR;
                }
            } else {
                errorResult = new ErrorResult();
                errorResult.resultCode = ResultCode.RESULT_LOGIN_ID_PASSWORD_ERROR;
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
