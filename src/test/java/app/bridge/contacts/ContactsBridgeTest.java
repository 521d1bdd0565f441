/*
 * Calls the page's contacts functions on an AppActivity opened directly on a server page. The
 * com.android.contacts authority is served by the ContactsProvider that startServer registers. One
 * test takes contacts through add, list, detail, edit, delete and search, reading the stored photo
 * straight from the provider; the other shows the answer when the contacts permission is refused.
 */
package app.bridge.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.ContactsManager;
import kr.co.tormenex.AppHost;
import kr.co.tormenex.ui.AppActivity;

/** The page's contacts functions through AppActivity's Bridge, on the contacts provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsBridgeTest {

  private final AppHost host = new AppHost();
  private AppActivity activity;

  @Before
  public void setUp() throws Exception {
    host.startServer();
    activity = host.openHome(host.server.url() + "/sites/company/project/web/index.html");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  private JSONObject call(String function, String params) throws Exception {
    return host.call(activity, function, params);
  }

  /**
   * Builds params in the single-quoted form org.json reads. Values go in unescaped, so they must
   * not contain a single quote. n feeds all three phone numbers and the last name feeds both
   * emails, so assertDetail can check every field from the same three arguments.
   */
  private static String contact(String first, String last, String n) {
    return "{firstName:'" + first + "',lastName:'" + last + "',mobileNumber:'010-" + n + "',workNumber:'02-" + n
        + "',homeNumber:'031-" + n + "',homeEmail:'" + last + "@home.example',workEmail:'" + last + "@work.example',image:''}";
  }

  private static void assertDetail(JSONObject detail, String first, String last, String n) throws Exception {
    assertEquals(first, detail.getString("firstName"));
    assertEquals(last, detail.getString("lastName"));
    assertEquals("010-" + n, detail.getString("mobileNumber"));
    assertEquals("02-" + n, detail.getString("workNumber"));
    assertEquals("031-" + n, detail.getString("homeNumber"));
    assertEquals(last + "@home.example", detail.getString("homeEmail"));
    assertEquals(last + "@work.example", detail.getString("workEmail"));
  }

  /**
   * Queries the Data table for the contact's Photo row through the activity's resolver. It returns
   * the stored PHOTO value as text, or null when there is no such row.
   */
  private String photo(String contactId) {
    try (Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{Photo.PHOTO},
        ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{contactId, Photo.CONTENT_ITEM_TYPE}, null)) {
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }

  @Test
  public void addListDetailEditDeleteAndSearch() throws Exception {
    // Both permissions are granted up front so no permission request interrupts the calls.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    assertEquals("0", call("addContact", contact("Kim", "Minsu", "1111")).getString("resultCode"));
    assertEquals("0", call("addContact", contact("Lee", "Jiwon", "2222")).getString("resultCode"));

    JSONArray list = call("getContactInfos", "{}").getJSONArray("result");
    assertEquals(2, list.length());
    // fullname joins lastName and firstName in that order, and the test expects the list in the
    // order the contacts were added.
    assertEquals("Minsu Kim", list.getJSONObject(0).getString("fullname"));
    assertEquals("Jiwon Lee", list.getJSONObject(1).getString("fullname"));
    String kim = list.getJSONObject(0).getString("id");
    String lee = list.getJSONObject(1).getString("id");

    JSONArray details = call("getDetailContactInfos", "{contactIds:['" + kim + "','" + lee + "']}").getJSONArray("result");
    assertDetail(details.getJSONObject(0), "Kim", "Minsu", "1111");
    assertDetail(details.getJSONObject(1), "Lee", "Jiwon", "2222");
    // An empty image still leaves a photo row holding empty text; when there is no row at all,
    // photo answers null.
    assertEquals("", photo(kim));

    // The edit reuses the same params with contactId and a Base64 image added. The details call
    // below passes the id unquoted, which the function also accepts, and the image string is
    // stored exactly as given.
    JSONObject edit = new JSONObject(contact("Park", "Sora", "3333")).put("contactId", kim).put("image", "c29yYS5wbmc=");
    assertEquals("0", call("editContact", edit.toString()).getString("resultCode"));
    JSONObject edited = call("getDetailContactInfos", "{contactIds:[" + kim + "]}").getJSONArray("result").getJSONObject(0);
    assertDetail(edited, "Park", "Sora", "3333");
    assertEquals("Sora Park", edited.getString("fullname"));
    assertEquals("c29yYS5wbmc=", photo(kim));

    assertEquals("0", call("deleteContact", "{contactId:'" + kim + "'}").getString("resultCode"));
    list = call("getContactInfos", "{}").getJSONArray("result");
    assertEquals(1, list.length());
    assertEquals(lee, list.getJSONObject(0).getString("id"));

    // Search is called on ContactsManager directly, not through the bridge. The lowercase fragment
    // jiw still finds the remaining contact, so matching ignores case and accepts part of a name.
    JSONArray found = new JSONObject(ContactsManager.getInstance(activity).searchContactsWithName("jiw")).getJSONArray("result");
    assertEquals(1, found.length());
    assertEquals("Jiwon Lee", found.getJSONObject(0).getString("fullname"));
  }

  @Test
  public void deniedPermissionAnswersPermissionDenied() throws Exception {
    // Without READ_CONTACTS, getContactInfos asks for the permission first, and the test refuses
    // it through onRequestPermissionsResult. The reply is the bare text permission denied rather
    // than JSON, so it is matched on the loaded URL instead of through host.call, whose parse
    // would fail.
    WebView webView = (WebView) activity.mClientEngine.getWebView();
    AppHost.jsToNative(activity, "getContactInfos", "{\"callback\":\"cb\"}");
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[]{PackageManager.PERMISSION_DENIED});
    assertTrue(host.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().equals("javascript:cb('permission denied')")));
  }
}
