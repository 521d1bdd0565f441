// Stands in for the device's contacts provider (authority com.android.contacts), registered by the host.
package kemp.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Raw contacts, their data rows and the aggregated contacts on an in-memory SQLite database, with
 * the URIs and columns app.util.ContactsManager uses. Each raw contact is its own aggregated
 * contact; its display name is the given and family name of its structured-name rows. applyBatch
 * with back references is the base class's.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT_PHOTO = 2;
    private static final int RAW_CONTACTS = 3;
    private static final int DATA = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT)");
        // data columns are TEXT, so a type stored as a number matches the text the callers select with
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT" + columns + ")");
        // data2 is the given name and data3 the family name of a structured-name row
        db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id,"
                + " NULLIF(TRIM(IFNULL(MAX(d.data2), '') || ' ' || IFNULL(MAX(d.data3), '')), '') AS display_name"
                + " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id"
                + " AND d.mimetype = 'vnd.android.cursor.item/name' GROUP BY r.contact_id");
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id, c.display_name FROM data d"
                + " JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts c ON c._id = r.contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_PHOTO:
                // a photo is a picture's bytes in data15 of a photo row; without one the cursor is empty
                return db.query("view_data", projection, "contact_id = ? AND mimetype = ? AND typeof(data15) = 'blob'",
                        new String[]{uri.getPathSegments().get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE},
                        null, null, sortOrder);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                long id = db.insert("raw_contacts", null, values);
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.RawContacts.CONTACT_ID, id);
                db.update("raw_contacts", contact, "_id = ?", new String[]{String.valueOf(id)});
                return ContentUris.withAppendedId(uri, id);
            case DATA:
                return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only data rows can be updated here; the real contacts provider also updates raw contacts
        // and contacts.
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // the selection may name the contact, so it picks the rows from the data view
        return db.update("data", values, "_id IN (SELECT _id FROM view_data WHERE " + selection + ")", selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != RAW_CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Rows go at once here; the real provider only marks raw contacts as deleted unless the
        // caller is a sync adapter.
        int count = db.delete("raw_contacts", selection, selectionArgs);
        db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the real provider returns the MIME type of the rows each URI names.
        return null;
    }
}
