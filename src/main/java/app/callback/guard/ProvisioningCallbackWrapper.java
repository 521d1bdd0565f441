/*
 * Checks a provisioning response and, on success, records its outcome before passing it on. The
 * same app-version check as login runs first. Then KempSession gets the login flag, the whole
 * response and a completed flag, and the portal address goes to KempPreferences. When the server
 * says no login is needed, the app list and home URL are stored here as well. Failures become
 * ErrorResult codes: a forced update goes to httpError, all others to responseError.
 */
package app.callback.guard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import kemp.core.KempPreferences;
import kemp.core.KempSession;
import app.callback.ProvisioningCallback;
import app.model.AppInfo;
import app.model.ProvisioningResponse;
import app.remote.RemoteApi;
import app.result.ErrorResult;
import app.result.ResultCode;

/**
 * Provisioning Response Wrapper
 */
public class ProvisioningCallbackWrapper implements ProvisioningCallback {
    Context context;
    ProvisioningCallback delegate;

    private ProvisioningCallbackWrapper() {

    }

    public ProvisioningCallbackWrapper(Context context, ProvisioningCallback callback) {
        this.context = context;
        delegate = callback;
    }

    @Override
    public void httpError(ErrorResult result) {
        delegate.httpError(result);
    }

    @Override
    public void httpResponse(ProvisioningResponse result) {
        ErrorResult errorResult;
        if (result != null) {
            if (result.getResult().equals("OK")) {
                int code = result.getValueResult();
                if (code == RemoteApi.RESULT_CODE_SUCCESS) {
                    AppInfo appInfo = result.getAppInfo();
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

                        String version = packageInfo.versionName;
                        // Exact string match with the installed versionName. On a mismatch the
                        // download path is stored, and only updateType 1 blocks provisioning,
                        // through httpError with RESULT_REQUEST_UPDATE.
                        if (!appInfo.getVersion().equals(version)) {
                            // 업데이트 필요
                            KempSession.getInstance().setDownLoadUrl(appInfo.getPath());
                            if (appInfo.getUpdateType() == 1) {
                                errorResult = new ErrorResult();
                                errorResult.resultCode = ResultCode.RESULT_REQUEST_UPDATE;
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

                    KempSession.getInstance().setUseLogin(result.useLogin());
                    KempSession.getInstance().setProvisioning(result);
                    // Set before the delegate is called, so the delegate already sees provisioning
                    // as complete.
                    KempSession.getInstance().setProvisioningComplete(true);
                    // A null portal address leaves the stored portal URL unchanged.
                    if (result.getPortalAddress() != null) {
                        KempPreferences.getInstance(context).setPortalURL(result.getPortalAddress());
                    }

                    // When login is required, the app list and home URL in the session are not
                    // touched here.
                    if (!result.useLogin()) {
                        KempSession.getInstance().setAppList(result.getAppList());
                        if (result.getHomeURL() != null && !result.getHomeURL().equals("null")) {
                            // A home URL beginning with "http" is taken as complete. Any other
                            // value, for example "/home", is appended to the stored server URL.
                            // The literal text "null" is treated as absent.
                            if (!result.getHomeURL().startsWith("http")) {
                                String homeURL = KempPreferences.getInstance(context).getServerURL() + result.getHomeURL();
                                KempSession.getInstance().setHomeURL(homeURL);
                            } else {
                                KempSession.getInstance().setHomeURL(result.getHomeURL());
                            }
                        }
                    }

                    delegate.httpResponse(result);
                    return;
                } else if (code == RemoteApi.RESULT_NO_AUTHORITY) {
                    errorResult = new ErrorResult();
                    errorResult.resultCode = ResultCode.RESULT_NO_AUTHORITY_ERROR;
                } else {
                    errorResult = new ErrorResult();
                    errorResult.resultCode = ResultCode.RESULT_OTHER_ERROR;
                }
            } else {
                // A result other than "OK", or a null response, gives RESULT_PROVISIONING_ERROR;
                // an "OK" result with an unknown code gives RESULT_OTHER_ERROR instead.
                errorResult = new ErrorResult();
                errorResult.resultCode = ResultCode.RESULT_PROVISIONING_ERROR;
            }
        } else {
            errorResult = new ErrorResult();
            errorResult.resultCode = ResultCode.RESULT_PROVISIONING_ERROR;
        }
        delegate.responseError(errorResult);
    }

    @Override
    public void responseError(ErrorResult result) {
        delegate.responseError(result);
    }
}
