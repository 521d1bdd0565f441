/*
 * Creates an SQLite database file inside the app's files directory when the caller names one that
 * does not exist yet, and answers through the bridge responder. jsToNative first stores the
 * responder. It then resolves the name with getDatabasePath and tests for the file with
 * checkDatabase. Only after that does it open the file with create-if-needed. Every answer is a
 * JSON object holding resultCode, delivered to either the error or the success callback.
 */
package kr.co.tormenex.ui.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDatabase extends BridgeHandler {

    /**
     * Set at the start of every jsToNative call; sendError and sendResponse read it, so they must
     * only run after that assignment.
     */
    private BridgeResponder responder;

    /**
     * Canonicalises the name against the files directory and rejects any name that does not land
     * strictly below it. "../x" resolves outside it, and "" resolves to the directory itself; both
     * throw IllegalArgumentException. The returned path is the uncanonicalised base plus "/" plus
     * the name, and a null name becomes the text "null".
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

    /**
     * A rejection from getDatabasePath propagates out of here, so in jsToNative a bad name ends in
     * the catch with resultCode -1.
     */
    private boolean checkDatabase (String database) {
        File file = new File (getDatabasePath(database));
        return file.exists();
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

                // resultCode 1: the database already exists; otherwise it is created (-1: no name given, or it cannot be opened)
                if (database == null) {
                    sendError(-1);
                } else if (checkDatabase(database)) {
                    sendError(1);
                } else {
                    // CREATE_IF_NECESSARY makes the file; because existence was checked just
                    // before, a success reply here always means a freshly created database.
                    SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(getDatabasePath(database), null, SQLiteDatabase.CREATE_IF_NECESSARY);
                    if (sqLiteDatabase == null) {
                        sendError(-1);
                    } else {
                        sendResponse(0);
                    }
                    // The handle is only needed to create the file, so it is closed right after
                    // the reply.
                    sqLiteDatabase.close();
                }

            } catch (Exception e) {
                sendError(-1);
                e.printStackTrace();
            }
            // True marks the action as handled even when an error was sent; any other action
            // returns false and is left untouched here.
            return true;
        }
        return false;
    }
}
