/*
 * Reads and writes the device address book through the contacts content provider and reports each
 * outcome as a JSON object. getInstance must run first, because it stores the Context that every
 * other method uses to get its ContentResolver. createContact and updateContact each build a list
 * of ContentProviderOperations, one per name, phone, email and photo row, and apply them in a
 * single applyBatch call. deleteContact removes raw contacts by contact id. displayContacts lists
 * an id and display name per contact, displayDetailContacts reads one contact's data rows by type,
 * and searchContactsWithName filters the displayContacts list and returns it as a JSON string.
 */
package app.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one shared instance and a static Context set by the first getInstance call. deleteContact,
 * displayDetailContacts and updateContact also record the id they receive in contactId.
 */
public class ContactsManager {

    /**
     * 이 매니저는 연락처 접근에 사용되는 클래스이다. 연락처 조회, 상세 조회, 등록, 삭제, 수정 가능
     */

    private static ContactsManager instance;
    /**
     * Each of the three methods that use this field overwrites it before building its queries, so
     * its value always belongs to the latest such call.
     */
    private String contactId;
    /**
     * This field is static, so every ContactsManager shares it, including instances made with the
     * public constructor. It stays null until getInstance runs, and every method dereferences it.
     */
    private static Context context;

    public ContactsManager() {

    }

    /**
     * Only the first call stores ctx. Later calls return the same instance and ignore their
     * argument, so the Context passed first is used for all later queries.
     */
    public static ContactsManager getInstance(Context ctx) {
        if (instance == null) {
            context = ctx;
            instance = new ContactsManager();
        }
        return instance;
    }

