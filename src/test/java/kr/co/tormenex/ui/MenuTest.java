/*
 * Exercises the floating menu over the home page, My info and the server settings dialog, always
 * after a real login against the server replacement. Each test starts the server and forces the
 * menu on, then launches and signs in through AppHost and opens the menu with the drag button. The
 * menu's animations are posted to Robolectric's paused main looper, and idle advances it. Taps
 * that come within MainMenuActivity.DRAG_BUTTON_INTERVAL_TIME of the last one are ignored, so the
 * helpers wait out that interval before each drag-button click. changePassword and text read the
 * answering dialog's message, so results can be compared with string resources.
 */
package kr.co.tormenex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kemp.core.KempPreferences;
import kemp.server.AppServer;
import kr.co.tormenex.AppHost;
import kr.co.tormenex.ui.popup.AppConfig;
import kr.co.tormenex.ui.popup.ServerSettingDialog;

/**
 * The floating menu over the home page, My info and the server settings dialog, reached after a
 * real login from the app's own start against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

  private final AppHost host = new AppHost();

  @Before
  public void setUp() throws Exception {
    host.startServer();
    // The solo application turns the menu off in onCreate; these jobs need it on.
    AppConfig.setUseMenu(true);
  }

  @After
  public void tearDown() {
    host.stop();
  }

  @Test
  public void dragButtonOpensMenuOverlayOrBackKeyClosesItAndItsButtonsOpenTheirScreens() {
    AppActivity home = signIn(host.launch(), "alice123");
    // Opening swaps the drag button for the overlay; the checks run only after idle has let the
    // animation finish.
    home.dragButton.performClick();
    idle();
    assertTrue(home.menu.isOpened());
    assertEquals(View.GONE, home.dragButton.getVisibility());
    assertEquals(View.VISIBLE, home.menuLayout.getVisibility());
    // a tap on the overlay closes the menu, but not within DRAG_BUTTON_INTERVAL_TIME of the last
    home.menuLayout.performClick();
    idle();
    assertTrue(home.menu.isOpened());
    // Waited out, the same tap closes the menu and brings the drag button back.
    waitInterval();
    home.menuLayout.performClick();
    idle();
    assertFalse(home.menu.isOpened());
    assertEquals(View.VISIBLE, home.dragButton.getVisibility());
    assertEquals(View.GONE, home.menuLayout.getVisibility());

    // the back key closes an open menu first and the home page stays
    waitInterval();
    home.dragButton.performClick();
    idle();
    // A back key down closes the open menu and is consumed, so the activity does not finish.
    home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    idle();
    assertFalse(home.menu.isOpened());
    assertEquals(View.GONE, home.menuLayout.getVisibility());
    assertFalse(home.isFinishing());
    // other keys, as a hardware keyboard's, and their releases reach the focused view
    List<Integer> keys = new java.util.ArrayList<>();
    // The listener records each action and returns false, so it never consumes the event; focus is
    // requested first so the dispatched keys reach the button.
    home.dragButton.setOnKeyListener((v, keyCode, event) -> keys.add(event.getAction()) && false);
    assertTrue(home.dragButton.requestFocus());
    home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
    assertEquals(Arrays.asList(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), keys);

    // openSettings returns the latest dialog cast to ServerSettingDialog; cancel closes it and
    // leaves the home page in place.
    assertTrue(openSettings(home) instanceof ServerSettingDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    ShadowDialog.getLatestDialog().findViewById(Ids.confirm_cancel).performClick();
    assertFalse(home.isFinishing());

    // Opening My info also closes the menu that led to it.
    MyInfoActivity info = openMyInfo(home);
    assertEquals("alice", info.mUserID);
    assertFalse(home.menu.isOpened());
  }

  @Test
  public void myInfoShowsUserChangesPasswordAndSignsOut() {
    MyInfoActivity info = openMyInfo(signIn(host.launch(), "alice123"));
    assertEquals("Alice Kim", text(info, Ids.name));
    assertEquals("Sales", text(info, Ids.group));
    assertEquals("alice@example.com", text(info, Ids.email));

    // Four attempts, in order: an empty confirmation gives popup_fill_all, differing new passwords
    // popup_fields_different, a wrong current password popup_password_mismatch, and a correct
    // change popup_password_changed.
    List<String> answers = Arrays.asList(changePassword(info, "alice123", "new456", ""),
        changePassword(info, "alice123", "new456", "new789"),
        changePassword(info, "wrong", "new456", "new456"),
        changePassword(info, "alice123", "new456", "new456"));
    assertEquals(Arrays.asList(info.getString(Strings.popup_fill_all), info.getString(Strings.popup_fields_different),
        info.getString(Strings.popup_password_mismatch), info.getString(Strings.popup_password_changed)), answers);
    // All four messages must differ, or the list check above could not tell the cases apart.
    assertEquals(4, new HashSet<>(answers).size());
    // OK on the success dialog closes the change-password form
    ShadowDialog.getLatestDialog().findViewById(Ids.confirm_ok).performClick();
    assertEquals(View.GONE, info.mChangePassLayout.getVisibility());

    // sign out: My info returns 2048, the home page passes it on, the start logs out
    info.signOut(null);
    ShadowDialog.getLatestDialog().findViewById(Ids.confirm_ok).performClick();
    // Both the login screen and the server's signed-out state are awaited, because they arrive
    // separately.
    assertTrue(host.waitUntil(() -> host.top() instanceof LoginActivity));
    assertTrue(host.waitUntil(() -> !host.server.isSignedIn("alice")));

    // the old password is refused, the new one signs in
    LoginActivity login = (LoginActivity) host.settle();
    host.signIn("alice", "alice123");
    // After the change the old password fails with login_fail, and the next sign-in with new456
    // succeeds on the same screen.
    assertEquals(login.getString(Strings.login_fail), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Ids.message));
    ShadowDialog.getLatestDialog().findViewById(Ids.confirm_ok).performClick();
    signIn(login, "new456");
    assertTrue(host.server.isSignedIn("alice"));
  }

  @Test
  public void serverSettingsSaveOnlyHttpUrlsThenHomeOrProvisioningRunsAgain() throws Exception {
    AppActivity home = signIn(host.launch(), "alice123");
    String first = host.server.url();

    // not http: nothing is saved and, with a home URL known, the home page stays
    ServerSettingDialog dialog = openSettings(home);
    ((EditText) dialog.findViewById(Ids.setting_input)).setText("ftp://127.0.0.1:1");
    dialog.findViewById(Ids.confirm_ok).performClick();
    host.settle();
    assertEquals(first, KempPreferences.getInstance(home).getServerURL());
    assertTrue(host.top() == home && !home.isFinishing());

    // a developer URL used as home: saved, and the start opens it as the home page (2304 with hu)
    String dev = first + "/sites/tormenex/dev/home/index.html";
    dialog = openSettings(home);
    ((EditText) dialog.findViewById(Ids.setting_input_common)).setText(dev);
    ((CheckBox) dialog.findViewById(Ids.setting_check_use_home)).setChecked(true);
    dialog.findViewById(Ids.confirm_ok).performClick();
    assertTrue(host.waitUntil(() -> host.top() instanceof AppActivity && host.top() != home));
    assertEquals(dev, KempPreferences.getInstance(home).getDevURL());
    assertEquals(dev, ((AppActivity) host.top()).mHomeURL);

    // a second server: once the first is gone only the saved URL can provision and sign in
    AppServer second = AppServer.start(0, "stubs/kemp/server/server-data.json");
    try {
      // Stopping the first server means provisioning and sign-in can only succeed through the URL
      // saved below.
      host.server.stop();
      dialog = openSettings((AppActivity) host.settle());
      ((EditText) dialog.findViewById(Ids.setting_input)).setText(second.url());
      ((CheckBox) dialog.findViewById(Ids.setting_check_use_home)).setChecked(false);
      dialog.findViewById(Ids.confirm_ok).performClick();
      assertTrue(host.waitUntil(() -> host.top() instanceof LoginActivity));
      assertEquals(second.url(), KempPreferences.getInstance(home).getServerURL());
      signIn(host.settle(), "alice123");
      assertTrue(second.isSignedIn("alice"));
    } finally {
      // Stopped in finally, so the second server does not outlive a failed assertion.
      second.stop();
    }
  }

  /**
   * Signs in with the given password through AppHost and returns the top activity, failing unless
   * the sign-in reached an AppActivity.
   */
  private AppActivity signIn(android.app.Activity screen, String password) {
    assertTrue(host.signIn("alice", password) instanceof AppActivity);
    return (AppActivity) host.top();
  }

  private MyInfoActivity openMyInfo(AppActivity home) {
    // The previous drag-button tap may be recent, so the interval is waited out before the menu is
    // opened again.
    waitInterval();
    home.dragButton.performClick();
    idle();
    home.myInfoButton.performClick();
    assertTrue(host.waitUntil(() -> host.top() instanceof MyInfoActivity));
    return (MyInfoActivity) host.top();
  }

  private ServerSettingDialog openSettings(AppActivity home) {
    waitInterval();
    home.dragButton.performClick();
    idle();
    // the layout's settings button starts hidden (initView), its click is still handled
    home.settingsButton.performClick();
    return (ServerSettingDialog) ShadowDialog.getLatestDialog();
  }

  /** Fills the three fields, taps change and returns the message of the dialog that answers. */
  private String changePassword(MyInfoActivity info, String current, String next, String again) {
    // The previous dialog is remembered so that the wait can tell when the answer's dialog
    // appears.
    Dialog before = ShadowDialog.getLatestDialog();
    // Opens the change-password form on every call, since a successful change hides it.
    info.showChangePassword(null);
    info.mCurrentPassword.setText(current);
    info.mNewPassword.setText(next);
    info.mRePassword.setText(again);
    info.changePassword(null);
    assertTrue(host.waitUntil(() -> ShadowDialog.getLatestDialog() != before));
    Dialog dialog = ShadowDialog.getLatestDialog();
    String message = text(dialog.getWindow().getDecorView(), Ids.message);
    // Every answer except success is dismissed here; the success dialog stays open so the test can
    // tap its OK and check that the form closes.
    if (!(info.getString(Strings.popup_password_changed).equals(message))) {
      dialog.findViewById(Ids.confirm_ok).performClick();
    }
    return message;
  }

  private static String text(android.app.Activity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  /**
   * Finds the view by ID under the given root and returns its text as a String; it throws if the
   * view is missing or is not a TextView.
   */
  private static String text(View root, int id) {
    return ((android.widget.TextView) root.findViewById(id)).getText().toString();
  }

  /** Lets the menu's open and close animations, posted with delays, run. */
  private static void idle() {
    // One second of looper time covers the menu's delayed animation steps.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** The interval is measured with System.currentTimeMillis, which runs on the real clock here. */
  private static void waitInterval() {
    // The real sleep makes every call cost the full interval.
    AppHost.sleep(MainMenuActivity.DRAG_BUTTON_INTERVAL_TIME);
  }
}
