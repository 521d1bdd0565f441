/*
 * Plays the Android system's part for the app under Robolectric. It starts the local AppServer and
 * points the app at it, then keeps the app's screens as a stack of ActivityControllers with a
 * matching stack of request codes, moving them through their lifecycles as the app starts and
 * finishes screens. settle and waitUntil both pump the main looper and call step, which does one
 * host action at a time: noting a new dialog, starting a requested screen, or tearing down a
 * finished one and returning its result. callBridge, call and jsToNative reach the page's bridge
 * by invoking the WebView's Bridge interface directly, and they read the reply from the last URL
 * the WebView loaded.
 */
package kr.co.tormenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kemp.contacts.ContactsProvider;
import kemp.server.AppServer;
import kr.co.tormenex.ui.AppActivity;
import kr.co.tormenex.ui.IntroActivity;

/**
 * The host's part of a run under Robolectric: starts the server replacement, points the app's
 * server setting at it, starts IntroActivity as Android would, starts each activity the app asks
 * for and hands each finished one's result back to the one that started it.
 *
 * Run alone (the README's start): mvn -q test -Dtest=AppHost -Did=ID -Dpassword=PASSWORD
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

  /**
   * Upper bound in wall-clock milliseconds for settle and waitUntil. When it runs out, waitUntil
   * returns false and settle returns whatever screen is on top.
   */
  public static final long WAIT_MS = 15000;

  public AppServer server;
  /**
   * The head of the deque is the top screen. requestCodes always has the same depth and holds -1
   * for a screen started without a request for result.
   */
  public final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
  private final Deque<Integer> requestCodes = new ArrayDeque<>();
  /**
   * Dialogs step has already counted, so each newly shown dialog counts as one host action only
   * once.
   */
  private final List<Dialog> seenDialogs = new ArrayList<>();
  /**
   * When true, every screen pushed or finished and every dialog shown is printed.
   */
  public boolean print;

  /** Starts the server replacement and points the app at it, as a freshly installed app started anew. */
  public AppHost startServer() throws Exception {
    // The singletons are cleared before onCreate runs again, so whatever the application sets up
    // there is built without state left from an earlier test.
    resetSingletons();
    ((android.app.Application) context()).onCreate();
    server = AppServer.start(0, "stubs/kemp/server/server-data.json");
    // The KaonSA entry in KempConfig gets the new server's address. commit writes it
    // synchronously, before any screen reads it.
    context().getSharedPreferences("KempConfig", Context.MODE_PRIVATE).edit()
        .putString("KaonSA", server.url()).commit();
    // Queries for the contacts authority from here on go to ContactsProvider.
    Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    return this;
  }

  /**
   * Does nothing when startServer never got as far as creating the server.
   */
  public void stop() {
    if (server != null) {
      server.stop();
    }
  }

  /** The app keeps its session and settings in static singletons; a new run starts without them. */
  public static void resetSingletons() throws Exception {
    // Each class must declare a static field named exactly instance, or getDeclaredField throws
    // NoSuchFieldException. Setting the field to null drops the object a previous run created.
    for (Class<?> c : new Class<?>[] {kemp.core.KempSession.class, kemp.core.KempPreferences.class}) {
      java.lang.reflect.Field f = c.getDeclaredField("instance");
      f.setAccessible(true);
      f.set(null, null);
    }
  }

  public static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  public Activity top() {
    // null when no screen is on the stack, for example after the last one has finished.
    return screens.isEmpty() ? null : screens.peek().get();
  }

  /** Launches the app from its launcher activity and runs it until it waits on the user. */
  public Activity launch() {
    // The latest dialog is noted first, so only a dialog shown after launch counts as waiting on
    // the user.
    Dialog before = ShadowDialog.getLatestDialog();
    // -1 because IntroActivity starts as a launcher start, with no caller waiting for its result.
    push(Robolectric.buildActivity(IntroActivity.class).setup(), -1);
    return settle(waitsOnUser(before));
  }

  /** The app shows a screen that waits on the user: the login screen, the home page, a new dialog, or none. */
  private BooleanSupplier waitsOnUser(Dialog before) {
    return () -> {
      // Only the latest dialog is checked, and it counts only when it differs from the one noted
      // before and is still showing.
      Dialog dialog = ShadowDialog.getLatestDialog();
      return top() == null || top() instanceof kr.co.tormenex.ui.LoginActivity || top() instanceof AppActivity
          || dialog != null && dialog != before && dialog.isShowing();
    };
  }

  /** Opens the home page screen directly with the given URL, as MainActivity does. */
  public AppActivity openHome(String homeURL) {
    // hu carries the page URL, the same extra callBrowser fills. settle lets the activity's
    // start-up work and anything it starts run before the activity is returned.
    Intent intent = new Intent(context(), AppActivity.class).putExtra("hu", homeURL);
    ActivityController<AppActivity> home = Robolectric.buildActivity(AppActivity.class, intent).setup();
    push(home, -1);
    settle();
    return home.get();
  }

  /**
   * The page's call Bridge.jsToNative(functionName, params) on the activity's WebView; returns the
   * "javascript:callback('json')" reply loaded back, or null when none comes.
   */
  public String callBridge(AppActivity activity, String functionName, String params) throws Exception {
    WebView webView = (WebView) activity.mClientEngine.getWebView();
    // Blanking first means any javascript: URL seen afterwards is this call's reply. The method
    // answers null when none arrives within WAIT_MS.
    webView.loadUrl("about:blank");
    jsToNative(activity, functionName, params);
    return waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"))
        ? shadowOf(webView).getLastLoadedUrl() : null;
  }

  /** Types the ID and password into the login screen on top and taps sign in; returns the next screen. */
  public Activity signIn(String id, String password) {
    // The cast fails unless the login screen is on top.
    kr.co.tormenex.ui.LoginActivity login = (kr.co.tormenex.ui.LoginActivity) top();
    Dialog before = ShadowDialog.getLatestDialog();
    login.mEditID.setText(id);
    login.mEditPassword.setText(password);
    login.mSiginBtn.performClick();
    // Waits first for the click to take effect (another screen on top or a new dialog), then
    // settles until the app waits on the user again.
    waitUntil(() -> top() != login || ShadowDialog.getLatestDialog() != before);
    return settle(waitsOnUser(before));
  }

  /** callBridge with the callback "cb"; returns the JSON of the reply. */
  public org.json.JSONObject call(AppActivity activity, String functionName, String params) throws Exception {
    // A reply not addressed to cb, or no reply at all, fails the test, and the reply is named in
    // the message.
    String reply = callBridge(activity, functionName, new org.json.JSONObject(params).put("callback", "cb").toString());
    org.junit.Assert.assertTrue(functionName + " answered " + reply, reply != null && reply.startsWith("javascript:cb('"));
    return new org.json.JSONObject(replyText(reply));
  }

  /** The text the page's callback receives: the reply's single-quoted argument read as the JavaScript string literal it is. */
  public static String replyText(String reply) {
    // Keeps only the quoted argument, between the opening (' and the closing '). Example:
    // javascript:cb('{"k":"it\'s"}') gives the literal {"k":"it\'s"}, which becomes {"k":"it's"}.
    String literal = reply.substring(reply.indexOf("('") + 2, reply.length() - 2);
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < literal.length(); i++) {
      char c = literal.charAt(i);
      org.junit.Assert.assertFalse("unescaped quote or line break in " + reply, c == '\'' || c == '\n' || c == '\r');
      // A backslash takes the next character: n and r become a line feed and a carriage return,
      // and any other character, such as a quote or a second backslash, stands for itself.
      if (c == '\\') {
        c = literal.charAt(++i);
        c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
      }
      text.append(c);
    }
    return text.toString();
  }

  /** The page's call Bridge.jsToNative(functionName, params), without waiting for a reply. */
  public static void jsToNative(AppActivity activity, String functionName, String params) throws Exception {
    // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface, and the
    // one named Bridge is taken. getDeclaredMethod finds only a jsToNative(String, String)
    // declared on that object's own class, and setAccessible allows the call when the class or
    // method is not public. The call runs on the test thread, and anything it throws arrives
    // wrapped in InvocationTargetException.
    Object bridge = shadowOf((WebView) activity.mClientEngine.getWebView()).getJavascriptInterface("Bridge");
    java.lang.reflect.Method jsToNative = bridge.getClass().getDeclaredMethod("jsToNative", String.class, String.class);
    jsToNative.setAccessible(true);
    jsToNative.invoke(bridge, functionName, params);
  }

  /**
   * Both stacks are pushed together, which keeps them the same depth.
   */
  private void push(ActivityController<? extends Activity> controller, int requestCode) {
    screens.push(controller);
    requestCodes.push(requestCode);
    if (print) {
      System.out.println(describe(controller.get()));
    }
  }

  /**
   * Runs the main looper (and the clock, for posted delays) until no activity is started or
   * finished and no new dialog shows for a while; each such step is the host's work.
   */
  public Activity settle() {
    // With a condition that always holds, settle returns once 700 ms pass with no host action.
    return settle(() -> true);
  }

  /** settle, and go on until the condition holds too. */
  public Activity settle(BooleanSupplier done) {
    // The loop ends at WAIT_MS, or once 700 ms of wall time have passed since the last host action
    // and done holds. Each pass moves the looper clock 200 ms ahead so posted delays come due, and
    // a pass with no action sleeps 20 ms. Example: if a screen is started on the first pass and
    // nothing happens after that, settle returns about 700 ms later.
    long quietSince = System.currentTimeMillis();
    long end = quietSince + WAIT_MS;
    while (System.currentTimeMillis() < end && (System.currentTimeMillis() - quietSince < 700 || !done.getAsBoolean())) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
      if (step()) {
        quietSince = System.currentTimeMillis();
      } else {
        sleep(20);
      }
    }
    return top();
  }

  /** Waits for the condition while letting the app run. */
  public boolean waitUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + WAIT_MS;
    while (System.currentTimeMillis() < end) {
      // idle runs only what is due now and does not move the clock, so delays posted for later
      // wait for settle.
      shadowOf(Looper.getMainLooper()).idle();
      step();
      if (condition.getAsBoolean()) {
        return true;
      }
      sleep(20);
    }
    return false;
  }

  /**
   * Does one host action per call, in this order: a new dialog, a started screen, a finishing top
   * screen; it returns true when it did something. Only the top screen is examined, so a screen
   * that finishes beneath another is handled when it is on top again.
   */
  private boolean step() {
    Activity top = top();
    if (top == null) {
      return false;
    }
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing() && !seenDialogs.contains(dialog)) {
      seenDialogs.add(dialog);
      if (print) {
        System.out.println("   dialog " + dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView()));
      }
      return true;
    }
    // An intent whose class is in the app becomes a new screen on the stack. Others, such as a
    // view intent or a component from another package, are only logged, but they still count as an
    // action.
    ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
    if (next != null) {
      Class<?> target = activityClass(next.intent);
      if (target != null) {
        int requestCode = next.requestCode;
        if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && top.isFinishing()) {
          // the started screen takes over the finishing caller's request: its result goes to the caller's caller
          requestCode = requestCodes.pop();
          // The finishing caller leaves both stacks at once and is torn down, and it is paused
          // first only if it is still resumed. Its request code passes to the new screen, so the
          // caller never receives that result.
          ActivityController<? extends Activity> caller = screens.pop();
          (top.isResumed() ? caller.pause() : caller).stop().destroy();
        } else {
          // Otherwise the current top screen is paused and stays below the new screen.
          screens.peek().pause();
        }
        // setup takes the new screen through create, start and resume before it becomes the top.
        push(Robolectric.buildActivity(target.asSubclass(Activity.class), next.intent).setup(), requestCode);
        return true;
      }
      if (print) {
        System.out.println("   started outside the app: " + next.intent);
      }
      return true;
    }
    if (top.isFinishing()) {
      ActivityController<? extends Activity> done = screens.pop();
      int requestCode = requestCodes.pop();
      // The result code and data are read before the activity is destroyed and dropped from the
      // stack.
      int resultCode = shadowOf(top).getResultCode();
      Intent data = shadowOf(top).getResultIntent();
      (top.isResumed() ? done.pause() : done).stop().destroy();
      if (print) {
        System.out.println("   " + top.getClass().getSimpleName() + " finished, result " + resultCode);
      }
      if (!screens.isEmpty()) {
        Activity caller = top();
        // -1 means nobody asked for a result, so none is delivered.
        if (requestCode >= 0) {
          shadowOf(caller).callOnActivityResult(requestCode, resultCode, data);
        }
        // A caller that is itself finishing is not restarted; a later step pops it instead.
        if (!caller.isFinishing()) {
          screens.peek().restart().resume();
          if (print) {
            System.out.println(describe(caller));
          }
        }
      }
      return true;
    }
    return false;
  }

  private static Class<?> activityClass(Intent intent) {
    // Implicit intents have no component and yield null, as do components whose class is not on
    // the test classpath; step treats both as started outside the app.
    if (intent.getComponent() == null) {
      return null;
    }
    try {
      return Class.forName(intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /** The screen as a person sees it: the activity, its visible texts and the page it loads. */
  public static String describe(Activity activity) {
    // The output starts with == and the class's simple name, then a texts line when any visible
    // text shows, then for AppActivity a page line with the WebView's last loaded URL.
    StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
    String texts = texts(activity.getWindow().getDecorView());
    if (texts.length() > 0) {
      out.append("\n   texts: ").append(texts);
    }
    if (activity instanceof AppActivity && ((AppActivity) activity).mClientEngine != null) {
      Object webView = ((AppActivity) activity).mClientEngine.getWebView();
      if (webView instanceof WebView) {
        out.append("\n   page: ").append(shadowOf((WebView) webView).getLastLoadedUrl());
      }
    }
    return out.toString();
  }

  public static String texts(View view) {
    StringBuilder out = new StringBuilder();
    collect(view, out);
    // trim drops the space after the last bracketed text.
    return out.toString().trim();
  }

  private static void collect(View view, StringBuilder out) {
    // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Texts are gathered depth first in child order, each non-empty one in brackets followed by a
    // space.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append("[").append(((TextView) view).getText()).append("] ");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so callers further up can still see the interruption.
      Thread.currentThread().interrupt();
    }
  }

  /** The README's start: the app from its launcher, an ID and password typed into the login screen. */
  @Test
  public void start() throws Exception {
    // print turns on output for every step, because this test asserts nothing and is read only by
    // what it prints.
    print = true;
    startServer();
    System.out.println("server replacement at " + server.url());
    try {
      // Signs in only when the launch ends on the login screen; the ID and password come from the
      // id and password system properties.
      if (launch() instanceof kr.co.tormenex.ui.LoginActivity) {
        System.out.println("   typing ID and password, tapping sign in");
        signIn(System.getProperty("id", ""), System.getProperty("password", ""));
      }
    } finally {
      // The server is stopped even when launch or sign-in throws.
      stop();
    }
  }
}
