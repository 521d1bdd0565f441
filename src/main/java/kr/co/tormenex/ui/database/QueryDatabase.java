/*
 * Runs an SQL query against an existing database file and returns every row as JSON. jsToNative
 * reads "database" and "statement", checks that the file exists, opens it read-write and runs
 * rawQuery without bind arguments. It walks the cursor from the first row to the last, turning
 * each row into a JSON object keyed by column name, and replies 0 with the array under "result". A
 * missing file replies -1, and any exception replies -2.
 */
package kr.co.tormenex.ui.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.File;
import java.io.IOException;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDatabase extends BridgeHandler {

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

    private void sendError (int code) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("resultCode", code);
        responder.error(obj);
    }

    /**
     * The rows travel under "result" next to resultCode; a query that matches nothing still
     * answers 0 with an empty array.
     */
    private void sendResponse (int code, JSONArray array) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("resultCode", code);
        obj.put("result", array);
        responder.success(obj);
    }

    private boolean checkDatabase (String database) {
        File file = new File (getDatabasePath(database));
        return file.exists();
    }

    @Override
    public boolean jsToNative(String action, JSONObject value, BridgeResponder responder) throws JSONException {
        if (getFunctionName().equals(action)) {
            SQLiteDatabase sqLiteDatabase = null;
            // Both handles are declared outside the try so the catch can close whichever was
            // opened.
            Cursor cursor = null;
            try {
                this.responder = responder;

                String database = null;
                String statement = null;

                if (value.has("database")) {
                    database = value.getString("database");
                }

                if (value.has("statement")) {
                    statement = value.getString("statement");
                }

                // Checked first because OPEN_READWRITE does not create files; a missing database
                // answers -1 with no handle opened.
                if (!checkDatabase(database)) {
                    sendError(-1);
                    return true;
                }

                sqLiteDatabase = SQLiteDatabase.openDatabase(getDatabasePath(database), null, SQLiteDatabase.OPEN_READWRITE);
                if (sqLiteDatabase == null) {
                    sendError(-2);
                }

                // No arguments are bound, so any values have to be written inline in the statement
                // text.
                cursor = sqLiteDatabase.rawQuery(statement, null);
                if (cursor == null) {
                    sendError(-2);
                }

                JSONArray result = new JSONArray();
                // moveToFirst returns false when there are no rows, which skips the loop and
                // leaves result as [].
                if (cursor.moveToFirst())
                {
                    // Read once, because every row of a cursor has the same number of columns.
                    int colCnt = cursor.getColumnCount();
                    do
                    {
                        // One object per row. With a repeated column name, as in SELECT a, a FROM
                        // t, only the last value survives because put replaces the key.
                        JSONObject obj = new JSONObject();
                        for (int i = 0; i < colCnt; i++) {
                            // The type is read per cell because an SQLite column can hold a
                            // different storage class in each row.
                            int fieldType = cursor.getType(i);
                            switch(fieldType)
                            {
                                case Cursor.FIELD_TYPE_NULL:
                                    // JSONObject.NULL keeps the key in the output with a JSON null
                                    // instead of dropping it.
                                    obj.put(cursor.getColumnName(i), JSONObject.NULL);
                                    break;
                                case Cursor.FIELD_TYPE_INTEGER:
                                    // getLong keeps the full 64-bit range of SQLite integers.
                                    obj.put(cursor.getColumnName(i), cursor.getLong(i));
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    obj.put(cursor.getColumnName(i), cursor.getDouble(i));
                                    break;
                                case Cursor.FIELD_TYPE_STRING:
                                    obj.put(cursor.getColumnName(i), cursor.getString(i));
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    // Blobs become Base64 text without line breaks; the bytes {1,
                                    // 2, 3}, for example, become "AQID".
                                    obj.put(cursor.getColumnName(i), Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                                    break;
                            }
                        }
                        result.put(obj);
                    } while (cursor.moveToNext());
                }

                sendResponse(0 , result);

                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (cursor != null) cursor.close();

            } catch (Exception e) {
                // Unlike ExecuteStatement, this error reply carries no message, only resultCode
                // -2.
                sendError(-2);
                e.printStackTrace();
                if (sqLiteDatabase != null) sqLiteDatabase.close();
                if (cursor != null) cursor.close();
            }
            return true;
        }
        return false;
    }
}
