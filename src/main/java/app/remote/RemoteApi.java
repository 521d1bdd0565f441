/*
 * Public entry points that check session state to decide whether a remote call is needed, wrap the
 * caller's callback in a handler or guard wrapper, and pass the request to HttpRunner. Each
 * operation comes as a JSON-callback overload and, for most, a typed-callback overload backed by
 * the object-body requests. When the session state says no call is needed, the callback is
 * answered at once, with null or an ErrorResult, and no request is made.
 */
package app.remote;

import android.content.Context;

import app.auth.response.AppInfoHandler;
import app.auth.response.AuthKeyHandler;
import app.auth.response.LoginResultHandler;
import app.auth.response.ProvisioningHandler;
import app.callback.ChangePasswordCallback;
import app.callback.JsonCallback;
import app.callback.LoginCallback;
import app.callback.ProvisioningCallback;
import app.callback.PushCallback;
import app.callback.guard.ChangePasswordCallbackWrapper;
import app.callback.guard.LoginCallbackWrapper;
import app.callback.guard.ProvisioningCallbackWrapper;
import app.result.ErrorResult;
import app.result.ResultCode;
import kemp.core.KempSession;

import okhttp3.Cookie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteApi {

    public final static int RESULT_CODE_SUCCESS = 0;
    public final static int RESULT_PASSWORD_NOT_MATCH = 0x5001;
    public final static int RESULT_NO_AUTHORITY = 0x5004;
    public final static int RESULT_ACCOUNT_BLOCKED= 0x5005;

    /**
     * The server is called only while the session needs provisioning; otherwise cb gets a null
     * response, so callers must handle null.
     */
    public static void runProvisioning(Context context, JsonCallback cb) {
        if (KempSession.getInstance().needProvisioning())
            HttpRunner.postProvisioning(context, new ProvisioningHandler(context, cb));
        else {
            cb.httpResponse(null);
        }
    }

    /**
     * Goes through markMessageRead, which posts to the portal and includes userID only when it is
     * non-null.
     */
    public static void runInitBadgeCount(Context context, String userId, final JsonCallback cb) {
        HttpRunner.markMessageRead(context, userId, cb);
    }

    public static void runProvisioning(Context context, ProvisioningCallback cb) {

        if (KempSession.getInstance().needProvisioning())
            HttpRunner.postProvisioningRx(context, new ProvisioningCallbackWrapper(context, cb));
        else {
            cb.httpResponse(null);
        }
    }

    /**
     * userID is read from the session's user JSON. If that JSON is missing or lacks the key,
     * userId stays null and registration goes ahead without it.
     */
    public static void runRegistPush(Context context, JsonCallback cb) {

        JSONObject userInfo = KempSession.getInstance().getUserModelJson();
        String userId = null;
        if (userInfo != null)
            try {
                userId = userInfo.getString("userID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        runRegistPush(context, userId, cb);
    }

    public static void runRegistPush(Context context, String userId, JsonCallback cb) {

        HttpRunner.registerPushForUser(context, userId, new AuthKeyHandler(context, cb));
    }

    /**
     * No wrapper is added here; postDeviceRegistration itself saves the auth key before calling
     * cb.
     */
    public static void runRegistPush(Context context, String userId, final PushCallback cb) {

        HttpRunner.registerPush(context, cb, userId);
    }

    /**
     * Unlike the typed overload, this one posts sign-in only while provisioning is still needed;
     * otherwise cb gets null.
     */
    public static void runLogin(Context context, String account, String password, final JsonCallback cb) {

        if (KempSession.getInstance().needProvisioning()) {
            HttpRunner.postLogin(context, account, password, new AppInfoHandler(context, cb));
        } else {
            cb.httpResponse(null);
        }
    }

    public static void runLogin(Context context, String account, String password, final LoginCallback cb) {

        // Sign-in is sent only after provisioning is complete and the session uses login.
        // RESULT_NO_NEED_LOGIN takes priority, so it is reported whenever login is off, even if
        // provisioning is also incomplete.
        if (KempSession.getInstance().isProvisioningComplete() && KempSession.getInstance().useLogin()) {
            HttpRunner.postLoginRx(context, account, password, new LoginCallbackWrapper(context, cb));
        } else {
            ErrorResult err = new ErrorResult();
            if (!KempSession.getInstance().useLogin()) {
                err.resultCode = ResultCode.RESULT_NO_NEED_LOGIN;
            } else {
                err.resultCode = ResultCode.RESULT_REQUEST_PROVISIONING;
            }
            cb.responseError(err);
        }
    }

    /**
     *
     * @param url           Request url
     * @param param         Request parameter (optional)
     * @param resp          Callback response
     */
    public static void runPostHttp(String url, Map<String, String> param, final JsonCallback resp) {

        HttpRunner.postHttp(url, param, resp);
    }

    /**
     * No callback is passed, so success or failure of the sign-out is never reported.
     */
    public static void runLogOut(Context context) {
        HttpRunner.postSignOut(context);
    }

    public static void runChangePassword(Context context, String account, String passwordOld,
                                         String passwordNew, final JsonCallback cb) {
        // LoginResultHandler wraps cb, so the raw JSON reply reaches the caller through that
        // handler.
        HttpRunner.postChangePassword(context, account, passwordOld, passwordNew, new LoginResultHandler(context, cb));
    }

    public static void runChangePassword(Context context, String account, String passwordOld,
                                         String passwordNew, final ChangePasswordCallback cb) {
        HttpRunner.postChangePasswordRx(context, account, passwordOld, passwordNew, new ChangePasswordCallbackWrapper(context, cb));
    }

    /**
     * Hands out HttpRunner's live cookie map, so any edits change what later requests send.
     */
    public static HashMap<String, List<Cookie>> getCookie() {
        return HttpRunner.getCookieStore();
    }
}
