/*
 * Hosts the web-based app screen. It reads a home URL from the launch intent and waits for the
 * client engine to report sync. It then builds the view, registers the native bridges the page can
 * call, loads the URL and drives a splash animation. Push data can arrive through the launch
 * intent, onNewIntent or a package-local broadcast, and every path goes through initPushBridge.
 * That method either hands the data to the page's push bridge or restarts this activity for
 * another site. Most setup depends on start() having run, because mBridgeManager is created there.
 */
package kr.co.tormenex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import kemp.core.KempPreferences;
import kemp.core.KempSession;
import app.bridge.BridgeHandler;
import app.bridge.BridgeManager;
import kr.co.tormenex.ui.bridges.scanQRCode.QrCodeScannerPlugin;
import kr.co.tormenex.ui.i.close.ActivityCloser;
import kr.co.tormenex.ui.database.CheckDatabase;
import kr.co.tormenex.ui.database.DeleteDatabase;
import kr.co.tormenex.ui.database.ExecuteBatch;
import kr.co.tormenex.ui.database.ExecuteStatement;
import kr.co.tormenex.ui.database.QueryDatabase;
import kr.co.tormenex.ui.login.Login;
import kr.co.tormenex.ui.i.logout.ConfirmClose;
import kr.co.tormenex.ui.i.logout.GoogleLogout;
import kr.co.tormenex.ui.i.menu.FloatingMenuVisibility;
import kr.co.tormenex.ui.i.network.NetworkStatus;
import kr.co.tormenex.ui.i.print.PrintWebView;
import kr.co.tormenex.ui.i.bridge.CallbackBridge;
import kr.co.tormenex.ui.i.ringtone.PlayRingtone;
import kr.co.tormenex.ui.i.splash.SplashController;
import kr.co.tormenex.ui.i.splash.SplashListener;
import kr.co.tormenex.ui.vibrate.VibrateDevice;
import kr.co.tormenex.ui.popup.AppConfig;
import kr.co.tormenex.ui.popup.ConfirmDialog;
import kr.co.tormenex.ui.popup.ServerSettingDialog;

public class AppActivity extends MainMenuActivity {
  public static String TAG = "AppActivity";

  /**
   * Home URL from the "hu" extra. mHomeCompany and mHomeProject are parsed from it and compared
   * with incoming push data to decide whether a push belongs to this page.
   */
  public String mHomeURL;
  public String mHomeCompany;
  public String mHomeProject;

  /**
   * Created by the client engine in start() and null until then, which is why onDestroy and
   * stopSplashImage check it before use.
   */
  public BridgeManager mBridgeManager;
  public SplashController mSplashBridge;

