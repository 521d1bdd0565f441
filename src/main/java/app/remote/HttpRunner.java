/*
 * Sends the app's HTTP POST calls to two base addresses read from preferences, a server URL and a
 * portal URL, through one shared OkHttp client whose cookie jar keeps session cookies between
 * calls. Each entry point checks its base URL, builds either a form map or a request object, and
 * hands the request to the Rx2AndroidNetworking library, which runs it on the IO scheduler and
 * reports back on the main thread. Request failures are turned into an ErrorResult by
 * toErrorResult before they reach the callback. Push registration first checks that Play services
 * are usable and that a push token is stored, fetching one in the background when the stored value
 * is empty, and then posts the device details.
 */
package app.remote;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;

import app.callback.ChangePasswordCallback;
import app.callback.ErrorCallback;
import app.callback.JsonCallback;
import app.callback.LoginCallback;
import app.callback.ProvisioningCallback;
import app.callback.PushCallback;
import app.model.ChangePasswordResponse;
import app.model.LoginResponse;
import app.model.ProvisioningResponse;
import app.model.PushMessage;
import app.model.request.ChangePasswordRequest;
import app.model.request.ClientInfo;
import app.model.request.LoginRequest;
import app.model.request.ProvisioningRequest;
import app.result.ErrorResult;
import app.result.ResultCode;
import app.util.AppUtils;
import kemp.core.KempPreferences;

