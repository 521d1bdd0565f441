/*
 * Drives the app's page-to-native bridge end to end: each test gets an AppActivity, either opened
 * straight on the local server's home page or reached by launching the app and signing in, then
 * calls bridge functions by name through AppHost and checks the JSON each reply hands to the
 * page's callback. Functions that answer at once go through call, which waits for the reply.
 * Functions that answer only after a later event (a permission result, a resumed screen, a key
 * press) go through send; the test then causes that event and reads the answer with lastReply.
 * Robolectric shadows supply the device state each function reads, such as installed packages,
 * telephony, location and granted permissions.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kr.co.tormenex.AppHost;
import kr.co.tormenex.ui.AppActivity;
import kr.co.tormenex.ui.i.logout.LogoutBridge;
import kr.co.tormenex.ui.i.plusfriend.PlusFriendChat;

/** BridgeRegistry's functions, the back key and app-registered bridges, through AppActivity's Bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeFunctionsTest {

  static final String PAGE = "/sites/tormenex/solo/home/index.html";
  /**
   * JUnit builds a new instance of this class for each test method, so every test gets its own
   * AppHost, with its own server and screen stack.
   */
  AppHost host = new AppHost();
  /**
   * The activity the instance helpers call into; open, signedIn or the test itself sets it.
   */
  AppActivity home;

  @After
  public void stop() {
    // Runs after every test so the next test's startServer begins with a fresh server.
    host.stop();
  }

  /**
   * Skips IntroActivity and the login screen and opens AppActivity straight on the server's page,
   * so no user is signed in.
   */
  private AppActivity open() throws Exception {
    host.startServer();
    return home = host.openHome(host.server.url() + PAGE);
  }

  /**
   * Takes the user's path: launch from IntroActivity, settle on the login screen, then sign in
   * with the test account. The cast throws ClassCastException unless the screen after sign-in is
   * AppActivity.
   */
  private AppActivity signedIn() throws Exception {
    host.startServer();
    host.launch();
    return home = (AppActivity) host.signIn("alice", "alice123");
  }

  /** The page's call for a function that answers later or not at all. */
  static void send(AppActivity home, String function, String params) throws Exception {
    // Blanks the WebView first so that lastReply, which waits for a javascript:cb(' URL, cannot
    // mistake an earlier reply for this call's answer.
    webView(home).loadUrl("about:blank");
    // The params text is parsed and re-serialized with callback cb added, so the reply always goes
    // to cb. org.json reads the single-quoted, unquoted-key form these tests use.
    AppHost.jsToNative(home, function, new JSONObject(params).put("callback", "cb").toString());
    // Runs only what the call posted to the main thread and does not wait for a reply; work that
    // finishes later is picked up by lastReply's waitUntil.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static JSONObject lastReply(AppHost host, AppActivity home) throws Exception {
    // Fails the test if no reply addressed to cb loads within AppHost.WAIT_MS; the reply's
    // argument is then unescaped by replyText and parsed as JSON.
    assertTrue(host.waitUntil(() -> shadowOf(webView(home)).getLastLoadedUrl().startsWith("javascript:cb('")));
    return new JSONObject(AppHost.replyText(shadowOf(webView(home)).getLastLoadedUrl()));
  }

  static WebView webView(AppActivity home) {
    // The engine's WebView is cast to android.webkit.WebView, whose Robolectric shadow records
    // every loadUrl; that record is how all replies are read.
    return (WebView) home.mClientEngine.getWebView();
  }

  private JSONObject call(String function, String params) throws Exception {
    return host.call(home, function, params);
  }

  private void send(String function, String params) throws Exception {
    send(home, function, params);
  }

  private JSONObject lastReply() throws Exception {
    return lastReply(host, home);
  }

  static android.app.Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * Registers packageName with the shadow PackageManager, so installed-package checks find it.
   * With launcher true, a MAIN/LAUNCHER query limited to that package also resolves to an activity
   * named packageName + ".Main". Example: install("com.example.notes", true) makes launchApp start
   * com.example.notes.Main.
   */
  private static void install(String packageName, boolean launcher) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    shadowOf(app().getPackageManager()).installPackage(info);
    if (launcher) {
      ResolveInfo resolve = new ResolveInfo();
      resolve.activityInfo = new ActivityInfo();
      resolve.activityInfo.packageName = packageName;
      resolve.activityInfo.name = packageName + ".Main";
      shadowOf(app().getPackageManager()).addResolveInfoForIntent(
          new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolve);
    }
  }

  @Test
  public void userModelGetAddEditRemove() throws Exception {
    // The signed-in user's model comes back as the result object. addUserModel answers the whole
    // model, with the new key next to existing fields such as userID, so the add merges rather
    // than replaces.
    signedIn();
    assertEquals("Alice Kim", call("userModel", "{}").getJSONObject("result").getString("name"));
    JSONObject model = call("addUserModel", "{key:'team',value:{lead:'bob'}}").getJSONObject("result");
    assertEquals("bob", model.getJSONObject("team").getString("lead"));
    assertEquals("alice", model.getString("userID"));
    // The number stored by editUserModel reads back through getString as "7", because org.json
    // turns the value into text.
    assertEquals("7", call("editUserModel", "{key:'level',value:7}").getJSONObject("result").getString("level"));
    model = call("removeUserModel", "{key:'team'}").getJSONObject("result");
    assertFalse(model.has("team"));
    assertEquals("7", model.getString("level"));
    assertEquals("7", call("userModel", "{}").getJSONObject("result").getString("level"));
    // After clearing, the result is a message string instead of an object, so later removes and
    // reads report an empty model.
    assertEquals("UserModel is cleared", call("removeUserModel", "{clear:true}").getString("result"));
    assertEquals("UserModel is empty", call("removeUserModel", "{key:'level'}").getString("result"));
    assertEquals("Usermodel is empty", call("userModel", "{}").getString("result"));
  }

  @Test
  public void sessionAndDeviceValues() throws Exception {
    signedIn();
    // homeURL answers the home page set at sign-in: the server's address plus PAGE. The test
    // expects the app list's second entry to be named Maps.
    assertEquals("Maps", call("getMyApps", "{}").getJSONArray("result").getJSONObject(1).getString("name"));
    assertEquals(host.server.url() + PAGE, call("homeURL", "{}").getJSONObject("result").getString("homeURL"));

    // READ_PHONE_STATE is granted before deviceInfo runs; the shadow TelephonyManager returns the
    // device ID and line number set here, and the model and OS version come from Build.
    shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(telephony).setDeviceId("356938035643809");
    shadowOf(telephony).setLine1Number("01012345678");
    JSONObject device = call("deviceInfo", "{}").getJSONObject("result");
    assertEquals("alice", device.getString("UserID"));
    assertEquals("356938035643809", device.getString("IMEI"));
    assertEquals("01012345678", device.getString("MDN"));
    assertEquals(Build.MODEL, device.getString("Model"));
    assertEquals(Build.VERSION.RELEASE, device.getString("OSVer"));
  }

  @Test
  public void sharedPreferencesAndLanguage() throws Exception {
    open();
    // The type field selects the operation: 0 writes and answers resultCode 0, and 1 reads and
    // answers 1 with the value. A read without a key answers 2.
    JSONObject saved = call("sharedPreferences", "{type:0,key:'theme',value:'dark'}");
    assertEquals(0, saved.getInt("resultCode"));
    JSONObject read = call("sharedPreferences", "{type:1,key:'theme'}");
    assertEquals(1, read.getInt("resultCode"));
    assertEquals("dark", read.getString("value"));
    assertEquals(2, call("sharedPreferences", "{type:1}").getInt("resultCode"));

    // The language reads "en" under the test's default locale until setUserLanguage changes it.
    // setUserLanguage is sent rather than called because the test never reads its reply.
    assertEquals("en", call("getUserLanguage", "{}").getString("result"));
    send("setUserLanguage", "{language:'ko'}");
    assertEquals("ko", call("getUserLanguage", "{}").getString("result"));
  }

  @Test
  public void replyReachesThePageAsSent() throws Exception {
    signedIn();
    // The value holds an apostrophe, double quotes and a backslash, and each must be escaped
    // inside the single-quoted javascript:cb('...') reply. replyText fails on an unescaped quote,
    // so this round trip shows the escaping holds for both the write and the read.
    String value = "Kim's \"desk\" C:\\work";
    call("sharedPreferences", new JSONObject().put("type", 0).put("key", "owner").put("value", value).toString());
    assertEquals(value, call("sharedPreferences", "{type:1,key:'owner'}").getString("value"));
  }

  @Test
  public void encryptDecryptRoundTripWithTheAppKey() throws Exception {
    signedIn();
    String plain = "{\"user\":\"alice\",\"n\":3}";
    // encrypt takes the plain text as a string and answers Base64 cipher text under result.data;
    // the test checks the decoded length is a multiple of 16.
    String cipher = call("encrypt", new JSONObject().put("data", plain).toString()).getJSONObject("result").getString("data");
    assertEquals(0, Base64.decode(cipher, Base64.NO_WRAP).length % 16);
    // decrypt parses the recovered text back into JSON, so an object string returns as an object
    // and '[1,2]' returns as an array. Text that does not decode answers a result string beginning
    // with Encode error, and the call itself does not fail.
    JSONObject back = call("decrypt", new JSONObject().put("data", cipher).toString()).getJSONObject("result");
    assertEquals("alice", back.getJSONObject("data").getString("user"));
    String list = call("encrypt", "{data:'[1,2]'}").getJSONObject("result").getString("data");
    assertEquals(2, call("decrypt", new JSONObject().put("data", list).toString()).getJSONObject("result").getJSONArray("data").getInt(1));
    assertTrue(call("decrypt", "{data:'not cipher text'}").getString("result").startsWith("Encode error"));
  }

  @Test
  public void storeAndInstalledPackage() throws Exception {
    open();
    // isInstalledPackage answers -1 while the package is absent and 0 once install has registered
    // it.
    assertEquals(-1, call("isInstalledPackage", "{packageName:'com.example.notes'}").getInt("resultCode"));
    // installedPackage opens the playStoreUrl with ACTION_VIEW and holds back its answer. The
    // answer appears only after the package is installed and the screen is paused and resumed.
    send("installedPackage", "{packageName:'com.example.notes',playStoreUrl:'market://details?id=com.example.notes'}");
    Intent store = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.example.notes", store.getDataString());
    install("com.example.notes", false);
    // The head of screens is AppActivity's controller, because open pushed it last.
    host.screens.peek().pause().resume();
    assertEquals(0, lastReply().getInt("resultCode"));
    assertEquals(0, call("isInstalledPackage", "{packageName:'com.example.notes'}").getInt("resultCode"));
  }

  @Test
  public void launchApps() throws Exception {
    open();
    // Without a launcher entry, launchApp answers -2 at once. With one, it starts that entry with
    // NEW_TASK and SINGLE_TOP and needs no reply read.
    JSONObject missing = call("launchApp", "{packageName:'com.example.notes'}");
    assertEquals(-2, missing.getInt("resultCode"));
    install("com.example.notes", true);
    send("launchApp", "{packageName:'com.example.notes'}");
    Intent launch = shadowOf(home).getNextStartedActivity();
    assertEquals("com.example.notes.Main", launch.getComponent().getClassName());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, launch.getFlags());

    // custom takes the package name through %s. The outcomes checked below: an absent package
    // answers -2; an installed package with a launcher entry is started through that entry with
    // the message external App Installed; the maps package, installed without a launcher entry,
    // answers 0 and gets launchURL as the started intent's data.
    String custom = "{packageName:'%s',launchURL:'geo:37.5,127.0',playStoreUrl:'',appStoreUrl:'',notInstalledAppMsg:''}";
    assertEquals(-2, call("launchCustomAppWithUrl", String.format(custom, "com.example.maps")).getInt("resultCode"));
    assertEquals("external App Installed", call("launchCustomAppWithUrl", String.format(custom, "com.example.notes")).getString("message"));
    assertEquals("com.example.notes.Main", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    install("com.google.android.apps.maps", false);
    assertEquals(0, call("launchCustomAppWithUrl", String.format(custom, "com.google.android.apps.maps")).getInt("resultCode"));
    assertEquals("geo:37.5,127.0", shadowOf(home).getNextStartedActivity().getDataString());
  }

  @Test
  public void locationAndGpsSettings() throws Exception {
    open();
    // GPS is switched on and given a last known fix before the call, so once the permission is
    // granted the answer can carry that fix.
    LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(37.5665);
    fix.setLongitude(126.978);
    fix.setTime(System.currentTimeMillis());
    shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

    send("getCurrentLocation", "{}");
    // getCurrentLocation first asks for ACCESS_FINE_LOCATION. Robolectric records the request, and
    // the test grants the permission and then replays the result to the activity with 0
    // (PackageManager.PERMISSION_GRANTED), which lets the call go on and answer.
    ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
    JSONObject here = lastReply();
    assertEquals(0, here.getInt("resultCode"));
    assertEquals(37.5665, here.getDouble("latitude"), 1e-6);
    assertEquals(126.978, here.getDouble("longitude"), 1e-6);
    assertEquals(0, call("gpsSettings", "{}").getInt("resultCode"));

    // With GPS off, gpsSettings answers 1, and getCurrentLocation also answers 1 at once, so call
    // can read it directly.
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    assertEquals(1, call("gpsSettings", "{}").getInt("resultCode"));
    assertEquals(1, call("getCurrentLocation", "{}").getInt("resultCode"));
  }

  @Test
  public void browserPhotoOrientationAndLifeCycle() throws Exception {
    open();
    // callBrowser resolves the relative url against the server address. It starts the screen for
    // result with request code 4102 and passes the full URL in the hu extra, the same extra
    // openHome uses.
    send("callBrowser", "{url:'/sites/tormenex/shop/home/index.html'}");
    ShadowActivity.IntentForResult browser = shadowOf(home).getNextStartedActivityForResult();
    assertEquals(4102, browser.requestCode);
    assertEquals(host.server.url() + "/sites/tormenex/shop/home/index.html", browser.intent.getStringExtra("hu"));

    // CAMERA is granted first, so takePhoto starts the capture intent without a permission
    // request. The test then delivers a 4x4 bitmap in the data extra as the camera's result, and
    // the reply carries it as Base64 bytes, whose first two bytes are checked against the JPEG
    // start marker.
    shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    send("takePhoto", "{}");
    ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
    assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    shadowOf(home).callOnActivityResult(4101, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    JSONObject taken = lastReply();
    assertEquals(0, taken.getInt("resultCode"));
    byte[] jpeg = Base64.decode(taken.getString("result"), Base64.DEFAULT);
    assertEquals((byte) 0xFF, jpeg[0]);
    assertEquals((byte) 0xD8, jpeg[1]);

    // Orientation 'landscape' maps to SCREEN_ORIENTATION_LANDSCAPE, and 'auto' maps to
    // SCREEN_ORIENTATION_USER.
    send("changeOrientation", "{orientation:'landscape'}");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
    send("changeOrientation", "{orientation:'auto'}");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, home.getRequestedOrientation());

    // Once lifeCycle is registered, each pause and resume of the screen sends the page a reply: 2
    // for a pause, 1 for a resume. The WebView is blanked before each one so lastReply waits for
    // the new reply.
    assertEquals("lifeCycle is added successfully", call("lifeCycle", "{}").getString("result"));
    webView(home).loadUrl("about:blank");
    host.screens.peek().pause();
    assertEquals(2, lastReply().getInt("resultCode"));
    webView(home).loadUrl("about:blank");
    host.screens.peek().resume();
    assertEquals(1, lastReply().getInt("resultCode"));
  }

  @Test
  public void backKeyReachesTheRegisteredPage() throws Exception {
    // With no backPressed registered, the back key finishes the activity as usual; settle lets the
    // host pop it before a fresh home screen is opened.
    AppActivity first = open();
    first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(first.isFinishing());
    host.settle();

    home = host.openHome(host.server.url() + PAGE);
    // Registering backPressed sends no reply, so the last URL stays blank. After that, both the
    // back key and onBackPressed reply OK to the page, and the activity stays open.
    send("backPressed", "{}");
    assertEquals("about:blank", shadowOf(webView(home)).getLastLoadedUrl());
    home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals("OK", lastReply().getString("result"));
    webView(home).loadUrl("about:blank");
    home.onBackPressed();
    assertEquals("OK", lastReply().getString("result"));
    assertFalse(home.isFinishing());
  }

  @Test
  public void appRegisteredBridgesAndUnknownName() throws Exception {
    open();
    // An unknown name answers Bridge not found. addBrideClass throws when a name is already
    // registered, as logout is here, and it accepts the same class under a new name.
    assertEquals("Bridge not found", call("noSuchFunction", "{}").getString("result"));
    Exception taken = assertThrows(Exception.class, () -> home.mBridgeManager.addBrideClass(LogoutBridge.class, "logout"));
    assertEquals("function name is duplicated", taken.getMessage());
    home.mBridgeManager.addBrideClass(PlusFriendChat.class, "plusFriendChat");
    home.mBridgeManager.addBrideClass(LogoutBridge.class, "appLogout");
    // plusFriendChat starts a view intent whose URL ends with the plusFriendId. appLogout sends
    // the com.example.logout broadcast without finishing the activity.
    send("plusFriendChat", "{plusFriendId:'_xkAbc'}");
    assertEquals("kakaoplus://plusfriend/chat/_xkAbc", shadowOf(home).getNextStartedActivity().getDataString());
    send("appLogout", "{}");
    assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.example.logout".equals(i.getAction())));
    assertFalse(home.isFinishing());
  }
}
