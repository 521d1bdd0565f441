/*
 * Runs a list of SQL statements against an existing database file as one transaction and reports
 * through the bridge responder. jsToNative reads "database" and the "statements" array and
 * confirms the file exists via checkDatabase. It then opens the file read-write without creating
 * it and executes each statement between beginTransaction and endTransaction. A missing database
 * replies -1; any exception replies -2 with the exception message.
 */
package kr.co.tormenex.ui.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecuteBatch extends BridgeHandler {

    private BridgeResponder responder;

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

    /**
     * This variant carries the failure text under "result", so the caller sees which SQL error
     * stopped the batch.
     */
    private void sendError(int code, String result) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("resultCode", code);
        obj.put("result", result);
        responder.error(obj);
    }

    private void sendResponse(int code) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("resultCode", code);
        responder.success(obj);
    }

    private boolean checkDatabase (String database) {
        File file = new File (getDatabasePath(database));
        return file.exists();
    }

    @Override
    public boolean jsToNative(String action, JSONObject value, BridgeResponder responder) throws JSONException {
        if (getFunctionName().equals(action)) {
            // Declared outside the try so the catch can still end the transaction and close the
            // handle.
            SQLiteDatabase sqLiteDatabase = null;
            try {
                this.responder = responder;

                String database = null;
                String[] statements = null;

                if (value.has("database")) {
                    database = value.getString("database");
                }

                if (value.has("statements")) {
                    JSONArray array = value.getJSONArray("statements");
                    // The JSON order is kept, and the statements run in that order. In ["CREATE
                    // TABLE t(a)", "INSERT INTO t VALUES(1)"] the insert only works because the
                    // create runs first.
                    statements = new String[array.length()];
                    for (int i=0 ; i<array.length() ; i++) {
                        statements[i] = array.getString(i);
                    }
                }

                // Checked before opening because OPEN_READWRITE never creates a file; a missing
                // database gets -1 and no handle is opened.
                if (!checkDatabase(database)) {
                    sendError(-1);
                    return true;
                }

                sqLiteDatabase = SQLiteDatabase.openDatabase(getDatabasePath(database), null, SQLiteDatabase.OPEN_READWRITE);
                if (sqLiteDatabase == null) {
                    sendError(-2);
                }

                // All statements share one transaction, so if the third of five throws, none of
                // the five survives.
                sqLiteDatabase.beginTransaction();
                for (String statement : statements) {
                    sqLiteDatabase.execSQL(statement);
                }
                // Without this mark, endTransaction would roll everything back instead of
                // committing.
                sqLiteDatabase.setTransactionSuccessful();
                // commits the transaction
                sqLiteDatabase.endTransaction();

                sendResponse(0);
                // Reached only after the transaction has ended, so closing here never leaves an
                // open transaction behind.
                if (sqLiteDatabase != null) sqLiteDatabase.close();

            } catch (Exception e) {
                sendError(-2, e.getMessage());
                e.printStackTrace();
                // a failed statement rolls the batch back; left open, its lock would refuse every later call
                if (sqLiteDatabase != null) {
                    if (sqLiteDatabase.inTransaction()) sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                }
            }
            return true;
        }
        return false;
    }
}
