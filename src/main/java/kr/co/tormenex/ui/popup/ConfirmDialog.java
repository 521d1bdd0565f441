/*
 * Shows a modal confirm popup from a fixed layout with a title, a message, and OK and Cancel
 * buttons, tagged with a caller-chosen id. Each constructor calls init, which builds the window
 * and then binds the views, so the fluent setters work only after construction. Both buttons share
 * one click handler that forwards to the optional listener first and then dismisses.
 */
package kr.co.tormenex.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kr.co.tormenex.ui.Ids;
import kr.co.tormenex.ui.Layout;

public class ConfirmDialog extends Dialog {
    private TextView cancelButton;
    private int confirmId;
    /**
     * Set before init by the four-argument constructor; the other constructors leave it null, and
     * the buttons then just dismiss.
     */
    private View.OnClickListener confirmListener = null;
    private View divider;
    private TextView messageView;
    private String message;
    private TextView okButton;
    private TextView titleView;

    public ConfirmDialog(Context context, int confirmId) {
        super(context);
        init(context, confirmId, null);
    }

    public ConfirmDialog(Context context, int confirmId, String message) {
        super(context);
        init(context, confirmId, message);
    }

    public ConfirmDialog(Context context, int confirmId, String message, View.OnClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
        init(context, confirmId, message);
    }

    private void bindViews() {
        this.okButton = findViewById(Ids.confirm_ok);
        this.cancelButton = findViewById(Ids.confirm_cancel);
        this.divider = findViewById(Ids.confirm_line);
        this.messageView = findViewById(Ids.message);
        this.titleView = findViewById(Ids.title);
        // The listener gets the clicked button, and each button's tag is this dialog, so one
        // handler can tell OK from Cancel by view id and reach the dialog and its confirm id
        // through getTag.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConfirmDialog.this.confirmListener != null) {
                    ConfirmDialog.this.confirmListener.onClick(view);
                }
                ConfirmDialog.this.dismiss();
            }
        };
        this.okButton.setOnClickListener(clickListener);
        this.cancelButton.setOnClickListener(clickListener);
        this.okButton.setTag(this);
        this.cancelButton.setTag(this);
        this.messageView.setText(this.message);
    }

    public int getConfirmID() {
        return this.confirmId;
    }

    public void init(Context context, int confirmId, String message) {
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layout.popup_confirm);
        // Fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do not close it, so the user closes it through a button or, unless
        // disabled, the back key.
        setCanceledOnTouchOutside(false);
        this.message = message;
        this.confirmId = confirmId;
        bindViews();
    }

    public ConfirmDialog setButtonText(String commit, String cancel) {
        if (commit != null) {
            this.okButton.setText(commit);
        }
        if (cancel != null) {
            this.cancelButton.setText(cancel);
        }
        return this;
    }

    /**
     * Hiding Cancel hides its divider too and also turns off back-key dismissal, leaving OK as the
     * user's way to close it; the cancelable flag stays off even if visibility is later restored.
     */
    public ConfirmDialog setCancelButtonVisibility(int visibility) {
        this.cancelButton.setVisibility(visibility);
        this.divider.setVisibility(visibility);
        setCancelable(false);
        return this;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        this.messageView.setText(message);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.titleView.setText(title);
        return this;
    }
}
