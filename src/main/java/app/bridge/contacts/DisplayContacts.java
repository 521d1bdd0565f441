/*
 * Returns the device's contact list to JavaScript, gated on READ_CONTACTS. jsToNative stores the
 * responder, then either queues ContactsManager.displayContacts on the manager's thread pool or
 * requests the permission. onRequestPermissionResult resumes through the same stored responder.
 */
package app.bridge.contacts;

import android.Manifest;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.BridgeResponder;
import app.bridge.BridgeResult;
import app.util.ContactsManager;

public class DisplayContacts extends app.bridge.BridgeHandler {

    BridgeResponder callback = null;

    private void displayContacts() {
        // Captured locally so the task answers the responder of the call that queued it, not one
        // stored by a later call.
        final BridgeResponder callback = this.callback;
        getManager().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = ContactsManager.getInstance(getActivity().getApplicationContext()).displayContacts();
                    callback.success(result);
                } catch (JSONException e) {
                    callback.error("JSONException error");
                }
            }
        });
    }

    @Override
    public boolean jsToNative(String action, JSONObject data, BridgeResponder responder) {
        // The payload is ignored; only the action name matters here.
        if (getFunctionName().equals(action)) {
            callback = responder;

            if (getManager().hasPermission(Manifest.permission.READ_CONTACTS)) {
                displayContacts();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.READ_CONTACTS);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // One denial among the results sends the error and stops; otherwise request code 0
        // triggers the listing.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
                return;
            }
        }

        if (requestCode == 0) {
            displayContacts();
        }
    }
}
