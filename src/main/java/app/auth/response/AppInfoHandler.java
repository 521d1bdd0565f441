/*
 * Turns the app info reply into either a forwarded success or one typed ErrorResult for the
 * wrapped JsonCallback. The reply must have "result" equal to "OK" and a "value" object, and the
 * integer "result" inside "value" picks the outcome. Each failure path reports one ErrorResult
 * through responseError and stops. Transport errors and upstream response errors are relayed
 * unchanged, and a null delegate silently drops every outcome.
 */
package app.auth.response;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ErrorCallback;
import app.callback.JsonCallback;
import app.remote.RemoteApi;
import kemp.core.KempPreferences;
import kemp.core.KempSession;
import app.result.ErrorResult;
import app.result.ResultCode;

/**
 * Handles the app info reply. It checks for a required update, then fills KempSession with the user
 * model, app list and home URL, and only then forwards the json.
 */
public class AppInfoHandler implements JsonCallback {
    /**
     * Used to read the installed version name and to read the server URL from preferences.
     */
    Context context;
    /**
     * Receives every outcome. When null, a successful reply still updates KempSession, but nothing
     * is reported.
     */
    JsonCallback delegate;

    private AppInfoHandler() {
    }

    public AppInfoHandler(Context context, JsonCallback delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Builds an ErrorResult with the given code. A null message leaves errorMessage at its
     * default, and a null callback drops the error.
     */
    private void sendError(JsonCallback callback, ResultCode resultCode, String errorMessage) {
        if (callback != null) {

            ErrorResult errorResult = new ErrorResult();
            errorResult.resultCode = resultCode;
            if (errorMessage != null) errorResult.errorMessage = errorMessage;
            callback.responseError(errorResult);

        }
    }

    @Override
    public void httpError(ErrorResult errorResult) {
        // Assigning to an ErrorCallback local works because that is the supertype declaring
        // httpError. Network failures skip all parsing here.
        ErrorCallback delegate = this.delegate;
        if (delegate != null) delegate.httpError(errorResult);
    }

    @Override
    public void httpResponse(JSONObject json) {

        if (json == null) {
            sendError(delegate, ResultCode.RESULT_OTHER_ERROR, null);
            return;
        }

        if (!json.has("result")) {
            sendError(delegate, ResultCode.RESULT_OTHER_ERROR, null);
        } else {
            try {
                // The match is exact, so any other text, including "ok", becomes
                // RESULT_OTHER_ERROR. A missing "value" or a non-integer inner "result" throws and
                // is reported as RESULT_JSON_ERROR below.
                if (json.getString("result").equals("OK")) {
                    JSONObject value = json.getJSONObject("value");
                    int result = value.getInt("result");
                    // Other codes: RESULT_NO_AUTHORITY maps to RESULT_NO_AUTHORITY_ERROR, RESULT_ACCOUNT_BLOCKED to
                    // RESULT_ACCOUNT_BLOCKED_ERROR, and anything else to
                    // RESULT_LOGIN_ID_PASSWORD_ERROR.
                    if (result == RemoteApi.RESULT_CODE_SUCCESS) {
                        // 정상적으로 로그인이 되었다.
                        JSONObject appInfo = value.getJSONObject("appInfo");
                        try {
                            // Versions are compared as plain strings, so any difference counts.
                            // For example, server "1.2.0" against installed "1.2" stores the
                            // download path. Only updateType 1 then ends handling with
                            // RESULT_REQUEST_UPDATE.
                            String myCurrentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                            if (!appInfo.getString("version").equals(myCurrentVersion)) {
                                KempSession.getInstance().setDownLoadUrl(appInfo.getString("path"));
                                if (appInfo.getInt("updateType") == 1) {
                                    sendError(delegate, ResultCode.RESULT_REQUEST_UPDATE, null);
                                    return;
                                }

                            }
                        } catch (Exception e) {
                            // This catch also covers missing "version", "path" or "updateType"
                            // keys and a package name that cannot be found. Those cases report
                            // RESULT_OTHER_ERROR with the exception text, not RESULT_JSON_ERROR.
                            sendError(delegate, ResultCode.RESULT_OTHER_ERROR, e.toString());
                            return;
                        }

                        // The session is written before "homeURL" is read. A reply without
                        // "homeURL" therefore leaves the new user model and app list in
                        // KempSession while the delegate receives RESULT_JSON_ERROR.
                        KempSession.getInstance().setUserModel(value.getJSONObject("userModel"));
                        KempSession.getInstance().setAppList(value.getJSONArray("appList"));



                        // The literal text "null" means no home URL, so the session keeps whatever
                        // home URL it already held.
                        if ((value.getString("homeURL").equals("null")) || value.getString("homeURL") == null) {
                            // Home URL 이 NULL이면 URL을 설정하지 않는다.
                        } else {
                            String homeURL = value.getString("homeURL");
                            // Values not starting with "http" get the server URL prefixed.
                            // For example, "/home" becomes the server URL followed by "/home".
                            if(!value.getString("homeURL").startsWith("http")){
                                homeURL = KempPreferences.getInstance(context).getServerURL() + value.getString("homeURL") ;
                            }
                            KempSession.getInstance().setHomeURL(homeURL);
                        }

                        // The whole reply, not only "value", is forwarded, and only after the
                        // session has been filled.
                        if (delegate != null) delegate.httpResponse(json);
                    } else if (result == RemoteApi.RESULT_NO_AUTHORITY) {
                        sendError(delegate, ResultCode.RESULT_NO_AUTHORITY_ERROR, null);

                    } else if (result == RemoteApi.RESULT_ACCOUNT_BLOCKED) {

                        sendError(delegate, ResultCode.RESULT_ACCOUNT_BLOCKED_ERROR, null);

                    } else {
                        sendError(delegate, ResultCode.RESULT_LOGIN_ID_PASSWORD_ERROR, null);
                    }
                } else {
                    sendError(delegate, ResultCode.RESULT_OTHER_ERROR, null);
                }
            } catch (JSONException e) {
                sendError(delegate, ResultCode.RESULT_JSON_ERROR, e.toString());
            }
        }
    }

    @Override
    public void responseError(ErrorResult errorResult) {
        ErrorCallback delegate = this.delegate;
        if (delegate != null) delegate.responseError(errorResult);
    }
}
