/*
 * Drives the start-up chain. onCreate stores the server address and starts provisioning, and a
 * successful provisioning either opens LoginActivity or goes straight to startSession.
 * startSession fires push registration without waiting and launches the home activity. The login
 * and home results come back to onActivityResult, which decides whether to restart part of that
 * chain. Every failure path ends in a one-button ConfirmDialog whose OK closes this activity.
 */
package kr.co.tormenex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import app.callback.JsonCallback;
import app.remote.RemoteApi;
import app.result.ErrorResult;
import app.util.Logger;
import kemp.core.KempPreferences;
import kemp.core.KempSession;
import kr.co.tormenex.ui.popup.AppConfig;
import kr.co.tormenex.ui.popup.ConfirmDialog;

/**
 * The program's start: sets the server URL once, runs provisioning, asks for login when the
 * session says so, then opens the home page and answers what it returns.
 */
public class MainActivity extends Activity implements View.OnClickListener {

  static final String logTag = "##" + MainActivity.class.getSimpleName();

  /**
   * Request codes that onActivityResult uses to tell the login result apart from the home page's
   * result.
   */
  static final int REQUEST_LOGIN = 1;
  static final int REQUEST_HOME = 2;

  public ConfirmDialog mConfirmDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    KempPreferences.getInstance(getApplicationContext()).initServerURL(AppConfig.getServerAddress());
    provisioning();
  }

  public void provisioning() {
    RemoteApi.runProvisioning(getApplicationContext(), new JsonCallback() {
      @Override
      public void httpError(ErrorResult error) {
        Logger.debug(logTag, "Provisioning httpError : " + error.toString());
        showError(107, getString(Strings.popup_text_network_error));
      }

      @Override
      public void responseError(ErrorResult error) {
        Logger.debug(logTag, "Provisioning responseError : " + error.toString());
        // A version mismatch (101) makes OK open the download page before closing. Any other
        // response error uses 102, whose OK only closes.
        switch (error.resultCode) {
          case RESULT_REQUEST_UPDATE:
            showError(101, getString(Strings.popup_msg_version_mismatch));
            break;
          case RESULT_NO_AUTHORITY_ERROR:
            showError(102, getString(Strings.login_auth));
            break;
          default:
            showError(102, getString(Strings.popup_text_network_error));
            break;
        }
      }

      @Override
      public void httpResponse(JSONObject response) {
        // When the session needs a login, startSession waits until onActivityResult sees RESULT_OK
        // from LoginActivity.
        if (KempSession.getInstance().useLogin()) {
          startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), REQUEST_LOGIN);
        } else {
          startSession();
        }
      }
    });
  }

  /** The user is known: registers the device with the portal, then opens the session's home page. */
  public void startSession() {
    // Registration runs without waiting: its callbacks only log, and the home page opens at once
    // whether or not registration succeeds.
    RemoteApi.runRegistPush(getApplicationContext(), new JsonCallback() {
      @Override
      public void httpError(ErrorResult error) {
        Logger.error(logTag, "Push registration httpError : " + error.toString());
      }

      @Override
      public void responseError(ErrorResult error) {
        Logger.error(logTag, "Push registration responseError : " + error.toString());
      }

      @Override
      public void httpResponse(JSONObject response) {
        Logger.debug(logTag, "Push registration done");
      }
    });
    startHome(KempSession.getInstance().getHomeURL());
  }

  public void startHome(String homeURL) {
    Class<?> activeClass = AppConfig.getActiveClass(getApplicationContext(), ".AppActivity", 0);
    // Falls back to AppActivity when getActiveClass returns null.
    Intent intent = new Intent(this, activeClass != null ? activeClass : AppActivity.class);
    intent.putExtra("hu", homeURL);
    // Push extras from the intent that started this activity are passed on only as a pair; one
    // without the other is dropped.
    if (getIntent().hasExtra("pushType") && getIntent().hasExtra("pushData")) {
      intent.putExtra("pushType", getIntent().getStringExtra("pushType"));
      intent.putExtra("pushData", getIntent().getStringExtra("pushData"));
    }
    startActivityForResult(intent, REQUEST_HOME);
  }

  public void showError(int confirmID, String message) {
    // Only the OK button shows, and this activity is the click listener, so onClick decides what
    // OK does from the confirmID.
    mConfirmDialog = new ConfirmDialog(this, confirmID, message, this).setCancelButtonVisibility(View.GONE);
    if (confirmID == 107) {
      mConfirmDialog.setTitle(getString(Strings.popup_title_error));
    }
    mConfirmDialog.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
      startSession();
    } else if (requestCode == REQUEST_HOME && resultCode == 2048) {
      RemoteApi.runLogOut(getApplicationContext());
      KempSession.loginReset();
      startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
    } else if (requestCode == REQUEST_HOME && resultCode == 2304) {
      if (data != null && data.hasExtra("hu")) {
        startHome(data.getStringExtra("hu"));
      } else {
        KempSession.provisioningReset();
        provisioning();
      }
    } else {
      // Any other pair, such as a cancelled login or a home page that finished with
      // RESULT_CANCELED, ends the chain by finishing this activity.
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == Ids.confirm_ok) {
      // The cast relies on the OK button carrying its ConfirmDialog as its tag.
      ConfirmDialog dlg = (ConfirmDialog) v.getTag();
      if (dlg.getConfirmID() == 101) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KempSession.getInstance().getDownLoadUrl())));
      }
      finish();
    }
  }
}