    /**
     * firstName is written to FAMILY_NAME and lastName to GIVEN_NAME, the same mapping
     * displayDetailContacts uses to read them back. Every row is inserted whatever its value, so a
     * null or empty number, email or photo still produces a data row. Returns resultCode "0" on
     * success, or "1" with the exception message under error.
     */
    public JSONObject createContact(String firstName, String lastName, String mobileNumber, String workNumber , String homeNumber, String homeEmail, String workEmail,String photo) throws JSONException {
        JSONObject resultObj = new JSONObject();
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Operation 0 creates the raw contact with no account. Every later insert calls
        // withValueBackReference(RAW_CONTACT_ID, 0) to take the id this insert produces, so this
        // insert must stay first in the list.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        // first and last names, in the contact's one structured-name row
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, firstName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, lastName).build());

        // Mobile Number
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        // Work Number
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, workNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                .build());
        // Home Number
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, homeNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                .build());
        // Home Email
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, homeEmail)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                .build());

        // Work Email
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, workEmail)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());
        // Photo
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo) // Photo Parameter 추가
                .build());
        // Any exception from applyBatch is caught here, so callers learn of a failure only through
        // resultCode and error.
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            resultObj.put("resultCode", "0");
        } catch (Exception e) {
            e.printStackTrace();
            resultObj.put("error", e.getMessage());
            resultObj.put("resultCode", "1");
        }
        return resultObj;
    }

    /**
     * Deletes every raw contact whose CONTACT_ID equals contactUid. An
     * OperationApplicationException yields resultCode "1" and its message. A RemoteException only
     * prints its trace, so the returned object then has no keys.
     */
    public JSONObject deleteContact(String contactUid) throws JSONException {
        contactId = contactUid;
        JSONObject resultObj = new JSONObject();
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{contactId})
                .build());
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            resultObj.put("resultCode", "0");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            resultObj.put("error", e.getMessage());
            resultObj.put("resultCode", "1");
        }
        return resultObj;
    }

    /**
     * Walks every row of Contacts.CONTENT_URI and collects id and display-name pairs.
     */
    public JSONObject displayContacts() throws JSONException {
        Cursor cur = null;
        long startTime = System.currentTimeMillis();

        JSONObject result;
        String id = "";
        String fullname = "";
        JSONArray contactsJsonArray = new JSONArray();

        int contactCount = 0;
        ContentResolver cr = context.getContentResolver();
        cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // With no rows the loop is skipped, and an empty result array is still returned with
        // resultCode 0.
        if (cur.getCount() > 0) {
            contactCount = 0;
            while (cur.moveToNext()) {
                JSONObject contactObj = new JSONObject();
                // contactCount counts every row, including rows skipped below, so the logged count
                // can exceed the array length.
                contactCount++;
                int columnID = cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                int columnDisplayName = cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);

                id = cur.getString(columnID);
                fullname = cur.getString(columnDisplayName);

                // A row with a null id or a null display name is left out of the result.
                if (id != null && fullname != null) {
                    contactObj.put("id", id);
                    contactObj.put("fullname", fullname);
                    contactsJsonArray.put(contactObj);
                }


            }
        }
        cur.close();
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds divided by 1000F give seconds; for example, 1500 ms is logged as
        // 1.5sec.
        Logger.error("test", "Time diff:" + ((endTime - startTime) / 1000F) + "sec");

        Logger.debug("KEMP ContactsManager", "Contact Count : " + contactCount);

        result = new JSONObject();
        // resultCode here is the integer 0, not the string "0" that the create, delete and update
        // methods put.
        result.put("resultCode", 0);
        result.put("result", contactsJsonArray);

        return result;
    }

    /**
     * Builds a flat JSON record for one contact from its structured-name, phone, email and photo
     * rows. Each field starts as null and becomes an empty string at the end if nothing fills it,
     * so callers get all ten keys. When several phone or email rows map to one field, the last
     * non-empty one the cursor returns wins.
     */
    public JSONObject displayDetailContacts(String uid) throws JSONException {
        JSONObject resultObj = new JSONObject();
        String fullname = null;
        String workNumber = null;
        String homeNumber = null;
        String mobileNumber = null;
        String firstName = null;
        String lastName = null;
        String homeEmail = null;
        String workEmail = null;
        Bitmap image = null;


        ContentResolver contentResolver = context.getContentResolver();
        // This query only acts as a gate: when the device has no contacts at all, every
        // per-contact query is skipped and only id comes back filled.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // contactId feeds the phone, email and photo lookups below. The name lookup passes uid
        // directly, which holds the same value.
        contactId = uid;
        // get contacts : displayName
        if (cursor.getCount() > 0) {

            // displayName
            Cursor displayCursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[] {uid, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                    null);
            // Every structured-name row of the contact is read, and each one overwrites all three
            // name values, so the last row decides them even when its values are empty.
            while(displayCursor.moveToNext()) {
                int autoDisplayName = displayCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME_PRIMARY);
                int autoFirstName = displayCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                int autoGivenName = displayCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

                String givenName = displayCursor.getString(autoGivenName);
                firstName = displayCursor.getString(autoFirstName);
                fullname = displayCursor.getString(autoDisplayName);

                //이름 값이 둘 다 없다면 displayName 을 lastName 에 넣어준다.
                if (((givenName != null && !givenName.equals("")) || (firstName != null && !firstName.equals("")))) {
                    // For example, a contact with given name "Min" gets lastName "Min". A contact
                    // with family name "Kim" and no given name gets a null lastName, which is
                    // reported as "". A contact with neither falls to the else branch and takes
                    // its display name.
                    lastName = givenName;
                } else {
                    lastName = fullname;
                }
            }
            displayCursor.close();

            // image
            Bitmap icon = null;
            Resources res = context.getResources();
            icon = BitmapFactory.decodeResource(res, android.R.drawable.ic_menu_myplaces);

            // mobile Number
            Cursor phoneCursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[] {contactId,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    null);

            // Column indexes are looked up once before the loop, since they are the same for every
            // row of one cursor.
            int autoNumber = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int autoPhoneType = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);


            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(autoNumber);
                int phoneType = phoneCursor.getInt(autoPhoneType);

                // TYPE_WORK and TYPE_WORK_MOBILE both feed workNumber. Any other phone type, such
                // as fax or pager, is ignored. A null or empty number never overwrites a value
                // found earlier.
                switch (phoneType) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        if (phoneNumber != null && phoneNumber.length()>0)
                            homeNumber = phoneNumber;
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        if (phoneNumber != null && phoneNumber.length()>0)
                            mobileNumber = phoneNumber;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                        if (phoneNumber != null && phoneNumber.length()>0)
                            workNumber = phoneNumber;
                        break;
                }

            }
            Uri imgPath = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
            // The stream is null when the contact has no photo. In that case image stays null and
            // the key is reported as an empty string.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),imgPath);
            if(inputStream != null){
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                // decodeStream returns null for bytes it cannot decode, and that result is also
                // reported as an empty string.
                image = BitmapFactory.decodeStream(bis);
                try { bis.close(); } catch (IOException e) { e.printStackTrace(); }
            }else{
                image = null;
            }
            phoneCursor.close();

            // Work, Home Email
            Cursor emailCursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[] { contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE },
                    null);
            int autoEmail = emailCursor.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.Email.DATA);
            int autoEmailType = emailCursor.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.Email.TYPE);
            String email = null;
            while(emailCursor.moveToNext()){
                email = emailCursor.getString(autoEmail);
                int emailType = emailCursor.getInt(autoEmailType);
                switch (emailType) {
                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                        if(email != null && email.length()>0){
                            homeEmail = email;
                        }
                        break;

                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                        if(email != null && email.length()>0) {
                            workEmail = email;
                        }
                        break;
                    // TYPE_OTHER also fills workEmail. When a contact has both a work and an other
                    // address, whichever row comes later decides the value.
                    case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                        if(email != null && email.length()>0) {
                            workEmail = email;
                        }
                        break;

                }
            }
            emailCursor.close();
        }
        cursor.close();

        try {
            if (contactId != null)
                resultObj.put("id", contactId);
            else
                resultObj.put("id", "");

            if (fullname != null)
                resultObj.put("fullname", fullname);
            else
                resultObj.put("fullname", "");

            if (firstName != null)
                resultObj.put("firstName", firstName);
            else
                resultObj.put("firstName", "");

            if (lastName != null)
                resultObj.put("lastName", lastName);
            else
                resultObj.put("lastName", "");

            if (workNumber != null)
                resultObj.put("workNumber", workNumber);
            else
                resultObj.put("workNumber", "");

            if (mobileNumber != null)
                resultObj.put("mobileNumber", mobileNumber);
            else
                resultObj.put("mobileNumber", "");

            if (homeNumber != null)
                resultObj.put("homeNumber", homeNumber);
            else
                resultObj.put("homeNumber", "");

            if (homeEmail != null)
                resultObj.put("homeEmail", homeEmail);
            else
                resultObj.put("homeEmail", "");

            if (workEmail != null)
                resultObj.put("workEmail", workEmail);
            else
                resultObj.put("workEmail", "");

            // When present, the Bitmap object itself is put under image, not encoded bytes. How it
            // appears in toString output depends on Bitmap's own toString.
            if (image != null)
                resultObj.put("image", image);
            else
                resultObj.put("image", "");
            Logger.debug("KEMP ContactsManager", "resultObj : " + resultObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            resultObj.put("error", e.getMessage());
        }

        return  resultObj;
    }

    /**
     * Rewrites a contact's existing name, phone, email and photo rows in one batch. Each operation
     * is an update selected by contact id, MIME type and, for phones and emails, the type. A row
     * that does not exist matches nothing, so this method never adds a missing number or email.
     * Values are written as given, so a null argument writes null into that column. Returns
     * resultCode "0", or "1" with error, as createContact does.
     */
    public JSONObject updateContact(String contactUid, String firstName, String lastName, String  mobileNumber, String workNumber, String homeNumber, String homeEmail, String workEmail, String photo) throws JSONException {
        JSONObject resultObj = new JSONObject();
        contactId = contactUid;
        ContentResolver contentResolver = context.getContentResolver();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Both name updates hit the contact's structured-name row, the one createContact inserts.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID+ "=? AND " + ContactsContract.Data.MIMETYPE +"=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, firstName)
                .build());

        // A separate update sets GIVEN_NAME on the same row. Each of the two operations writes
        // only its own column, so neither clears the value the other sets.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID+ "=? AND " + ContactsContract.Data.MIMETYPE +"=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, lastName)
                .build());

        // Matches every TYPE_MOBILE row of the contact, so if it has several mobile numbers, all
        // of them receive mobileNumber.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND "
                                + ContactsContract.Data.MIMETYPE + "=? AND "
                                + ContactsContract.CommonDataKinds.Phone.TYPE +"=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)})
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber)
                .build());

        // Selects only TYPE_WORK_MOBILE rows, the type createContact writes. A TYPE_WORK number,
        // which displayDetailContacts also reports as workNumber, is left unchanged.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND "
                                + ContactsContract.Data.MIMETYPE + "=? AND "
                                + ContactsContract.CommonDataKinds.Phone.TYPE +"=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)})
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, workNumber)
                .build());

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND "
                                + ContactsContract.Data.MIMETYPE + "=? AND "
                                + ContactsContract.CommonDataKinds.Phone.TYPE +"=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)})
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, homeNumber)
                .build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND "
                                + ContactsContract.Data.MIMETYPE + "=? AND "
                                + ContactsContract.CommonDataKinds.Email.TYPE +"=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_HOME)})
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, homeEmail)
                .build());
        // Selects only TYPE_WORK emails. A TYPE_OTHER address that displayDetailContacts reports
        // as workEmail is not changed here.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND "
                                + ContactsContract.Data.MIMETYPE + "=? AND "
                                + ContactsContract.CommonDataKinds.Email.TYPE +"=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK)})
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, workEmail)
                .build());
        // The photo row is matched without a type, so every photo row of the contact receives the
        // new value.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND "
                                + ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE})
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
                .build());

        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            resultObj.put("resultCode", "0");
        } catch (Exception e) {
            e.printStackTrace();
            resultObj.put("error", e.getMessage());
            resultObj.put("resultCode", "1");
        }
        return resultObj;
    }
    /** 연락처 리스트 검색 */
    public String searchContactsWithName(String searchText) throws JSONException {
        // Runs the full displayContacts scan on every call, then filters its array. searchText
        // must be non-null and is trimmed first, so a blank search matches every contact. The
        // result is returned as a JSON string, not a JSONObject.
        JSONArray contactsJA = displayContacts().getJSONArray("result");
        JSONArray filterJA = new JSONArray();
        String sTxt = searchText.trim();
        for (int i = 0; i < contactsJA.length(); i++) {
            JSONObject tempData = (JSONObject) contactsJA.get(i);
            String fullName = (String) tempData.get("fullname");
            // Both sides are upper-cased, so "kim" matches a display name of "KIM Min".
            if (fullName.toUpperCase().contains(sTxt.toUpperCase())) {

                // The replacements run in this order on the returned name. "Kim, O'Neil" becomes
                // "Kim&comma; O\\'Neil", two backslashes then the quote, and a double quote
                // likewise becomes \\". toString later adds JSON escaping on top of this.
                if (fullName.contains(",")) {
                    Logger.debug("KEMP ContactsManager", "before fullname : " + fullName);

                    // replaceAll treats its first argument as a regex, but a comma has no special
                    // meaning in a regex, so every comma is replaced literally.
                    fullName = fullName.replaceAll(",", "&comma;");

                    Logger.debug("KEMP ContactsManager", "after fullname : " + fullName);
                }
                if (fullName.contains("\'")) {
                    Logger.debug("KEMP ContactsManager", "before fullname : " + fullName);

                    fullName = fullName.replace("\'", "\\\\'");

                    Logger.debug("KEMP ContactsManager", "after fullname : " + fullName);
                }

                if (fullName.contains("\"")) {
                    Logger.debug("KEMP ContactsManager", "before fullname : " + fullName);

                    fullName = fullName.replace("\"", "\\\\\"");

                    Logger.debug("KEMP ContactsManager", "after fullname : " + fullName);
                }

                JSONObject result = new JSONObject();
                result.put("id", tempData.get("id"));
                result.put("fullname", fullName);

                filterJA.put(result);
            }
        }
        JSONObject result = new JSONObject();
        result.put("resultCode", 0);
        result.put("result", filterJA);

        return result.toString();
    }// searchContactsWithName
}
