/*
 * Follows the app from launch against the server replacement: a failed and a successful login, the
 * home page reopened for another site's push, a start without login, and the provisioning errors
 * that close the app. Each test launches and signs in through AppHost. It reads what the user
 * would see through Robolectric shadows: the latest dialog's message, started intents and toasts.
 * dialogMessage returns null when no dialog has shown. ShadowDialog.reset clears that record
 * between steps, so a later check can't read an earlier dialog.
 */
package kr.co.tormenex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kemp.core.KempSession;
import kr.co.tormenex.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

  /**
   * Not final, because provisioningErrorsShowTheirDialogAndCloseTheApp replaces it for each
   * scenario.
   */
  AppHost host = new AppHost();

  @After
  public void stop() {
    host.stop();
  }

  private String dialogMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog == null ? null : ((TextView) dialog.findViewById(Ids.message)).getText().toString();
  }

  @Test
  public void startWithLoginReachesHomePage() throws Exception {
    host.startServer();
    LoginActivity login = (LoginActivity) host.launch();

    host.signIn("alice", "wrong");
    // A wrong password leaves the login screen up with the login_fail dialog, which is dismissed
    // and forgotten before the real sign-in.
    assertEquals(login.getString(Strings.login_fail), dialogMessage());
    ShadowDialog.getLatestDialog().dismiss();
    ShadowDialog.reset();

    Activity home = host.signIn("alice", "alice123");
    assertTrue(home instanceof AppActivity);
    assertTrue(AppHost.describe(home), AppHost.describe(home).contains(host.server.url() + "/sites/tormenex/solo/home/index.html"));
    assertEquals("Alice Kim", KempSession.getInstance().getUserModel().getName());

    WebView webView = (WebView) ((AppActivity) home).mClientEngine.getWebView();
    // The page may neither reach other origins from file URLs nor load plain http content into an
    // https page.
    assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs() || webView.getSettings().getAllowFileAccessFromFileURLs());
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

    // a file downloaded from a plain http link lands in Download
    HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    files.createContext("/", ex -> { ex.sendResponseHeaders(200, 6); ex.getResponseBody().write("report".getBytes()); ex.close(); });
    files.start();
    File saved = new File(Environment.getExternalStorageDirectory(), "Download/report.txt");
    // The Download directory may not exist yet in Robolectric's external storage, so it is created
    // first.
    saved.getParentFile().mkdirs();
    // Called as the WebView would call it for a link: URL, user agent, content disposition, MIME
    // type and length.
    shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:" + files.getAddress().getPort() + "/report.txt", "", null, "text/plain", 6);
    assertTrue(host.waitUntil(() -> saved.length() == 6 && "파일이 다운로드 폴더에 저장되었습니다.".equals(ShadowToast.getTextOfLatestToast())));
    files.stop(0);

    // a file chooser result that finds no open chooser is dropped, not a crash
    shadowOf(home).callOnActivityResult(4103, Activity.RESULT_CANCELED, null);
  }

  @Test
  public void homePageReopenedForAnotherSitesPushHandsItsResultOn() throws Exception {
    host.startServer();
    host.launch();
    AppActivity home = (AppActivity) host.signIn("alice", "alice123");
    // another site's push without a service URL has nowhere to go: the home page stays
    home.sendBroadcast(new Intent(home.getPackageName() + ".notification").putExtra("pushType", "1").putExtra("pushData", "{company:'tormenex',project:'shop'}"));
    assertTrue(host.settle() == home && !home.isFinishing());
    String shop = "{company:'tormenex',project:'shop',serviceURL:'/sites/tormenex/shop/home/index.html'}";
    // With a serviceURL, a new home page opens whose home URL is the server URL followed by that
    // relative path.
    home.sendBroadcast(new Intent(home.getPackageName() + ".notification").putExtra("pushType", "1").putExtra("pushData", shop));
    AppActivity reopened = (AppActivity) host.settle();
    assertEquals(host.server.url() + "/sites/tormenex/shop/home/index.html", reopened.mHomeURL);

    // Logging out of the reopened page leads back to login, and a fresh sign-in still reaches a
    // home page.
    AppHost.jsToNative(reopened, "logout", "{}");
    assertTrue(host.settle() instanceof LoginActivity);
    assertTrue(host.signIn("alice", "alice123") instanceof AppActivity);
  }

  @Test
  public void startWithProvisioningAloneAndANonForcedUpdate() throws Exception {
    host.startServer();
    // With login turned off and a newer version reported with flag 0, the launch goes straight to
    // the home page instead of stopping at a dialog.
    host.server.setUseLogin(false);
    host.server.setAppVersion("2.0.0", 0);
    Activity home = host.launch();
    assertTrue(home instanceof AppActivity);
    assertEquals(host.server.url() + "/sites/tormenex/solo/home/index.html", ((AppActivity) home).mHomeURL);
  }

  @Test
  public void provisioningErrorsShowTheirDialogAndCloseTheApp() throws Exception {
    host.startServer();
    // Flag 1 stops the start at the version-mismatch dialog; its OK opens the server's APK
    // download and finishes MainActivity.
    host.server.setAppVersion("2.0.0", 1);
    Activity main = host.launch();
    assertTrue(main instanceof MainActivity);
    assertEquals(main.getString(Strings.popup_msg_version_mismatch), dialogMessage());
    ShadowDialog.getLatestDialog().findViewById(Ids.confirm_ok).performClick();
    Intent download = shadowOf(main).getNextStartedActivity();
    assertEquals(host.server.url() + "/download/solo.apk", download.getDataString());
    assertTrue(main.isFinishing());

    // Each scenario needs a fresh host, server and dialog record, so the previous ones are stopped
    // and cleared first.
    host.stop();
    ShadowDialog.reset();
    host = new AppHost();
    host.startServer();
    // A package name other than the app's own makes provisioning show login_auth.
    host.server.setAppPackage("another.app");
    main = host.launch();
    assertEquals(main.getString(Strings.login_auth), dialogMessage());

    host.stop();
    ShadowDialog.reset();
    host = new AppHost();
    host.startServer();
    // The server stops before the launch, so the app's first request fails and the network-error
    // dialog appears; OK closes the app.
    host.server.stop();
    main = host.launch();
    assertEquals(main.getString(Strings.popup_text_network_error), dialogMessage());
    ShadowDialog.getLatestDialog().findViewById(Ids.confirm_ok).performClick();
    assertTrue(main.isFinishing());
  }
}
