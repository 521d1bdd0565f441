/*
 * Drives AppActivity against a local test server. AppHost starts the server and opens the home
 * page on BridgeFunctionsTest.PAGE. call returns a bridge function's JSON reply, while send
 * dispatches a function without reading a reply. Each test opens its own home activity, and stop
 * runs after every test. Outcomes are read through Robolectric shadows for dialogs, connectivity,
 * vibration, broadcasts and activity results.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.tormenex.AppHost;
import kr.co.tormenex.ui.AppActivity;
import kr.co.tormenex.ui.Ids;
import kr.co.tormenex.ui.bridges.scanQRCode.QrCodeScannerActivity;

/** AppActivity's own bridge functions (AppActivity.initBridge), through its Bridge interface. */
@RunWith(RobolectricTestRunner.class)
public class AppBridgesTest {

  AppHost host = new AppHost();
  AppActivity home;

  @After
  public void stop() {
    host.stop();
  }

  private AppActivity open() throws Exception {
    // The server starts once per test instance and is reused when open runs again in the same
    // test.
    if (host.server == null) {
      host.startServer();
    }
    // Stores the opened activity in home, which call and send use, so they always target the
    // latest opened page.
    return home = host.openHome(host.server.url() + BridgeFunctionsTest.PAGE);
  }

  private JSONObject call(String function, String params) throws Exception {
    return host.call(home, function, params);
  }

  private void send(String function, String params) throws Exception {
    BridgeFunctionsTest.send(home, function, params);
  }

  @Test
  public void splashMenuAndPrint() throws Exception {
    open();
    Dialog splash = ShadowDialog.getLatestDialog();
    assertTrue(splash.isShowing());
    // Type 0 hides the splash dialog and type 1 shows it again; both checks use the same Dialog
    // object.
    send("splash", "{type:0}");
    host.settle();
    assertFalse(splash.isShowing());
    send("splash", "{type:1}");
    assertTrue(splash.isShowing());

    View drag = home.findViewById(Ids.floating_action_menu_drag);
    send("enableKaonBizMenu", "{enable:false}");
    assertEquals(View.GONE, drag.getVisibility());
    send("enableKaonBizMenu", "{enable:true}");
    assertEquals(View.VISIBLE, drag.getVisibility());

    assertEquals(0, call("printingFiles", "{}").getInt("resultCode"));
  }

  @Test
  public void sqliteOpenExecSelectDrop() throws Exception {
    open();
    String db = "{database:'notes.db'";
    assertEquals(0, call("SQLiteOpenDatabase", db + "}").getInt("resultCode"));
    // Opening the same database a second time answers resultCode 1 rather than failing.
    assertEquals(1, call("SQLiteOpenDatabase", db + "}").getInt("resultCode"));
    assertEquals(0, call("SQLiteExeStatement", db + ",statement:'CREATE TABLE note (id INTEGER, title TEXT, score REAL)'}").getInt("resultCode"));
    assertEquals(0, call("SQLiteExeStatement", db + ",statement:\"INSERT INTO note VALUES (1, 'first', 1.5)\"}").getInt("resultCode"));
    assertEquals(0, call("SQLiteExeStatements", db + ",statements:[\"INSERT INTO note VALUES (2, 'second', NULL)\","
        + "\"UPDATE note SET score = 2.5 WHERE id = 1\"]}").getInt("resultCode"));
    // The batch fails at the DROP of a missing table, giving resultCode -2 and a result text that
    // names the table. The later select finds three rows, none with id 3, so the batch's earlier
    // INSERT is not kept.
    JSONObject failed = call("SQLiteExeStatements", db + ",statements:[\"INSERT INTO note VALUES (3, 'third', 0)\",'DROP TABLE nothing']}");
    assertEquals(-2, failed.getInt("resultCode"));
    assertTrue(failed.getString("result"), failed.getString("result").contains("nothing"));
    // An id beyond the int range checks that integers come back as long without loss.
    assertEquals(0, call("SQLiteExeStatement", db + ",statement:\"INSERT INTO note VALUES (1700000000000, 'third', 0.1)\"}").getInt("resultCode"));

    JSONArray rows = call("SQLiteExeSelect", db + ",statement:'SELECT * FROM note ORDER BY id'}").getJSONArray("result");
    assertEquals(3, rows.length());
    assertEquals(1700000000000L, rows.getJSONObject(2).getLong("id"));
    // Delta 0 requires the REAL value to come back exactly as 0.1.
    assertEquals(0.1, rows.getJSONObject(2).getDouble("score"), 0);
    // A blob column comes back as Base64 text.
    assertEquals("YWJj", call("SQLiteExeSelect", db + ",statement:\"SELECT x'616263' AS data\"}").getJSONArray("result").getJSONObject(0).getString("data"));
    assertEquals("first", rows.getJSONObject(0).getString("title"));
    // 2.5 shows that the UPDATE from the first batch was applied to row 1.
    assertEquals(2.5, rows.getJSONObject(0).getDouble("score"), 1e-6);
    assertEquals(2, rows.getJSONObject(1).getInt("id"));
    assertTrue(rows.getJSONObject(1).isNull("score"));

    assertEquals(0, call("SQLiteDropDatabase", db + "}").getInt("resultCode"));
    // Dropping a database that is already gone answers -2.
    assertEquals(-2, call("SQLiteDropDatabase", db + "}").getInt("resultCode"));
  }

