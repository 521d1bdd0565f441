/*
 * Shows the signed-in user's name, group and email from the launching Intent's extras and offers
 * two actions: logging out and changing the password. Logout goes through a confirm dialog with ID
 * ConfirmID_LogOut and, on OK, returns result code 2048 to the caller and finishes. The password
 * panel is an overlay layout that is shown and hidden in place. changePassword validates its three
 * fields, then processChangePassword sends the request with the user ID taken from the "uid"
 * extra. mProcessChange is set for the length of that request and keeps hideChangePassword from
 * closing the panel until a callback clears it.
 */
package kr.co.tormenex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import app.remote.RemoteApi;
import app.result.ErrorResult;
import app.result.ResultCode;
import app.callback.JsonCallback;
import kr.co.tormenex.ui.popup.ConfirmDialog;

public class MyInfoActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    public static final String Extra_UserID = "uid";
    public static final String Extra_UserName = "un";
    public static final String Extra_GroupName = "gn";
    public static final String Extra_Email = "mail";

    /**
     * Confirm IDs read back in onClick; ConfirmID_PasswordChanged shares the value 0 with the
     * validation and error dialogs below.
     */
    public final int ConfirmID_PasswordChanged = 0;
    public final int ConfirmID_LogOut = 1;

    public String mUserID;
    public EditText mCurrentPassword;
    public EditText mNewPassword;
    public EditText mRePassword;

    public View mChangePassLayout;

    /**
     * True from the start of a password request until any of its callbacks runs; while set,
     * hideChangePassword hides the keyboard but leaves the panel visible.
     */
    public boolean mProcessChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_my_info);

        // Null when the extra is missing; the value is passed unchanged to runChangePassword.
        mUserID = getIntent().getStringExtra(Extra_UserID);
        initView();
    }

    public void initView(){

        ((TextView)findViewById(Ids.name)).setText(getIntent().getStringExtra(Extra_UserName));
        ((TextView)findViewById(Ids.group)).setText(getIntent().getStringExtra(Extra_GroupName));
        ((TextView)findViewById(Ids.email)).setText(getIntent().getStringExtra(Extra_Email));

        ((TextView)findViewById(Ids.name2)).setText(getIntent().getStringExtra(Extra_UserName));

        mChangePassLayout = findViewById(Ids.changePassLayout);

        mCurrentPassword = (EditText)findViewById(Ids.curPass);
        mNewPassword = (EditText)findViewById(Ids.newPass);
        mRePassword = (EditText)findViewById(Ids.rePass);
    }

    /**
     * Back first closes the password panel if it is open, and only leaves the activity once the
     * panel is hidden; during a request the panel stays and back does nothing more.
     */
    @Override
    public void onBackPressed() {

        if(mChangePassLayout.getVisibility() == View.VISIBLE)
            hideChangePassword(null);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == Ids.confirm_ok){
            ConfirmDialog dlg = (ConfirmDialog) v.getTag();
            // After a successful change, OK dismisses the dialog and closes the panel; the
            // callback has already cleared mProcessChange, so the hide takes effect.
            if(dlg.getConfirmID() == ConfirmID_PasswordChanged){
                dlg.dismiss();
                hideChangePassword(null);
            }
            else if(dlg.getConfirmID() == ConfirmID_LogOut){
                // Code 2048 is the only result this activity sets; the caller has to check for it
                // to act on the logout.
                setResult(2048);
                finish();
            }
        }
    }

    /**
     * Hides the keyboard with the re-enter field's window token, which belongs to the same window
     * as the other fields, before finishing.
     */
    public void onExitClicked(View view){

        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRePassword.getWindowToken(), 0);

        finish();
    }

    public void signOut(View view){

        new ConfirmDialog(this, ConfirmID_LogOut, getString(Strings.popup_msg_logout), this).show();
    }

    /**
     * Clears all three fields so earlier input never carries over when the panel is reopened.
     */
    public void showChangePassword(View view){

        mCurrentPassword.setText("");
        mNewPassword.setText("");
        mRePassword.setText("");

        mChangePassLayout.setVisibility(View.VISIBLE);
        // Consumes every touch that reaches the panel itself so it doesn't fall through to the
        // views beneath, and sets the window's soft-input mode to always hidden.
        mChangePassLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return true;
            }
        });
    }

    public void hideChangePassword(View view){

        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRePassword.getWindowToken(), 0);

        if(mProcessChange)
            return;

        mChangePassLayout.setVisibility(View.GONE);
    }

    public void changePassword(View view){

        // Checks run in order: first any empty field, then a difference between the new and
        // re-entered values; either failure shows a one-button dialog and sends nothing.
        if(mCurrentPassword.getText().length()==0 || mNewPassword.getText().length()==0 || mRePassword.getText().length()==0){

            new ConfirmDialog(this, 0, getString(Strings.popup_fill_all)).setCancelButtonVisibility(View.GONE).show();
            return;
        }

        if(!mNewPassword.getText().toString().equals(mRePassword.getText().toString())){

            new ConfirmDialog(this, 0, getString(Strings.popup_fields_different)).setCancelButtonVisibility(View.GONE).show();
            return;
        }

        // The re-entered value is sent as the new password; the check above guarantees it equals
        // the new-password field.
        processChangePassword(mCurrentPassword.getText().toString(), mRePassword.getText().toString());
    }

    public void processChangePassword(final String current, String newPassword){

        mProcessChange = true;

        RemoteApi.runChangePassword(getApplicationContext(), mUserID, current, newPassword, new JsonCallback() {

            @Override
            public void responseError(ErrorResult error) {

                mProcessChange = false;

                ConfirmDialog dlg;

                // Only the server's password-mismatch code gets its own message; every other
                // result code shows the generic server-error text.
                if(error.resultCode == ResultCode.RESULT_PASSWORD_NOT_MATCH_ERROR)
                    dlg = new ConfirmDialog(MyInfoActivity.this, 0, getString(Strings.popup_password_mismatch));
                else
                    dlg = new ConfirmDialog(MyInfoActivity.this, 0, getString(Strings.popup_msg_server_error));

                dlg.setCancelButtonVisibility(View.GONE).show();
            }

            @Override
            public void httpError(ErrorResult httpResult) {

                mProcessChange = false;
                // Unlike the other callbacks, this dialog keeps its cancel button visible.
                new ConfirmDialog(MyInfoActivity.this, 0, getString(Strings.popup_msg_server_error)).show();
            }

            @Override
            public void httpResponse(JSONObject response) {

                mProcessChange = false;

                // This activity is the listener here, so OK reaches onClick with
                // ConfirmID_PasswordChanged and closes the panel.
                ConfirmDialog dlg = new ConfirmDialog(MyInfoActivity.this, ConfirmID_PasswordChanged, getString(Strings.popup_password_changed), MyInfoActivity.this);
                dlg.setCancelButtonVisibility(View.GONE).show();
            }
        });
    }
}
