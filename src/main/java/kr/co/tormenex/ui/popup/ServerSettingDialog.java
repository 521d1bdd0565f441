/*
 * Edits the stored server and dev URLs in a settings popup that reuses the confirm dialog's window
 * setup but has its own layout, fields and click handling. The superclass constructor calls the
 * overridden init, which fills the inputs from KempPreferences and wires both buttons; this
 * constructor stores the listener afterwards. OK saves changed URLs and decides whether to notify
 * the listener, while Cancel and back notify it without saving.
 */
package kr.co.tormenex.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import kemp.core.KempPreferences;
import kemp.core.KempSession;
import kr.co.tormenex.ui.Ids;
import kr.co.tormenex.ui.Layout;

public class ServerSettingDialog extends ConfirmDialog {
    private TextView cancelButton;
    /**
     * This field and confirmId are assigned inside init, during the superclass constructor; they
     * keep those values because they have no initializers to run afterwards.
     */
    private Context context;
    private TextView confirmButton;
    private int confirmId;
    private View.OnClickListener confirmListener;
    private EditText devInput;
    private CheckBox homeCheckBox;
    private EditText serverInput;

    public ServerSettingDialog(Context context, int confirmId, View.OnClickListener confirmListener) {
        super(context, confirmId);
        // Assigned after super returns; the click handler reads this field only at click time, so
        // it sees the late assignment.
        this.confirmListener = confirmListener;
    }

    private void bindViews() {
        this.confirmButton = findViewById(Ids.confirm_ok);
        this.cancelButton = findViewById(Ids.confirm_cancel);
        this.serverInput = findViewById(Ids.setting_input);
        this.serverInput.setText(KempPreferences.getInstance(this.context).getServerURL());
        this.devInput = findViewById(Ids.setting_input_common);
        this.devInput.setText(KempPreferences.getInstance(this.context).getDevURL());
        this.homeCheckBox = findViewById(Ids.setting_check_use_home);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean reload = true;
                // Only OK saves; for Cancel, reload stays true, so a set listener hears every
                // cancel.
                if (view.getId() == Ids.confirm_ok) {
                    boolean changed = false;
                    String serverUrl = ServerSettingDialog.this.serverInput.getText().toString();
                    String devUrl = ServerSettingDialog.this.devInput.getText().toString();
                    // A URL is saved only if it starts with "http" and differs from the stored
                    // one; for example, entering a new http address for the server saves it and
                    // marks a change.
                    if (serverUrl.startsWith("http") && !KempPreferences.getInstance(ServerSettingDialog.this.context).getServerURL().equals(serverUrl)) {
                        KempPreferences.getInstance(ServerSettingDialog.this.context).setServerURL(serverUrl);
                        changed = true;
                    }
                    if (devUrl.startsWith("http") && !KempPreferences.getInstance(ServerSettingDialog.this.context).getDevURL().equals(devUrl)) {
                        KempPreferences.getInstance(ServerSettingDialog.this.context).setDevURL(devUrl);
                        changed = true;
                    } else if (ServerSettingDialog.this.homeCheckBox.isChecked()) {
                        if (devUrl.length() == 0) {
                            changed = changed || KempPreferences.getInstance(ServerSettingDialog.this.context).getDevURL().length() > 0;
                            KempPreferences.getInstance(ServerSettingDialog.this.context).setDevURL("");
                        } else {
                            changed = true;
                        }
                    }
                    // With a home URL set, the listener is only notified when a setting changed
                    if (KempSession.getInstance().getHomeURL() != null) {
                        reload = changed;
                    }
                }
                if (!(ServerSettingDialog.this.confirmListener == null || !reload)) {
                    ServerSettingDialog.this.confirmListener.onClick(view);
                }
                ServerSettingDialog.this.dismiss();
            }
        };
        this.confirmButton.setOnClickListener(clickListener);
        this.cancelButton.setOnClickListener(clickListener);
        this.confirmButton.setTag(this);
        this.cancelButton.setTag(this);
    }

    /**
     * The superclass init is overridden and never runs, so the superclass's own confirmId stays
     * unset; this returns the copy kept by this class.
     */
    @Override
    public int getConfirmID() {
        return this.confirmId;
    }

    // Runs from the superclass constructor, before this class's constructor body.
    @Override
    public void init(Context context, int confirmId, String message) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layout.popup_engine_portal_settings);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.confirmId = confirmId;
        bindViews();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        confirmListener.onClick(cancelButton);
    }

    public boolean useHomeURL() {
        if (this.homeCheckBox != null) {
            return this.homeCheckBox.isChecked();
        }
        return false;
    }
}
