/*
 * Interprets the provisioning reply and reports failures to the delegate. It uses
 * RESULT_PROVISIONING_ERROR when the reply is null, lacks "result" or is not "OK". On success the
 * update check runs first; then session flags and the provisioning json are stored, and the
 * optional portal address is saved to preferences. Only after all that is the delegate's
 * httpResponse called. Unlike the app info path, "appList" and "homeURL" are optional here and are
 * applied only when "useLogin" is false.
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
 * Handles the provisioning reply. It checks for a required update and records provisioning state
 * in KempSession and preferences. When login is not used, it also sets the app list and home URL.
 */
public class ProvisioningHandler implements JsonCallback {
    Context context;
    /**
     * Receives every outcome; when null, session and preference writes still happen on success.
     */
    JsonCallback delegate;

    private ProvisioningHandler() {
    }

    public ProvisioningHandler(Context context, JsonCallback delegate) {
        this.context = context;
        this.delegate = delegate;
    }
    /**
     * A null message leaves errorMessage at its default, and a null callback drops the error.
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
        // Transport errors bypass all provisioning handling.
        ErrorCallback delegate = this.delegate;
        if (delegate != null) delegate.httpError(errorResult);
    }

    @Override
    public void httpResponse(JSONObject json) {
        if (json == null) {
            sendError(delegate, ResultCode.RESULT_PROVISIONING_ERROR, null);
            return;
        }
        if(!json.has("result")) {
            sendError(delegate, ResultCode.RESULT_PROVISIONING_ERROR, null);
            return;
        }
        else {
            try {
                // Non-"OK" text is reported as a provisioning error here, not RESULT_OTHER_ERROR
                // as in the login handlers.
                if (json.getString("result").equals("OK")) {
                    JSONObject value = json.getJSONObject("value");
                    int result = value.getInt("result");
                    // Only success continues. RESULT_NO_AUTHORITY maps to RESULT_NO_AUTHORITY_ERROR and any other code
                    // to RESULT_OTHER_ERROR.
                    if (result == RemoteApi.RESULT_CODE_SUCCESS) {
                        //Check update
                        JSONObject appInfo = value.getJSONObject("appInfo");
                        try {

                            // Plain string comparison: any mismatch stores the download path. Only
                            // updateType 1 stops provisioning with RESULT_REQUEST_UPDATE; other
                            // values let it continue.
                            String myCurrentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                            if (!appInfo.getString("version").equals(myCurrentVersion)) {

                                KempSession.getInstance().setDownLoadUrl(appInfo.getString("path"));
                                if(appInfo.getInt("updateType") == 1) {
                                    sendError(delegate, ResultCode.RESULT_REQUEST_UPDATE,null);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // The exception text is dropped here. A missing "version" key and a
                            // package name that cannot be found therefore look the same to the
                            // delegate.
                            sendError(delegate, ResultCode.RESULT_OTHER_ERROR,null);
                            return;
                        }

                        try {
                            // A missing "useLogin" throws before any session state is touched,
                            // going to the RESULT_JSON_ERROR catch below.
                            boolean useLogin = value.getBoolean("useLogin");
                            KempSession.getInstance().setUseLogin(useLogin);
                            KempSession.getInstance().setProvisioningJson(json);
                            // Provisioning is marked complete before the optional fields are read.
                            // A later JSONException, such as an "appList" that is not an array,
                            // leaves the session marked complete while the delegate gets
                            // RESULT_JSON_ERROR.
                            KempSession.getInstance().setProvisioningComplete(true);
                            if(value.has("portalAddress")){
                                KempPreferences.getInstance(context).setPortalURL(value.getString("portalAddress"));
                            }


                            if (!useLogin) {

                                // The has() guards keep absent keys from throwing; keys that are
                                // present but malformed still throw.
                                if (value.has("appList")) {
                                    KempSession.getInstance().setAppList(value.getJSONArray("appList"));
                                }

                                if (value.has("homeURL")) {
                                    // The literal text "null" leaves the session home URL
                                    // unchanged. A relative value such as "/home" is prefixed with
                                    // the stored server URL.
                                    if ((value.getString("homeURL").equals("null")) || value.getString("homeURL") == null) {
                                        // Home URL 이 NULL이면 URL을 설정하지 않는다.
                                    } else {
                                        String homeURL = value.getString("homeURL");
                                        if(!value.getString("homeURL").startsWith("http")){
                                            homeURL = KempPreferences.getInstance(context).getServerURL() + value.getString("homeURL") ;
                                        }
                                        KempSession.getInstance().setHomeURL(homeURL);
                                    }
                                }
                            }


                            // Reached both with and without login, and the full reply is
                            // forwarded.
                            if (delegate != null) delegate.httpResponse(json);

                        } catch (JSONException e) {
                            // Covers the "useLogin" and optional-field reads. The outer catch
                            // handles the earlier "value", "result" and "appInfo" reads with the
                            // same code.
                            sendError(delegate, ResultCode.RESULT_JSON_ERROR, e.toString());
                            return;
                        }

                    } else if (result == RemoteApi.RESULT_NO_AUTHORITY) {
                        sendError(delegate, ResultCode.RESULT_NO_AUTHORITY_ERROR, null);
                        return;
                    } else {
                        sendError(delegate, ResultCode.RESULT_OTHER_ERROR, null);
                        return;
                    }
                } else {
                    sendError(delegate, ResultCode.RESULT_PROVISIONING_ERROR, null);
                    return;
                }


            } catch (JSONException e) {
                sendError(delegate, ResultCode.RESULT_JSON_ERROR, e.toString());
                return;
            }
        }
    }

    @Override
    public void responseError(ErrorResult errorResult) {
        ErrorCallback delegate = this.delegate;
        if (delegate != null) delegate.responseError(errorResult);
    }
}
