/*
 * Looks up full details for a list of contact ids and returns them to JavaScript as one array,
 * gated on READ_CONTACTS. jsToNative records the responder and the "contactIds" array. It runs the
 * lookup now, or after onRequestPermissionResult sees every permission granted. Ids are looked up
 * one at a time on the manager's thread pool.
 */
package app.bridge.contacts;

import android.Manifest;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.BridgeResponder;
import app.bridge.BridgeResult;
import app.util.ContactsManager;

public class DisplayDetailContacts extends app.bridge.BridgeHandler {

    BridgeResponder callback = null;

    JSONArray contactIds;

    private void displayDetailContacts() {
        final BridgeResponder callback = this.callback;
        final JSONArray contactIds = this.contactIds;
        getManager().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ids for which displayDetailContacts returns null are dropped, so the answer
                    // can be shorter than the input: ids ["3","7"] with no match for "7" yield a
                    // one-element array.
                    if (contactIds != null) {
                        JSONArray contacts = new JSONArray();
                        int count = contactIds.length();
                        for (int i = 0; i < count; i++) {
                            // A JSONException from any element abandons the whole batch with
                            // "JSONException error" rather than returning the contacts found so
                            // far.
                            String id = contactIds.getString(i);
                            JSONObject contact = ContactsManager.getInstance(
                                    getActivity().getApplicationContext()).displayDetailContacts(id);
                            if( contact != null ) {
                                contacts.put(contact);
                            }
                        }
                        callback.success(contacts);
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

            // getJSONArray throws when the key is missing or not an array, so such calls fail
            // before the permission check.
            contactIds = data.getJSONArray("contactIds");

            if (getManager().hasPermission(Manifest.permission.READ_CONTACTS)) {
                displayDetailContacts();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.READ_CONTACTS);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
                return;
            }
        }

        if (requestCode == 0) {
            displayDetailContacts();
        }
    }

}
