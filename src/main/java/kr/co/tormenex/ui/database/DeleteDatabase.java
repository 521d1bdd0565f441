/*
 * Deletes a named database file from the app's files directory at the bridge's request. It replies
 * with resultCode 0 when the file is removed and -2 for any failure. The name first passes the
 * same containment check the other database handlers use, and only then is File.delete tried.
 */
package kr.co.tormenex.ui.database;

import java.io.File;
import java.io.IOException;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDatabase extends BridgeHandler {

    private BridgeResponder responder;

    /**
     * Throws IllegalArgumentException for names that resolve outside the files directory or onto
     * it, such as "../x" or "", and the catch below turns that into -2. A missing "database" key
     * arrives here as null, which becomes a file literally named "null".
     */
    private String getDatabasePath (String database) {
        File base = getActivity().getApplicationContext().getFilesDir();
        try {
            String basePath = base.getCanonicalPath();
            String path = new File(base, String.valueOf(database)).getCanonicalPath();
            if (!path.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Invalid database name: " + database);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid database name: " + database, e);
        }
        return base + "/" + database;
    }

    private void sendError(int code) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("resultCode", code);
        responder.error(obj);
    }

    private void sendResponse(int code) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("resultCode", code);
        responder.success(obj);
    }


    @Override
    public boolean jsToNative(String action, JSONObject value, BridgeResponder responder) throws JSONException {
        if (getFunctionName().equals(action)) {
            try {
                this.responder = responder;

                String database = null;

                if (value.has("database")) {
                    database = value.getString("database");
                }

                File file = new File (getDatabasePath(database));
                // exists() short-circuits, so delete is only attempted on a present file; an
                // absent file and a failed delete both answer -2.
                if (file.exists() && file.delete()) {
                    sendResponse(0);
                } else {
                    sendError(-2);
                }

            } catch (Exception e) {
                // Path rejections and JSON errors share the same -2 code as a failed delete, so
                // callers cannot tell them apart.
                sendError(-2);
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