  @Test
  public void networkStateAndVibration() throws Exception {
    open();
    ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
    assertEquals("mobile", call("networkState", "{}").getString("result"));
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    assertEquals("wifi", call("networkState", "{}").getString("result"));
    shadowOf(connectivity).setActiveNetworkInfo(null);
    assertEquals("not network", call("networkState", "{}").getString("result"));

    Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
    send("vibration", "{time:1200}");
    assertEquals(1200, shadowOf(vibrator).getMilliseconds());
    // A 100 ms request vibrates for 500 ms while 1200 passes unchanged, so short times are raised.
    send("vibration", "{time:100}");
    assertEquals(500, shadowOf(vibrator).getMilliseconds());
  }

  @Test
  public void signinAgainstTheServerAndGoogleLogout() throws Exception {
    open();
    // A missing pw and an empty pw produce different result texts.
    assertEquals("pw parameter null", call("signin", "{id:'alice'}").getString("result"));
    assertEquals("id or pw empty", call("signin", "{id:'alice',pw:''}").getString("result"));
    // A wrong password puts the server's error name in resultCode and leaves the user signed out
    // on the server.
    assertEquals("RESULT_LOGIN_ID_PASSWORD_ERROR", call("signin", "{id:'alice',pw:'wrong'}").getString("resultCode"));
    assertFalse(host.server.isSignedIn("alice"));
    JSONObject signedIn = call("signin", "{id:'alice',pw:'alice123'}");
    assertEquals("Alice Kim", signedIn.getJSONObject("result").getJSONObject("value").getJSONObject("userModel").getString("name"));
    assertTrue(host.server.isSignedIn("alice"));

    // googleLogout is checked only by the broadcast with the expected action that it sends.
    send("googleLogout", "{}");
    assertTrue(shadowOf(BridgeFunctionsTest.app()).getBroadcastIntents().stream()
        .anyMatch(i -> "com.example.logout".equals(i.getAction())));
  }

  @Test
  public void logoutFinishAppAndScanner() throws Exception {
    AppActivity first = open();
    // logout finishes the page with result 2048, the code MainActivity answers by logging out and
    // asking for login.
    send("logout", "{}");
    assertTrue(first.isFinishing());
    assertEquals(2048, shadowOf(first).getResultCode());
    host.settle();

    AppActivity second = open();
    // finishApp finishes with RESULT_CANCELED, which MainActivity's onActivityResult answers by
    // finishing.
    send("finishApp", "{}");
    assertTrue(second.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    host.settle();

    open();
    // With the camera permission granted, scanQRCode must bring QrCodeScannerActivity to the top.
    shadowOf(BridgeFunctionsTest.app()).grantPermissions(Manifest.permission.CAMERA);
    send("scanQRCode", "{}");
    assertTrue(host.waitUntil(() -> host.top() instanceof QrCodeScannerActivity));
  }
}