  /**
   * Registered only between onResume and onPause, so broadcasts of the package's ".notification"
   * action reach the page only while it is in the foreground.
   */
  public BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(getPackageName() + ".notification")) {
        initPushBridge(intent);
      }
    }
  };

  /**
   * When the "hu" extra is absent the home fields stay unset; setHomeCompanyAndProject ignores a
   * null URL.
   */
  public void init() {
    try {
      Intent intent = getIntent();
      mHomeURL = intent.getStringExtra("hu");
      if( mHomeURL == null ) {
        finish();
      }
      setHomeCompanyAndProject(mHomeURL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Each bridge may be replaced by an active class with the given name; otherwise the default is used.
  public void initBridge() {
    BridgeManager bridgeManager = this.mBridgeManager;

    this.mSplashBridge = new SplashController();
    // Drops any existing "finishApp" handler so the configured one can be registered under the
    // same name below.
    this.mBridgeManager.removeBridge("finishApp");

    try {
      // The splash controller is registered as an instance, while every other bridge is registered
      // by class. All registrations share this try block, so one failure skips every later one.
      bridgeManager.addBride(this.mSplashBridge, "splash");

      String bridgeName;
      Class activeClass;
      Class bridgeClass;

      bridgeName = ".LogoutBridge";
      // getActiveClass returns a configured replacement class for the name or null. The same
      // lookup-or-default step repeats for each bridge below.
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = ConfirmClose.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "logout");

      bridgeName = ".FinishAppBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = ActivityCloser.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "finishApp");

      bridgeName = ".ScanQRCodeBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = QrCodeScannerPlugin.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "scanQRCode");

      bridgeName = ".EnableKaonBizMenuBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = FloatingMenuVisibility.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "enableKaonBizMenu");

      bridgeName = ".PrintingFilesBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = PrintWebView.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "printingFiles");

      bridgeName = ".SQLiteOpenDatabaseBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = CheckDatabase.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "SQLiteOpenDatabase");

      bridgeName = ".SQLiteDropDatabaseBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = DeleteDatabase.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "SQLiteDropDatabase");

      bridgeName = ".SQLiteExeStatement";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = ExecuteStatement.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "SQLiteExeStatement");

      bridgeName = ".SQLiteExeStatementsBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = ExecuteBatch.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "SQLiteExeStatements");

      bridgeName = ".SQLiteExeSelectBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = QueryDatabase.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "SQLiteExeSelect");

      bridgeName = ".NetworkStateBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = NetworkStatus.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "networkState");

      bridgeName = ".VibrationBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = VibrateDevice.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "vibration");

      bridgeName = ".PlaysoundBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = PlayRingtone.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "playSound");

      bridgeName = ".SignInBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = Login.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "signin");

      bridgeName = ".GoogleLogoutBridge";
      activeClass = AppConfig.getActiveClass(getApplicationContext(), bridgeName, 0);
      if(activeClass != null) {
        bridgeClass = activeClass;
      }
      else {
        bridgeClass = GoogleLogout.class;
      }

      bridgeManager.addBrideClass(bridgeClass, "googleLogout");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The splash image drawable is cast to AnimationDrawable, so the layout must supply an
    // animation there.
    View splashView = this.getLayoutInflater().inflate(Layout.splash_layout, null);
    ImageView splashImage = (ImageView)splashView.findViewById(Ids.splash_image);
    AnimationDrawable animation = (AnimationDrawable)splashImage.getDrawable();

    this.mSplashBridge.setSplashView(splashView);

    // 1 starts the splash animation, anything else stops it
    this.mSplashBridge.getObservable().subscribe(new Consumer() {
      @Override
      public void accept(Object value) {
        Log.e(AppActivity.TAG, value.toString());
        // Emitted values are cast to Integer, so the controller must emit Integer values.
        if(((Integer)value).intValue() == 1) {
          animation.start();
        }
        else {
          animation.stop();
        }
      }
    });
    // Called after the subscription is attached, so the animation callback is in place before the
    // start request goes out through the splash bridge.
    this.startSplashImage();
  }

  /**
   * Creates the "push" callback bridge on first use and reuses it afterward. It then delivers or
   * redirects the payload. Intents lacking pushType or pushData only ensure the bridge exists.
   */
  public void initPushBridge(Intent intent) {
    BridgeManager bridgeManager = this.mBridgeManager;
    BridgeHandler bridge = bridgeManager.getBridge("push");
    if (bridge == null) {
      BridgeHandler pushBridge = new CallbackBridge();

      try {
        bridgeManager.addBride(pushBridge, "push");
        bridge = pushBridge;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (intent != null) {
      if (intent.hasExtra("pushType") && intent.hasExtra("pushData")) {
        String pushData = intent.getStringExtra("pushData");
        String pushType = intent.getStringExtra("pushType");

        try {
          JSONObject data = new JSONObject(pushData);
          // Payloads without company or project are dropped silently.
          if (!data.has("company") || !data.has("project")) {
            return;
          }

          String company = data.getString("company");
          String project = data.getString("project");
          // A push for another site restarts the activity with that site's home URL; its result goes to this one's caller.
          // Without a service URL there is no site to open and this page stays.
          if (!company.equals(this.mHomeCompany) || !project.equals(this.mHomeProject)) {
            if (!data.has("serviceURL")) {
              return;
            }
            Class activeClass = AppConfig.getActiveClass(this.getApplicationContext(), ".AppActivity", 0);
            Class activityClass;
            if(activeClass != null) {
              activityClass = activeClass;
            }
            else {
              activityClass = AppActivity.class;
            }

            // FORWARD_RESULT lets the new instance reply to whoever started this one, since this
            // one finishes right after.
            Intent newIntent = new Intent(this.getApplicationContext(), activityClass).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            if (data.has("serviceURL")) {
              String serviceURL = data.getString("serviceURL");
              // A relative service URL is prefixed with the stored server URL. For example,
              // "/sites/a/b/web/index.html" becomes the server URL followed by that path. Values
              // starting with "http" are used as is.
              if (serviceURL != null && !serviceURL.startsWith("http")) {
                serviceURL = KempPreferences.getInstance(this).getServerURL() + serviceURL;
              }

              newIntent.putExtra("hu", serviceURL);
            }

            // The new instance reads these extras again in start() through
            // initPushBridge(getIntent()). Its home URL now names the pushed site, so when the
            // parsed company and project match, the payload goes to its own push bridge.
            newIntent.putExtra("pushData", pushData);
            newIntent.putExtra("pushType", pushType);
            this.startActivity(newIntent);
            this.finish();
          } else {
            if (bridge != null) {
              // For the same site, the whole JSON payload is passed to the push bridge.
              bridge.jsToNative(data);
            }
          }

        }
        catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  protected void initView() {
    super.initView();
    mClientEngine.initView(this);
  }

  public void initWebView() {
    // The engine's start callback is ignored and only stop is forwarded, since initBridge already
    // starts the splash itself.
    mClientEngine.initWebView(this, new SplashListener() {
      @Override
      public void startSplashImage(boolean show) {

      }

      @Override
      public void stopSplashImage() {
        AppActivity.this.stopSplashImage();
      }
    });
  }

  public void loadURLWebView(String url) {
    // Marks the session as using login before the page is requested.
    KempSession.getInstance().useLogin();
    mClientEngine.loadUrl(url);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result code 2048 from a child is passed up with setResult and this activity closes, so a
    // stack of these activities unwinds one by one.
    if (resultCode == 2048) {
      setResult(2048);
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    int id = v.getId();
    if (id == Ids.confirm_ok) {
      ConfirmDialog dialog = (ConfirmDialog) v.getTag();
      // Confirm ID 109 is cast to ServerSettingDialog, so that ID must belong to that dialog.
      // Result 2304 carries the stored development URL as "hu" only when the dialog asks for the
      // home URL and a non-empty one is stored.
      if (dialog.getConfirmID() == 109) {
        ServerSettingDialog settingDialog = (ServerSettingDialog) dialog;
        if (settingDialog.useHomeURL() && KempPreferences.getInstance(this.getApplicationContext()).getDevURL().length() > 0) {
          Intent intent = new Intent();
          intent.putExtra("hu", KempPreferences.getInstance(this.getApplicationContext()).getDevURL());
          setResult(2304, intent);
        } else {
          setResult(2304);
        }
      }
    } else if (id == Ids.floating_action_menu_mam) {
      closeMenu();
    } else {
      return;
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mClientEngine.onCreate();
    // A null observable means no sync is needed, so start() runs at once. Otherwise start() waits
    // for true, and false closes the activity without any setup.
    Observable<Boolean> result = mClientEngine.isSync(this);
    if (result == null) {
      start();
    } else {
      result.subscribe(new Consumer<Boolean>() {
        @Override
        public void accept(Boolean synced) {
          if (synced) {
            AppActivity.this.start();
          } else {
            AppActivity.this.finish();
          }
        }
      });
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // start() never runs if sync reported false, so mBridgeManager can still be null here.
    // stopSplashImage and the lookup below check for that.
    stopSplashImage();

    BridgeHandler bridgeHandler = mBridgeManager == null ? null : mBridgeManager.getFixedBridge("splash");

    if (bridgeHandler != null) {
      bridgeHandler.onDestroy();
    }
    if (mSplashBridge != null) {
      mSplashBridge.onDestroy();
    }
    mClientEngine.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A MAIN intent carries no push; any other new intent is treated as a possible push.
    if (Intent.ACTION_MAIN.equals(intent.getAction())) {
      return;
    }
    Log.e(TAG, "new message");
    initPushBridge(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (mPushReceiver != null) {
      // Pairs with the registration in onResume; unregistering a receiver that is not registered
      // throws IllegalArgumentException.
      unregisterReceiver(mPushReceiver);
    }
    if (menu != null &&
        menu.isOpened()) {
      closeMenu();
    }
    if (mClientEngine != null) {
      mClientEngine.onPause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    IntentFilter filter = new IntentFilter(getPackageName() + ".notification");
    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
    ContextCompat.registerReceiver(this, mPushReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    if (mClientEngine != null) {
      mClientEngine.onResume();
    }
  }

  // Reads company and project from a URL of the form .../sites/{company}/{project}/{folder}/index.html
  public void setHomeCompanyAndProject(String url) {
    if (url != null) {
      int start = url.toLowerCase().lastIndexOf("sites/");
      int end = url.toLowerCase().lastIndexOf("/index.html");
      String[] parts = url.substring(start, end).split("/");
      if (parts != null && parts.length == 4) {
        this.mHomeCompany = parts[1];
        this.mHomeProject = parts[2];
      }
    }
  }

  public void start() {
    // The order matters. The content view must exist before initView, mBridgeManager must exist
    // before initBridge and initPushBridge use it, and the web view is set up before the home URL
    // loads.
    setContentView(mClientEngine.getContentView());

    init();
    initView();

    this.mBridgeManager = mClientEngine.initBridgeManager(this);

    initBridge();
    initPushBridge(getIntent());
    initWebView();

    loadURLWebView(mHomeURL);
  }

  /**
   * Sends {"type":1} to the splash bridge. Unlike stopSplashImage it has no null check, so it is
   * only reached after start() has created mBridgeManager.
   */
  public void startSplashImage() {
    BridgeHandler bridgeHandler = mBridgeManager.getFixedBridge("splash");

    if (bridgeHandler != null) {
      JSONObject params = new JSONObject();
      try {
        params.put("type", 1);
        bridgeHandler.jsToNative(params);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public void stopSplashImage() {
    BridgeHandler bridgeHandler = mBridgeManager == null ? null : mBridgeManager.getFixedBridge("splash");

    if (bridgeHandler != null) {
      JSONObject params = new JSONObject();
      try {
        params.put("type", 0);
        bridgeHandler.jsToNative(params);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
