/*
 * Exercises RemoteApi's network calls directly against the local AppServer, with no activity
 * involved. Each call is handed an Answer, and the test waits until the call's callback fills it.
 * Most tests provision first, because sign-in before provisioning is refused. Within a test the
 * server's state (signed-in users, passwords, app package and version) carries from call to call.
 * Results are checked in the callbacks and in the KempSession and KempPreferences singletons,
 * which startServer clears first.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.webkit.CookieManager;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.response.AppInfoHandler;
import app.callback.ChangePasswordCallback;
import app.callback.JsonCallback;
import app.callback.LoginCallback;
import app.callback.ProvisioningCallback;
import app.callback.PushCallback;
import app.model.ChangePasswordResponse;
import app.model.LoginResponse;
import app.model.ProvisioningResponse;
import app.model.PushMessage;
import app.result.ErrorResult;
import app.result.ResultCode;
import kemp.core.KempPreferences;
import kemp.core.KempSession;
import kr.co.tormenex.AppHost;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** RemoteApi's typed variants, runPostHttp and runLogOut against the server replacement, without screens. */
@RunWith(RobolectricTestRunner.class)
public class RemoteApiTest {

  private final AppHost host = new AppHost();
  private final Context context = AppHost.context();

  /** Records the one answer a call gets. */
  static class Answer implements JsonCallback, ProvisioningCallback, LoginCallback, ChangePasswordCallback, PushCallback {
    /**
     * One object implements every callback type, so a single recorder serves all of RemoteApi's
     * variants, and the cast at each call site picks the overload. The fields are volatile because
     * the test thread polls them while a callback may run on another thread. A later answer
     * overwrites an earlier one.
     */
    volatile Object response;
    volatile ErrorResult error;
    public void httpResponse(JSONObject r) { response = r; }
    public void httpResponse(ProvisioningResponse r) { response = r; }
    public void httpResponse(LoginResponse r) { response = r; }
    public void httpResponse(ChangePasswordResponse r) { response = r; }
    public void httpResponse(PushMessage r) { response = r; }
    public void httpError(ErrorResult e) { error = e; }
    public void responseError(ErrorResult e) { error = e; }
  }