import com.androidnetworking.error.ANError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.rx2androidnetworking.Rx2ANRequest;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpRunner {
    private static HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

    // Keeps cookies per scheme and host and mirrors them into the WebView cookie manager
    static CookieJar cookieJar = new CookieJar() {
        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = cookieStore.get(url.scheme() + "://" + url.host());

            // An unknown key gives an empty list instead of null, so OkHttp always receives a list
            // to attach.
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // A response's cookies replace stored ones of the same name for that scheme and host;
            // the other stored cookies are kept and still sent.
            List<Cookie> kept = new ArrayList<Cookie>(loadForRequest(url));
            // Matching is by name only, ignoring domain and path: stored [A=1, B=2] and incoming
            // [B=3] leave [A=1] after this loop and [A=1, B=3] after addAll.
            for (Cookie cookie : cookies)
                for (Iterator<Cookie> it = kept.iterator(); it.hasNext(); )
                    if (it.next().name().equals(cookie.name())) it.remove();
            kept.addAll(cookies);
            cookieStore.put(url.scheme() + "://" + url.host(), kept);

            // Only name=value is copied into the WebView CookieManager, so attributes such as
            // expiry and path are not carried over, and below Lollipop the copy is skipped
            // entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && cookies != null && cookies.size() > 0) {
                int size = cookies.size();
                for (int i = 0; i < size; i++)
                    CookieManager.getInstance().setCookie(url.host(), cookies.get(i).name() + "=" + cookies.get(i).value());
            }
        }
    };

    /**
     * Every request in this class goes through this one client, so all calls share the cookie jar,
     * and the 120-second connect, read and write limits apply to each of them.
     */
    static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build();

    /**
     * Any portal value that does not start with "http" is reported to cb as RESULT_BAD_URL_ERROR,
     * and null is returned so the caller stops. Both http and https values pass. cb is called
     * without a null check here, so callers must pass a callback.
     */
    private static String resolvePortalUrl(Context context, ErrorCallback cb) {

        String server = KempPreferences.getInstance(context).getPortalURL();
        if (!server.startsWith("http")) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.resultCode = ResultCode.RESULT_BAD_URL_ERROR;
            errorResult.errorMessage = "SERVER URL  : " + server;
            cb.httpError(errorResult);
            return null;
        }
        return server;
    }

    /**
     * Applies the same prefix check to the server URL, but accepts a null cb, which lets
     * postSignOut stop without reporting anything.
     */
    private static String resolveServerUrl(Context context, ErrorCallback cb) {

        String server = KempPreferences.getInstance(context).getServerURL();
        if (!server.startsWith("http")) {
            if (cb != null) {
                ErrorResult errorResult = new ErrorResult();
                errorResult.resultCode = ResultCode.RESULT_BAD_URL_ERROR;
                errorResult.errorMessage = "SERVER URL  : " + server;
                cb.httpError(errorResult);
            }
            return null;
        }
        return server;
    }

    /**
     * The sign-out call has no parameters and no callback, so its reply and any error are only
     * logged by postHttp.
     */
    static void postSignOut(Context context) {
        String server = resolveServerUrl(context, null);
        if (server == null)
            return;

        postHttp(server + "/App/KEMPAppApi/SignOut", null, null);
    }

    /**
     * Sends the device description plus credentials as form fields, with isAgent as the string
     * "true". cb receives the raw JSON reply.
     */
    static void postLogin(Context context, String account, String password, final JsonCallback cb) {

        String server = resolveServerUrl(context, cb);
        if (server == null)
            return;

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("packageName", context.getPackageName());
        param.put("os", "Android");
        param.put("osVersion", Build.VERSION.RELEASE);
        param.put("model", AppUtils.getModelName());
        param.put("manufacturer", Build.MANUFACTURER);
        param.put("isAgent", "true");

        param.put("account", account);
        param.put("password", password);

        postHttp(server + "/App/KEMPAppApi/SignIn", param, cb);
    }

    /**
     * Makes the same sign-in call as postLogin, but the body is built from a LoginRequest object
     * and the reply is parsed into LoginResponse before it reaches cb.
     */
    static void postLoginRx(Context context, String account, String password, final LoginCallback cb) {

        String server = resolveServerUrl(context, cb);
        if (server == null)
            return;

        LoginRequest request = new LoginRequest();
        request.setPackageName(context.getPackageName());
        request.setOs("Android");
        request.setOsVersion(Build.VERSION.RELEASE);
        request.setModel(AppUtils.getModelName());
        request.setManufacturer(Build.MANUFACTURER);
        request.setAgent(true);

        request.setAccount(account);
        request.setPassword(password);

        Rx2AndroidNetworking.post(server + "/App/KEMPAppApi/SignIn")
                .setOkHttpClient(httpClient)
                .addBodyParameter(request)
                .build()
                .getObjectObservable(LoginResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponse>() {
                    // The Disposable is not kept, so this request cannot be cancelled from here.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        Log.d("KEMP HttpRunner", "Login : " + response.toString());
                        cb.httpResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cb.httpError(toErrorResult(e));
                    }

                    @Override
                    public void onComplete() {
                        Log.d("KEMP HttpRunner", "onComplete");
                    }
                });
    }

    /**
     * In this form body the old password goes in the "password" field and the new one in
     * "newPassword".
     */
    static void postChangePassword(Context context, String account, String passwordOld,
                                   String passwordNew, final JsonCallback cb) {

        String server = resolveServerUrl(context, cb);
        if (server == null)
            return;

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("account", account);
        param.put("password", passwordOld);
        param.put("newPassword", passwordNew);

        postHttp(server + "/App/KEMPAppApi/ChangePW", param, cb);
    }

    /**
     * The reply is parsed into ChangePasswordResponse, errors are mapped by toErrorResult, and
     * both reach cb on the main thread.
     */
    static void postChangePasswordRx(Context context, String account, String passwordOld,
                                     String passwordNew, final ChangePasswordCallback cb) {

        String server = resolveServerUrl(context, cb);
        if (server == null)
            return;

        ChangePasswordRequest request = new ChangePasswordRequest();
        request.setAccount(account);
        request.setNewPassword(passwordNew);
        request.setPassword(passwordOld);

        Rx2AndroidNetworking.post(server + "/App/KEMPAppApi/ChangePW")
                .setOkHttpClient(httpClient)
                .addBodyParameter(request)
                .build()
                .getObjectObservable(ChangePasswordResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChangePasswordResponse>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ChangePasswordResponse response) throws Exception {
                        cb.httpResponse(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        cb.httpError(toErrorResult(throwable));
                    }
                });
    }

    /**
     * Provisioning sends only the package name and device description, with no credentials.
     */
    static void postProvisioning(@NonNull Context context, final JsonCallback cb) {

        String server = resolveServerUrl(context, cb);
        if (server == null)
            return;

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("packageName", context.getPackageName());

        param.put("os", "Android");
        param.put("osVersion", Build.VERSION.RELEASE);
        param.put("model", AppUtils.getModelName());
        param.put("manufacturer", Build.MANUFACTURER);
        param.put("isAgent", "true");

        postHttp(server + "/App/KEMPAppApi/provisioning", param, cb);
    }

    /**
     * Posts the same device description as postProvisioning, built as a ClientInfo object, and
     * parses the reply into ProvisioningResponse.
     */
    static void postProvisioningRx(@NonNull Context context, final ProvisioningCallback cb) {

        String server = resolveServerUrl(context, cb);
        if (server == null)
            return;

        ClientInfo request = new ClientInfo();
        request.setPackageName(context.getPackageName());
        request.setOs("Android");
        request.setOsVersion(Build.VERSION.RELEASE);
        request.setModel(AppUtils.getModelName());
        request.setManufacturer(Build.MANUFACTURER);
        request.setAgent(true);

        Rx2AndroidNetworking.post(server + "/App/KEMPAppApi/provisioning")
                .setOkHttpClient(httpClient)
                .addBodyParameter(request)
                .build()
                .getObjectObservable(ProvisioningResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ProvisioningResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ProvisioningResponse response) {
                        Log.d("KEMP HttpRunner", "Provisioning : " + response.toString());
                        cb.httpResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cb.httpError(toErrorResult(e));
                    }

                    @Override
                    public void onComplete() {
                        Log.d("KEMP HttpRunner", "onComplete");
                    }
                });
    }

    /**
     *
     * @param url           Request url
     * @param postProps     Request parameters (optional)
     * @param cb            Callback (optional)
     */
    static void postHttp(String url, Map<String, String> postProps, final JsonCallback cb) {

        Log.i("KEMP HttpRunner", "url : " + url);
        // Only the parameter names are logged, never their values.
        if (postProps != null)
            Log.i("KEMP HttpRunner", "params : " + postProps.keySet().toString());

        // Going through the shared httpClient means cookies set by sign-in are sent on later
        // calls.
        Rx2ANRequest.PostRequestBuilder builder = Rx2AndroidNetworking.post(url).setOkHttpClient(httpClient);
        // With a null map the POST is sent without any form fields.
        if (postProps != null) {
            builder.addBodyParameter(postProps);
        }

        // The request runs on the IO scheduler, while both consumers run on the main thread, so
        // callbacks may update the UI.
        builder.build().getJSONObjectObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull JSONObject jsonObject) throws Exception {
                Log.d("KEMP HttpRunner", "runPostHttp result : " + jsonObject.toString());
                // cb may be null, as it is from postSignOut; in that case the reply is only
                // logged.
                if (cb != null)
                    cb.httpResponse(jsonObject);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                Log.d("KEMP HttpRunner", "runPostHttp error : " + throwable.toString());
                if (cb != null)
                    cb.httpError(toErrorResult(throwable));
            }
        });
    }

    /**
     * For an ANError, code 404 becomes RESULT_NOT_FOUND_ERROR and every other code, including 0,
     * becomes RESULT_UNKNOWN_ERROR; for example, a 500 gives RESULT_UNKNOWN_ERROR. The message
     * joins the numeric code, the exception message and the chosen result code.
     */
    private static ErrorResult toErrorResult(Throwable error) {
        ErrorResult errorResult = new ErrorResult();

        if (error instanceof ANError) {
            ANError e = (ANError) error;
            errorResult.resultCode = e.getErrorCode() == 0 ? ResultCode.RESULT_UNKNOWN_ERROR :  (e.getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND ?  ResultCode.RESULT_NOT_FOUND_ERROR : ResultCode.RESULT_UNKNOWN_ERROR);
            errorResult.errorMessage = "ERROR_CODE :  " + e.getErrorCode() + "MESSAGE : " + e.getMessage()
                    + "ERROR_MEESAGE : " + errorResult.resultCode.toString();

            Log.e("KEMP HttpRunner", "result.resultCode : " + e.getErrorCode());
            Log.e("KEMP HttpRunner", "result.getMessage : " + e.getMessage());
            Log.e("KEMP HttpRunner", "result.resultMessage : " + errorResult.resultCode.toString());
        } else {
            // Other throwables, such as an IOException from the push token fetch, keep only their
            // message.
            errorResult.resultCode = ResultCode.RESULT_UNKNOWN_ERROR;
            errorResult.errorMessage = error.getMessage();
        }

        return errorResult;
    }

    /**
     * Reuses a stored push token or fetches a new one, then posts the user registration to the
     * portal with the JSON callback.
     */
    static void registerPushForUser(final Context context, final String userId, final JsonCallback cb) {
        if (!checkPlayServices(context)) {
            // cb is used without a null check, and this error carries only a result code, with no
            // message.
            ErrorResult errorResult = new ErrorResult();
            errorResult.resultCode = ResultCode.RESULT_GOOGLE_PLAY_SERVICE_ERROR;
            cb.httpError(errorResult);
            return;
        }

        final String pushId = KempPreferences.getInstance(context).getGCMRegistrationID();
        // A length of zero means no token has been stored yet.
        if (pushId.length() == 0) {
            // Retrieve token from Google Play Service
            Single.create(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<String> emitter) throws IOException {
                    // getToken is a blocking network call, which is why it runs on Schedulers.io.
                    // An IOException it throws becomes the Single's error and reaches cb through
                    // toErrorResult.
                    String pushId = InstanceID.getInstance(context).
                            getToken(KempPreferences.getInstance(context).getSenderID(),
                                    "GCM");
                    // The token is stored before it is emitted, so later calls take the else
                    // branch and skip the fetch.
                    KempPreferences.getInstance(context).setGCMRegistrationID(pushId);
                    emitter.onSuccess(pushId);
                }
            })
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                    Log.e("KEMP HttpRunner", "push token received");
                    postUserRegistration(context, userId, s, cb);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                    cb.httpError(toErrorResult(throwable));
                }
            });

        } else {
            postUserRegistration(context, userId, pushId, cb);
        }
    }

    /**
     * Posts to the portal URL, not the server URL, sending the Android ID, phone number, build
     * details and push token as form fields. userID is added only when it is non-null.
     */
    static void postUserRegistration(final Context context, final String userId,
                                     final String pushId, final JsonCallback cb) {
        final String server = resolvePortalUrl(context, cb);
        if (server == null)
            return;

        final String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String phoneNumber = AppUtils.getPhoneNumber(context);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("deviceID", deviceId);
        param.put("osVersion", Build.VERSION.RELEASE);
        param.put("mdn", phoneNumber);
        param.put("manufacturer", Build.MANUFACTURER);
        param.put("model", Build.MODEL);
        param.put("pushID", pushId);
        if (userId != null)
            param.put("userID", userId);
        param.put("packageName", AppUtils.getPackageName(context));
        param.put("os", "Android");

        postHttp(server + "/mobile/register", param, cb);
    }

    /**
     * Passes straight through to postReadMessage; RemoteApi.runInitBadgeCount calls it.
     */
    static void markMessageRead(Context context, String userId, final JsonCallback cb) {
        postReadMessage(context, userId, cb);
    }

    /**
     * Sends userID only when it is non-null, and an empty form otherwise. Exceptions thrown while
     * building or starting the request are printed and not passed to cb, while failures of the
     * request itself still reach cb through postHttp.
     */
    static void postReadMessage(Context context, String userId, final JsonCallback cb) {
        final String server = resolvePortalUrl(context, cb);
        if (server == null)
            return;

        HashMap<String, String> param = new HashMap<String, String>();


        try {
            if (userId != null)
                param.put("userID", userId);

            postHttp(server + "/mobile/userByReadMessage", param, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same device fields as postUserRegistration as a ProvisioningRequest object, and
     * parses the reply into PushMessage.
     */
    static void postDeviceRegistration(final Context context,
                                       final PushCallback cb, final String userId, final String pushId) {
        final String server = resolvePortalUrl(context, cb);
        if (server == null)
            return;

        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String phoneNumber = AppUtils.getPhoneNumber(context);

        ProvisioningRequest request = new ProvisioningRequest();
        request.setDeviceID(deviceId);
        request.setOsVersion(Build.VERSION.RELEASE);
        request.setMdn(phoneNumber);
        request.setManufacturer(Build.MANUFACTURER);
        request.setModel(Build.MODEL);
        request.setUserID(userId);
        request.setPackageName(AppUtils.getPackageName(context));
        request.setOs("Android");
        request.setPushID(pushId);

        Rx2AndroidNetworking.post(server + "/mobile/register")
                .setOkHttpClient(httpClient)
                .addBodyParameter(request)
                .build()
                .getObjectObservable(PushMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PushMessage>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull PushMessage response) throws Exception {
                        // The auth key is saved before cb runs, so code reacting to the response
                        // can already read the new key from preferences.
                        KempPreferences.getInstance(context).setAuthKey(response.getAuthKey());
                        cb.httpResponse(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        cb.httpError(toErrorResult(throwable));
                    }
                });
    }

    /**
     * Follows the same token flow as registerPushForUser but ends in postDeviceRegistration with a
     * PushCallback instead of the form post.
     */
    static void registerPush(final Context context, final PushCallback cb, final String userId) {
        if (!checkPlayServices(context)) {
            ErrorResult errorResult = new ErrorResult();
            errorResult.resultCode = ResultCode.RESULT_GOOGLE_PLAY_SERVICE_ERROR;
            cb.httpError(errorResult);
            return;
        }

        final String pushId = KempPreferences.getInstance(context).getGCMRegistrationID();

        if (pushId.length() == 0) {
            // Retrieve token from Google Play Service
            Single.create(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<String> emitter) throws IOException {
                    String pushId = InstanceID.getInstance(context).
                            getToken(KempPreferences.getInstance(context).getSenderID(),
                                    "GCM");
                    KempPreferences.getInstance(context).setGCMRegistrationID(pushId);
                    emitter.onSuccess(pushId);
                }
            })
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                    Log.e("KEMP HttpRunner", "push token received");
                    postDeviceRegistration(context, cb, userId, s);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                    cb.httpError(toErrorResult(throwable));
                }
            });

        } else {
            postDeviceRegistration(context, cb, userId, pushId);
        }

    }

    /**
     * Returns true only when Play services report SUCCESS, and false for every other status. The
     * log line is written only when the user cannot resolve the problem, and no resolution dialog
     * is shown here.
     */
    static boolean checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!apiAvailability.isUserResolvableError(resultCode)) {
                Log.e("KEMP HttpRunner", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect the cookies sent on
     * later requests.
     */
    static HashMap<String, List<Cookie>> getCookieStore() {
        return cookieStore;
    }
}
