/*
 * Drives push handling end to end under Robolectric against the server replacement that AppHost
 * starts. A package under the Play services name is installed, and the user signs in so the device
 * registers and receives an auth key. deliver then hands a GCM message to the app as the platform
 * would: first the broadcast, then the GCMIntentService it starts. notification finds the posted
 * result by title, and sending its content intent stands in for the user's tap. The tests read the
 * tap's effects from the server's read flags, the WebView's last loaded URL or the next started
 * activity. setUp starts a fresh server for each test and tearDown stops it.
 */
package kr.co.tormenex.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.callback.JsonCallback;
import app.remote.RemoteApi;
import app.result.ErrorResult;
import kemp.core.KempPreferences;
import kr.co.tormenex.AppHost;
import kr.co.tormenex.ui.AppActivity;
import kr.co.tormenex.ui.DrawableIds;
import kr.co.tormenex.ui.Ids;
import kr.co.tormenex.ui.MainActivity;
import kr.co.tormenex.ui.PushMessageActivity;

/** Push against the server replacement: registration, a GCM message, its notification and the tap on it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

  private final AppHost host = new AppHost();
  /**
   * Cast to Application so that shadowOf yields the application shadow, which records started
   * services, activities and broadcasts.
   */
  private final Application context = (Application) AppHost.context();
  /**
   * Stays null until the badge-count request answers through callback; the test polls it with
   * waitUntil.
   */
  private JSONObject response;

  @Before
  public void setUp() throws Exception {
    host.startServer();
    // The device ID the server looks up in authKeyOf, so the key the app registers can be compared
    // with the server's.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /**
   * Registers a bare package under the Play services name so the app finds it installed; tests
   * that expect a registration call this before signing in.
   */
  private void installPlayServices() {
    PackageInfo gms = new PackageInfo();
    gms.packageName = "com.google.android.gms";
    shadowOf(context.getPackageManager()).installPackage(gms);
  }

  /** Starts the app and signs in as alice; returns the home page. */
  private AppActivity signIn() {
    host.launch();
    return (AppActivity) host.signIn("alice", "alice123");
  }

  /** A GCM message as Play services hands it to the app: the broadcast, then the service it starts. */
  private void deliver(String... extras) {
    // The category and the "from" extra mirror a real delivery: the app's own package and the
    // sender ID stored in preferences.
    Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
        .putExtra("from", KempPreferences.getInstance(context).getSenderID());
    // Extras come as key, value pairs in turn, e.g. deliver("type", "2", "messageID", "1") puts
    // type=2 and messageID=1; an odd count throws on the last key.
    for (int i = 0; i < extras.length; i += 2) {
      gcm.putExtra(extras[i], extras[i + 1]);
    }
    context.sendBroadcast(gcm);
    // settle lets the receiver run and start the service; Robolectric only records a started
    // service, so the recorded intent is checked and run by hand.
    host.settle();
    Intent started = shadowOf(context).getNextStartedService();
    assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
    // Runs the service with the recorded intent: flags 0, start id 1.
    Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
  }

  /** Waits for the notification titled so (notifications are kept by a random id, in no order). */
  private Notification notification(String title) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // A supplier, so the same search can be polled by waitUntil and then repeated to return the
    // match.
    Supplier<Notification> find = () -> shadowOf(nm).getAllNotifications().stream()
        .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null);
    assertTrue(host.waitUntil(() -> find.get() != null));
    return find.get();
  }

  /**
   * Only a successful answer is stored; either error leaves response null, so a test waiting on it
   * fails when waitUntil gives up.
   */
  private JsonCallback callback() {
    return new JsonCallback() {
      public void httpResponse(JSONObject result) { response = result; }
      public void httpError(ErrorResult result) { }
      public void responseError(ErrorResult result) { }
    };
  }

  @Test
  public void registeredDeviceGetsMessageTapMarksReadAndPageHearsIt() throws Exception {
    installPlayServices();
    AppActivity home = signIn();
    // Registration finishes after sign-in, so the stored auth key is awaited before it is compared
    // with the server's key for this device.
    assertTrue(host.waitUntil(() -> KempPreferences.getInstance(context).getAuthKey() != null));
    assertEquals(host.server.authKeyOf("device-1"), KempPreferences.getInstance(context).getAuthKey());
    // The page asks for pushes with the callback name onPush, which the tap later calls through a
    // javascript: URL in the WebView.
    AppHost.jsToNative(home, "push", "{\"callback\":\"onPush\"}");

    // A type 2 message carries only its ID; the title and text checked below come from the
    // server's message 1.
    deliver("type", "2", "messageID", "1");
    Notification n = notification("Welcome");
    assertEquals("Your account is ready.", n.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(DrawableIds.noti, n.getSmallIcon().getResId());
    // the tap's broadcast reaches this app alone and its intent can't be filled in by another
    assertTrue(n.contentIntent.isImmutable());
    assertEquals(context.getPackageName(), shadowOf(n.contentIntent).getSavedIntent().getPackage());

    // Sending the content intent stands in for the user's tap on the notification.
    n.contentIntent.send();
    WebView page = (WebView) home.mClientEngine.getWebView();
    // The tap has two effects, awaited together: the server marks message 1 read and the page is
    // called with javascript:onPush(...).
    assertTrue(host.waitUntil(() -> host.server.isRead(1) && shadowOf(page).getLastLoadedUrl().startsWith("javascript:onPush(")));
    // replyText takes the JSON argument out of that URL; its "result" object holds the message the
    // page receives.
    JSONObject data = new JSONObject(AppHost.replyText(shadowOf(page).getLastLoadedUrl())).getJSONObject("result");
    assertEquals("Welcome", data.getString("title"));
    assertEquals(1, data.getInt("messageID"));

    // Message 2 was never delivered or tapped here, yet the badge-reset request marks it read on
    // the server.
    assertFalse(host.server.isRead(2));
    RemoteApi.runInitBadgeCount(context, "alice", callback());
    assertTrue(host.waitUntil(() -> response != null));
    assertTrue(host.server.isRead(2));
  }

  @Test
  public void otherMessageKindsAndTaps() throws Exception {
    installPlayServices();
    AppActivity home = signIn();
    assertTrue(host.waitUntil(() -> KempPreferences.getInstance(context).getAuthKey() != null));

    // type 1 carries its data in the message itself
    deliver("type", "1", "title", "Hello", "body", "Plain data");
    // No message ID is sent, so the notification's title and text can only come from the message's
    // own extras.
    assertEquals("Plain data", notification("Hello").extras.getString(Notification.EXTRA_TEXT));

    // a message with executeUrl opens it
    deliver("type", "2", "messageID", "2");
    notification("Notice").contentIntent.send();
    assertTrue(host.waitUntil(() -> host.server.isRead(2)));
    Intent view = shadowOf(context).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://www.example.com/notice.html", view.getDataString());

    // another site's message reopens the home page with that site's URL
    deliver("type", "2", "messageID", "3");
    notification("Other site").contentIntent.send();
    assertTrue(host.waitUntil(() -> host.top() != home));
    assertEquals(host.server.url() + "/sites/tormenex/shop/home/index.html", host.top().getIntent().getStringExtra("hu"));
  }

  @Test
  public void pushMessageScreenShowsMessageAndOpensApp() {
    String data = "{\"title\":\"Welcome\",\"body\":\"Your account is ready.\"}";
    Intent intent = new Intent(context, PushMessageActivity.class).putExtra("pushType", "2").putExtra("pushData", data);
    Activity screen = Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
    assertEquals("Welcome", ((TextView) screen.findViewById(Ids.title)).getText().toString());
    assertEquals("Your account is ready.", ((TextView) screen.findViewById(Ids.message)).getText().toString());
    // its notification receiver is for this app's own broadcasts only
    assertTrue(shadowOf(context).getRegisteredReceivers().stream().anyMatch(r ->
        r.broadcastReceiver == ((PushMessageActivity) screen).mPushReceiver && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));

    // OK hands the same pushData on to MainActivity and finishes the message screen.
    screen.findViewById(Ids.confirm_ok).performClick();
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(data, next.getStringExtra("pushData"));
    assertTrue(screen.isFinishing());
  }
}
