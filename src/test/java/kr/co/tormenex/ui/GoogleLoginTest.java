/*
 * Checks the Google sign-in screen and the page's sign-out bridge under Robolectric. The screen is
 * built directly and its button's sign-in intent is captured instead of run. receiveResult then
 * feeds it first a cancel and afterwards an answer carrying account extras, and only the answer
 * finishes it. The second half starts the server replacement and opens a home page, so that the
 * bridge call runs inside an AppActivity.
 */
package kr.co.tormenex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.tormenex.AppHost;

/**
 * The Google sign-in screen returns 4104 after the sign-in intent's answer, and the page's
 * "googleLogout" signs out again. Nothing in the code starts GoogleLoginActivity (the "signin"
 * bridge is the ID/password login), so the test starts it as the app that uses it would.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
  private final AppHost host = new AppHost();

  @After
  public void tearDown() {
    host.stop();
  }

  @Test
  public void signInReturns4104AndGoogleLogoutSignsOut() throws Exception {
    Activity screen = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
    screen.findViewById(Ids.sign_in_button).performClick();
    // The shadow records the intent started for a result without launching anything; the same
    // intent is passed back with each result.
    ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals("com.google.android.gms.auth.api.signin.SIGN_IN", signIn.intent.getAction());

    // cancelled: no account, the screen stays
    shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
    assertFalse(screen.isFinishing());

    // The answer carries the account under GoogleSignIn's keys; the screen finishes with 4104 and
    // no result intent.
    Intent answer = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "1077")
        .putExtra(GoogleSignIn.EXTRA_EMAIL, "alice@example.com")
        .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Alice");
    shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, answer);
    assertTrue(screen.isFinishing());
    assertEquals(4104, shadowOf(screen).getResultCode());
    assertNull(shadowOf(screen).getResultIntent());
    // The account stays stored after the screen closes, so googleLogout has something to clear.
    assertEquals("alice@example.com", GoogleSignIn.getLastSignedInAccount(screen).getEmail());

    // the page signs out; the bridge answers with the broadcast "com.example.logout", not the callback
    host.startServer();
    AppActivity home = host.openHome(host.server.url() + "/sites/tormenex/solo/home/index.html");
    AppHost.jsToNative(home, "googleLogout", "{\"callback\":\"cb\"}");
    // Polls the broadcasts recorded by the application shadow, because the bridge sends a
    // broadcast rather than calling cb.
    assertTrue(host.waitUntil(() -> shadowOf(home.getApplication()).getBroadcastIntents().stream()
        .anyMatch(i -> "com.example.logout".equals(i.getAction()))));
    assertNull(GoogleSignIn.getLastSignedInAccount(home));
  }
}
