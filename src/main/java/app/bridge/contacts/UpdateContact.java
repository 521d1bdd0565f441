/*
 * Rewrites an existing contact's names, phone numbers, emails and image from a JavaScript payload,
 * gated on WRITE_CONTACTS. jsToNative stores the responder and payload. The update runs on the
 * manager's thread pool, either at once or after onRequestPermissionResult finds every permission
 * granted. The object ContactsManager returns is passed back as the success value.
 */
package app.bridge.contacts;

import android.Manifest;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.BridgeResponder;
import app.bridge.BridgeResult;
import app.util.ContactsManager;

public class UpdateContact extends app.bridge.BridgeHandler {

    BridgeResponder callback = null;

    JSONObject contactData;

    private void updateContact() {
        final BridgeResponder callback = this.callback;
        // Snapshot taken before queueing, so a later call replacing contactData cannot change
        // which payload this task applies.
        final JSONObject contactData = this.contactData;
        getManager().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (contactData != null) {
                        // Unlike the add handler, every field is read with getString, so the
                        // payload must carry all nine keys. One missing key throws, and the caller
                        // gets "JSONException error" before updateContact is reached.
                        String contactId = contactData.getString("contactId");

                        String firstName = contactData.getString("firstName");
                        String lastName = contactData.getString("lastName");

                        String mobileNumber = contactData.getString("mobileNumber");
                        String workNumber = contactData.getString("workNumber");
                        String homeNumber = contactData.getString("homeNumber");

                        String homeEmail = contactData.getString("homeEmail");
                        String workEmail = contactData.getString("workEmail");

                        String image = contactData.getString("image");

                        JSONObject contact = ContactsManager.getInstance(
                                getActivity().getApplicationContext()).updateContact(contactId, firstName, lastName, mobileNumber, workNumber, homeNumber, homeEmail, workEmail, image);
                        callback.success(contact);

                    } else {
                        callback.error("param error");
                    }
                } catch (JSONException e) {
                    callback.error("JSONException error");
                }
            }
        });
    }

    @Override
    public boolean jsToNative(String action, JSONObject data, BridgeResponder responder) {
        if (getFunctionName().equals(action)) {
            callback = responder;
            contactData = data;

            if (getManager().hasPermission(Manifest.permission.WRITE_CONTACTS)) {
                updateContact();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.WRITE_CONTACTS);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry answers "permission denied" and skips the update; resuming happens only
        // for request code 0, the code jsToNative requests with.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
                return;
            }
        }

        if (requestCode == 0) {
            updateContact();
        }
    }
}