  @Before
  public void setUp() throws Exception {
    host.startServer();
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /**
   * Fails the test unless a response or an error arrives within AppHost.WAIT_MS.
   */
  private Answer wait(Answer a) {
    assertTrue(host.waitUntil(() -> a.response != null || a.error != null));
    return a;
  }

  /**
   * For calls that must fail: asserts that no response came and returns the error's ResultCode.
   */
  private ResultCode error(Answer a) {
    assertNull(wait(a).response);
    return a.error.resultCode;
  }

  private void provision() {
    assertTrue(wait(call(a -> RemoteApi.runProvisioning(context, (ProvisioningCallback) a))).response instanceof ProvisioningResponse);
  }

  /**
   * Creates the recorder before the request starts, so the callback always has somewhere to write,
   * and returns it without waiting.
   */
  private static Answer call(java.util.function.Consumer<Answer> request) {
    Answer a = new Answer();
    request.accept(a);
    return a;
  }

  private Answer login(String id, String password) {
    return wait(call(a -> RemoteApi.runLogin(context, id, password, (LoginCallback) a)));
  }

  @Test
  public void provisioningLoginCookieSharedUntilLogOut() {
    provision();
    // Provisioning turns on the session's provisioning-complete and login flags and saves the
    // server address as the portal URL.
    assertTrue(KempSession.getInstance().isProvisioningComplete() && KempSession.getInstance().useLogin());
    assertEquals(host.server.url(), KempPreferences.getInstance(context).getPortalURL());

    LoginResponse user = (LoginResponse) login("alice", "alice123").response;
    assertEquals("Alice Kim", user.getUserModel().getName());
    assertEquals(host.server.url() + "/sites/tormenex/solo/home/index.html", KempSession.getInstance().getHomeURL());
    assertTrue(host.server.isSignedIn("alice"));
    // The cookie jar is keyed by the server's loopback address. The same SESSION name=value, which
    // split cuts from its attributes, must also be in the WebView's CookieManager for the home
    // URL.
    String session = RemoteApi.getCookie().get("http://127.0.0.1").get(0).toString();
    assertTrue(session.startsWith("SESSION="));
    assertTrue(CookieManager.getInstance().getCookie(KempSession.getInstance().getHomeURL()).contains(session.split(";")[0]));

    // a later reply that sets only another cookie keeps the session cookie
    HttpUrl server = HttpUrl.get(host.server.url());
    HttpRunner.cookieJar.saveFromResponse(server, Collections.singletonList(Cookie.parse(server, "LANG=ko")));
    RemoteApi.runLogOut(context);
    assertTrue(host.waitUntil(() -> !host.server.isSignedIn("alice")));
  }

  @Test
  public void homePageOtherThanIndexPage() {
    // The home URL stored in the session follows the page the server names at sign-in, here
    // main.html instead of index.html.
    host.server.setHomeURL("/sites/tormenex/solo/home/main.html");
    provision();
    assertTrue(login("alice", "alice123").response instanceof LoginResponse);
    assertEquals(host.server.url() + "/sites/tormenex/solo/home/main.html", KempSession.getInstance().getHomeURL());
  }

  @Test
  public void refusalsArriveAsErrors() {
    // before provisioning the session says no login, and nothing is posted
    assertEquals(ResultCode.RESULT_NO_NEED_LOGIN, error(login("alice", "alice123")));
    // Provisioning is refused when the server names another app package, and it asks for an update
    // when the server reports a newer version. Restoring both values lets provisioning succeed.
    host.server.setAppPackage("com.example.other");
    assertEquals(ResultCode.RESULT_NO_AUTHORITY_ERROR, error(call(a -> RemoteApi.runProvisioning(context, (ProvisioningCallback) a))));
    host.server.setAppPackage(context.getPackageName());
    host.server.setAppVersion("2.0.0", 1);
    assertEquals(ResultCode.RESULT_REQUEST_UPDATE, error(call(a -> RemoteApi.runProvisioning(context, (ProvisioningCallback) a))));
    host.server.setAppVersion("1.0.0", 1);
    provision();

    // A wrong password and a user without authority both fail, and neither leaves a signed-in user
    // on the server.
    assertEquals(ResultCode.RESULT_LOGIN_ID_PASSWORD_ERROR, error(login("alice", "wrong")));
    assertEquals(ResultCode.RESULT_NO_AUTHORITY_ERROR, error(login("dave", "dave123")));
    assertFalse(host.server.isSignedIn("alice") || host.server.isSignedIn("dave"));
    // a sign-in reply whose envelope is not OK
    assertEquals(ResultCode.RESULT_OTHER_ERROR, error(call(a -> new AppInfoHandler(context, a)
        .httpResponse(new JSONObject(Collections.singletonMap("result", "FAIL"))))));
  }

  @Test
  public void changePassword() {
    // A wrong current password changes nothing, since the old password still works for the next
    // change. After the change, the server refuses the old password at sign-in and accepts the new
    // one.
    provision();
    assertEquals(ResultCode.RESULT_PASSWORD_NOT_MATCH_ERROR,
        error(call(a -> RemoteApi.runChangePassword(context, "bob", "wrong", "bob456", (ChangePasswordCallback) a))));
    assertTrue(wait(call(a -> RemoteApi.runChangePassword(context, "bob", "bob123", "bob456", (ChangePasswordCallback) a)))
        .response instanceof ChangePasswordResponse);
    assertEquals(ResultCode.RESULT_LOGIN_ID_PASSWORD_ERROR, error(login("bob", "bob123")));
    assertTrue(login("bob", "bob456").response instanceof LoginResponse);
  }

  @Test
  public void registerPush() {
    // The device's ANDROID_ID is set so the server's key for that device can be compared with
    // authKeyOf("device-2").
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
    // Without the gms package installed, both callback variants fail with the same code. After
    // installing it, the portal URL is set by hand because this test never provisions.
    assertEquals(ResultCode.RESULT_GOOGLE_PLAY_SERVICE_ERROR, error(call(a -> RemoteApi.runRegistPush(context, "bob", (PushCallback) a))));
    assertEquals(ResultCode.RESULT_GOOGLE_PLAY_SERVICE_ERROR, error(call(a -> RemoteApi.runRegistPush(context, "bob", (JsonCallback) a))));
    PackageInfo gms = new PackageInfo();
    gms.packageName = "com.google.android.gms";
    shadowOf(context.getPackageManager()).installPackage(gms);
    KempPreferences.getInstance(context).setPortalURL(host.server.url());

    // a user the portal does not know gets no key
    assertEquals(ResultCode.RESULT_OTHER_ERROR, error(call(a -> RemoteApi.runRegistPush(context, "mallory", (JsonCallback) a))));
    assertNull(KempPreferences.getInstance(context).getAuthKey());

    // A known user gets the server's key for this device, and RemoteApi saves that key in
    // KempPreferences as well as passing it to the callback.
    PushMessage reply = (PushMessage) wait(call(a -> RemoteApi.runRegistPush(context, "bob", (PushCallback) a))).response;
    assertEquals(host.server.authKeyOf("device-2"), reply.getAuthKey());
    assertEquals(reply.getAuthKey(), KempPreferences.getInstance(context).getAuthKey());
  }

  @Test
  public void postHttp() throws Exception {
    // runPostHttp posts the map to any URL and answers the reply as JSON. null params are
    // accepted, and a path the server lacks answers RESULT_NOT_FOUND_ERROR through the error
    // callback.
    Answer ok = wait(call(a -> RemoteApi.runPostHttp(host.server.url() + "/mobile/userByReadMessage",
        Collections.singletonMap("userID", "alice"), a)));
    assertEquals(3, ((JSONObject) ok.response).getInt("count"));
    assertEquals(ResultCode.RESULT_NOT_FOUND_ERROR, error(call(a -> RemoteApi.runPostHttp(host.server.url() + "/none", null, a))));
  }
}
