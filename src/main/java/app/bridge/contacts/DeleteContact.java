/*
 * Deletes one contact by id for a JavaScript caller once WRITE_CONTACTS is granted. jsToNative
 * records the responder and id, then deletes at once or requests the permission and lets
 * onRequestPermissionResult resume. The ContactsManager call runs on the manager's thread pool.
 */
package app.bridge.contacts;

import android.Manifest;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.BridgeResponder;
import app.bridge.BridgeResult;
import app.util.ContactsManager;

public class DeleteContact extends app.bridge.BridgeHandler {

    BridgeResponder callback = null;

    String contactId;

    private void deleteContact() {
        final BridgeResponder callback = this.callback;
        // Copied into a final so the queued task keeps this call's id if another call replaces the
        // field before it runs.
        final String contactId = this.contactId;
        getManager().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (contactId != null) {
                        JSONObject result = ContactsManager.getInstance(getActivity().getApplicationContext()).deleteContact(contactId);
                        callback.success(result);
                    } else {
                        callback.error("ids error");
                    }
                } catch (JSONException e) {
                    callback.error("JSONException error");
                }
            }
        });
    }

    @Override
    public boolean jsToNative(String action, JSONObject data, BridgeResponder responder) throws JSONException {
        if (getFunctionName().equals(action)) {
            callback = responder;

            // getString throws JSONException when "contactId" is absent, leaving jsToNative before
            // any answer or permission request.
            contactId = data.getString("contactId");

            if (getManager().hasPermission(Manifest.permission.WRITE_CONTACTS)) {
                deleteContact();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.WRITE_CONTACTS);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry ends with a "permission denied" error; request code 0 is the one
        // jsToNative asks with.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
                return;
            }
        }

        if (requestCode == 0) {
            deleteContact();
        }
    }
}
