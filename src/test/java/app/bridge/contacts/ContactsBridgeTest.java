package app.bridge.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.ContactsManager;
import kemp.contacts.ContactsProvider;
import kr.co.tormenex.AppHost;
import kr.co.tormenex.ui.AppActivity;

/** The page's contacts functions through AppActivity's Bridge, on the contacts provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsBridgeTest {

  private AppActivity activity;
  private WebView webView;
  private int calls;

  @Before
  public void setUp() {
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
        .putExtra("hu", "http://127.0.0.1/sites/company/project/web/index.html");
    activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    webView = (WebView) activity.mClientEngine.getWebView();
  }

  /** The page's Bridge.jsToNative(function, params) with a callback of its own; returns the callback's name. */
  private String send(String function, String params) throws Exception {
    String callback = "cb" + (++calls);
    AppHost.jsToNative(activity, function, new JSONObject(params).put("callback", callback).toString());
    return callback;
  }

  /** Waits for the javascript:callback('...') load and returns the text between the quotes. */
  private String reply(String callback) throws InterruptedException {
    String prefix = "javascript:" + callback + "('";
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      String url = shadowOf(webView).getLastLoadedUrl();
      if (url != null && url.startsWith(prefix)) {
        return url.substring(prefix.length(), url.length() - 2);
      }
      Thread.sleep(10);
    }
    throw new AssertionError("no reply to " + callback);
  }

  private JSONObject call(String function, String params) throws Exception {
    return new JSONObject(reply(send(function, params)));
  }

  private static String contact(String first, String last, String n) {
    return "{firstName:'" + first + "',lastName:'" + last + "',mobileNumber:'010-" + n + "',workNumber:'02-" + n
        + "',homeNumber:'031-" + n + "',homeEmail:'" + last + "@home.example',workEmail:'" + last + "@work.example',image:''}";
  }

  private static void assertDetail(JSONObject detail, String last, String n) throws Exception {
    assertEquals("010-" + n, detail.getString("mobileNumber"));
    assertEquals("02-" + n, detail.getString("workNumber"));
    assertEquals("031-" + n, detail.getString("homeNumber"));
    assertEquals(last + "@home.example", detail.getString("homeEmail"));
    assertEquals(last + "@work.example", detail.getString("workEmail"));
  }

  @Test
  public void addListDetailEditDeleteAndSearch() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    assertEquals("0", call("addContact", contact("Kim", "Minsu", "1111")).getString("resultCode"));
    assertEquals("0", call("addContact", contact("Lee", "Jiwon", "2222")).getString("resultCode"));

    JSONArray list = call("getContactInfos", "{}").getJSONArray("result");
    assertEquals(2, list.length());
    assertEquals("Minsu Kim", list.getJSONObject(0).getString("fullname"));
    assertEquals("Jiwon Lee", list.getJSONObject(1).getString("fullname"));
    String kim = list.getJSONObject(0).getString("id");
    String lee = list.getJSONObject(1).getString("id");

    JSONArray details = call("getDetailContactInfos", "{contactIds:['" + kim + "','" + lee + "']}").getJSONArray("result");
    assertDetail(details.getJSONObject(0), "Minsu", "1111");
    assertDetail(details.getJSONObject(1), "Jiwon", "2222");

    JSONObject edit = new JSONObject(contact("Park", "Sora", "3333")).put("contactId", kim);
    assertEquals("0", call("editContact", edit.toString()).getString("resultCode"));
    JSONObject edited = call("getDetailContactInfos", "{contactIds:['" + kim + "']}").getJSONArray("result").getJSONObject(0);
    assertDetail(edited, "Sora", "3333");
    assertEquals("Sora Park", edited.getString("fullname"));

    assertEquals("0", call("deleteContact", "{contactId:'" + kim + "'}").getString("resultCode"));
    list = call("getContactInfos", "{}").getJSONArray("result");
    assertEquals(1, list.length());
    assertEquals(lee, list.getJSONObject(0).getString("id"));

    JSONArray found = new JSONObject(ContactsManager.getInstance(activity).searchContactsWithName("jiw")).getJSONArray("result");
    assertEquals(1, found.length());
    assertEquals("Jiwon Lee", found.getJSONObject(0).getString("fullname"));
  }

  @Test
  public void deniedPermissionAnswersPermissionDenied() throws Exception {
    String callback = send("getContactInfos", "{}");
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[]{PackageManager.PERMISSION_DENIED});
    assertTrue(reply(callback).contains("permission denied"));
  }
}
