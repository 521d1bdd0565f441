/*
 * Collects an ID and password, sends them through RemoteApi.runLogin and, on success, returns the
 * server's JSON to the caller as the "loginData" extra with RESULT_OK before finishing. The
 * progress view doubles as the busy flag: startSignInProgress and stopSignInProgress show or hide
 * it and lock or unlock the inputs, and onSignIn refuses to run while it is visible. Every failure
 * path stops progress and shows a ConfirmDialog. The confirm ID stored on that dialog later
 * decides in onClick whether the screen stays open, finishes or opens the download page. The
 * switch state and the ID are kept in shared preferences under "PRA" and "PI".
 */
package kr.co.tormenex.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import app.result.ErrorResult;
import app.util.Logger;
import app.util.SharedPrefs;
import app.remote.RemoteApi;
import kemp.core.KempSession;
import kr.co.tormenex.ui.popup.ConfirmDialog;
import kr.co.tormenex.ui.popup.ServerSettingDialog;
import app.callback.JsonCallback;

public class LoginActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    static final String logTag = "##" + LoginActivity.class.getSimpleName();

    public EditText mEditID;
    public EditText mEditPassword;
    public View mProgress;
    public View mSiginBtn;

    public Switch mCheckbox;

    /**
     * Holds the most recently built result or settings dialog; each error path replaces it, so
     * only the latest dialog is reachable through this field.
     */
    public ConfirmDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_login);
        initView();
    }

    public void initView() {

        mEditID = (EditText)findViewById(Ids.edit_id);
        mEditPassword = (EditText)findViewById(Ids.edit_password);

        // Any editor action on the password field, such as the keyboard's done key, starts a
        // sign-in attempt; returning true marks the action as handled.
        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSignIn(null);
                return true;
            }
        });

        mProgress = findViewById(Ids.progress);
        mSiginBtn = findViewById(Ids.signin);

        mSiginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignIn(v);
            }
        });

        mCheckbox = (Switch)findViewById(Ids.checkbox_id);
        mCheckbox.setOnCheckedChangeListener(LoginActivity.this);

        // The saved switch state decides whether the stored ID is restored; the default false
        // means a first launch shows empty fields and an unchecked switch.
        boolean rememberId = SharedPrefs.getSharedPreferenceBoolean(getApplicationContext(), "PRA", false);

        mCheckbox.setChecked(rememberId);
        if(rememberId) {
            mEditID.setText(SharedPrefs.getSharedPreferenceString(getApplicationContext(), "PI", ""));
            // With the ID already filled in, focus moves to the password field and the soft
            // keyboard is requested both directly and through the window's soft-input mode.
            mEditPassword.requestFocus();

            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditPassword, InputMethodManager.SHOW_IMPLICIT);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only logs the change; the switch is read again when a login succeeds, so toggling it here
     * persists nothing by itself.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        Logger.info(logTag, "onCheckedChanged() -> compoundButton : " + compoundButton + ", isChecked : " + isChecked);
    }


    /**
     * Guarded by the progress visibility so repeated calls do nothing; disabling the fields and
     * the button blocks further input and taps while the request runs.
     */
    public void startSignInProgress(){

        if(mProgress.getVisibility() == View.GONE){

            mProgress.setVisibility(View.VISIBLE);

            mEditID.setEnabled(false);
            mEditPassword.setEnabled(false);
            mSiginBtn.setEnabled(false);
        }
    }

    /**
     * Mirror of startSignInProgress; every callback path calls it, because onSignIn returns early
     * while the progress view is visible and the form would otherwise stay locked.
     */
    public void stopSignInProgress(){

        if(mProgress.getVisibility() == View.VISIBLE){

            mProgress.setVisibility(View.GONE);

            mEditID.setEnabled(true);
            mEditPassword.setEnabled(true);
            mSiginBtn.setEnabled(true);
        }
    }

    /**
     * view is null when called from the password field's editor action; it is never read.
     */
    public void onSignIn(final View view){

        // Drops re-entrant attempts, for example a button tap arriving while an editor-action
        // request is still in flight.
        if(mProgress.getVisibility() == View.VISIBLE)
            return;

        // Both fields must be non-empty; otherwise a one-button guide dialog with confirm ID 0 is
        // shown and no request is sent.
        if(mEditID.getText()==null || mEditID.getText().length()==0 || mEditPassword.getText()==null || mEditPassword.getText().length()==0) {

            new ConfirmDialog(this, 0, getString(Strings.login_check_guide)).setCancelButtonVisibility(View.GONE).show();
            return;
        }

        startSignInProgress();

        // Each of the three callbacks below calls stopSignInProgress, so whichever one ends the
        // attempt unlocks the form again.
        RemoteApi.runLogin(getApplicationContext(), mEditID.getText().toString(), mEditPassword.getText().toString(), new JsonCallback() {
            @Override
            public void responseError(ErrorResult error) {
                Logger.debug(logTag, "Provisioning responseError : " + error.toString());

                stopSignInProgress();

                // Maps the result code to a message and confirm ID: 101 makes OK open the download
                // URL and finish, 102 makes OK finish the activity, and 0 falls to onClick's
                // default and leaves the screen open.
                switch (error.resultCode) {

                    case RESULT_NO_AUTHORITY_ERROR:
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, 102, getString(Strings.login_auth), LoginActivity.this);
                        break;

                    case RESULT_REQUEST_UPDATE:
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, 101, getString(Strings.popup_msg_version_mismatch), LoginActivity.this);
                        break;

                    case RESULT_ACCOUNT_BLOCKED_ERROR:
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, 0, getString(Strings.login_blocked), LoginActivity.this);
                        break;

                    case RESULT_LOGIN_ID_PASSWORD_ERROR: // 아이디/비밀번호 오류 에러 처리
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, 0, getString(Strings.login_fail), LoginActivity.this);
                        break;

                    default:
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, 102,
                                getString(Strings.popup_text_network_error), LoginActivity.this);
                        break;
                }

                // Every result dialog shows only its OK button, so the confirm_ok branch of
                // onClick decides what happens next.
                mConfirmDialog = mConfirmDialog.setCancelButtonVisibility(View.GONE);

                mConfirmDialog.show();
            }

            @Override
            public void httpError(ErrorResult httpResult) {
                Logger.debug(logTag, "Provisioning httpError : " + httpResult.toString());

                stopSignInProgress();

                // Transport failures use confirm ID 107, which onClick does not list, so pressing
                // OK reaches the default case and returns without finishing.
                mConfirmDialog = new ConfirmDialog(LoginActivity.this, 107,
                        getString(Strings.popup_text_network_error), LoginActivity.this)
                        .setCancelButtonVisibility(View.GONE)
                        .setTitle(getString(Strings.popup_title_error));
                mConfirmDialog.show();
            }

            @Override
            public void httpResponse(JSONObject response) {
                Logger.debug(logTag, "Login httpResponse : " + response.toString());

                // 완료 후 저장
                SharedPrefs.setSharedPreferenceBoolean(getApplicationContext(), "PRA", mCheckbox.isChecked());

                // 로그인을 시도하는데 사용된 id를 저장한다.
                SharedPrefs.setSharedPreferenceString(getApplicationContext(), "PRIH", mEditID.getText().toString());

                // The ID is stored under "PI" only when the switch is on; turning the switch off
                // leaves an earlier value in place, but initView will not restore it because "PRA"
                // is now false.
                if(mCheckbox.isChecked())
                    SharedPrefs.setSharedPreferenceString(getApplicationContext(), "PI", mEditID.getText().toString());

                stopSignInProgress();

                // The caller receives the response only as its toString() text and has to parse it
                // again.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("loginData", response.toString());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    /**
     * ServerSettingDialog is assigned to the ConfirmDialog field, so it is a ConfirmDialog
     * subtype; if its OK press reaches onClick as confirm_ok, ID 109 falls in the group that just
     * finishes the activity.
     */
    public void onSettings(View view){

        mConfirmDialog = new ServerSettingDialog(this, 109, this);
        mConfirmDialog.show();
    }

    @Override
    public void onClick(View v) {

        // Relies on the dialog buttons carrying their ConfirmDialog as the view tag; any other tag
        // would fail the casts below.
        int id = v.getId();

        if (id == Ids.confirm_ok) {
            ConfirmDialog dlg = (ConfirmDialog) v.getTag();
            // 101, 105: 앱 다운로드 페이지 열기
            switch (dlg.getConfirmID()) {

                // Dismisses first, then opens the session's download URL with ACTION_VIEW; the
                // shared finish() after the switch closes the login screen.
                case 101:

                    Log.d(logTag, "onClick: " );
                    dlg.dismiss();
                    final String downloadUrl = KempSession.getInstance().getDownLoadUrl();
                    Intent intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    startActivity(intentApp);
                    break;

                // These IDs take no extra action but still reach the finish() after the switch.
                case 102:
                case 103:
                case 106:
                case 109:

                    break;

                case 105:

                    dlg.dismiss();
                    Log.d(logTag, "onClick: 2");
                    final String downloadUrl2 = KempSession.getInstance().getDownLoadUrl();
                    Intent intentApp2 = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl2));
                    startActivity(intentApp2);
                    break;

                // Unknown IDs, including 0 and 107, return before finish(), so the login screen
                // stays open.
                default:
                    return;
            }
            finish();
        }
        else if (id == Ids.confirm_cancel) {
            ConfirmDialog dlg = (ConfirmDialog) v.getTag();
            int confirmID = dlg.getConfirmID();
            dlg.dismiss();

            // Only cancelling a 105 dialog closes the screen; any other cancel just dismisses the
            // dialog.
            if (confirmID == 105)
                finish();
        }
    }

    /**
     * Back always finishes without setting a result, so the caller sees the default
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
