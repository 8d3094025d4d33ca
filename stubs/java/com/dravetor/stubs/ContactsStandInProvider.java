/*
 * Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts),
 * which the host (Robolectric) does not have. It keeps contacts, raw contacts and their data rows
 * for real, in an in-memory SQLite database, and answers the URIs the app uses: contacts,
 * contacts/#, contacts/filter/*, contacts/#/data, phone_lookup/*, raw_contacts, raw_contacts/#, raw_contacts/#/data, data, data/#,
 * data/phones, data/phones/#, and of the legacy android.provider.Contacts (authority contacts) phones/#,
 * whose id is the data row's (AddEditContact deletes a removed number through it). A contact is made
 * with each raw contact; its display name is the structured name's data1. Register it as the host would:
 * Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY + ";" + Contacts.AUTHORITY).
 */
package com.dravetor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandInProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_DATA = 3, RAW = 4, RAW_ID = 5, RAW_DATA = 6,
            DATA = 7, DATA_ID = 8, PHONES = 9, PHONE_ID = 10, CONTACTS_FILTER = 11, PHONE_LOOKUP = 12, LEGACY_PHONE_ID = 13;
    private static final String PHONE_TYPE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String NAME_TYPE = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(a, "raw_contacts", RAW);
        MATCHER.addURI(a, "raw_contacts/#", RAW_ID);
        MATCHER.addURI(a, "raw_contacts/#/data", RAW_DATA);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", PHONE_ID);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(android.provider.Contacts.AUTHORITY, "phones/#", LEGACY_PHONE_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, starred INTEGER DEFAULT 0, send_to_voicemail INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
        db.execSQL("CREATE VIEW v_contacts AS SELECT c._id AS _id, c.display_name AS display_name, c.starred AS starred, c.send_to_voicemail AS send_to_voicemail,"
                + " (SELECT COUNT(*) FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = c._id AND d.mimetype = '" + PHONE_TYPE + "') > 0 AS has_phone_number"
                + " FROM contacts c");
        db.execSQL("CREATE VIEW v_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, r.contact_id AS contact_id, d.mimetype AS mimetype, d.is_primary AS is_primary,"
                + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, c.display_name AS display_name, c.starred AS starred"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id");
        return true;
    }

    /** The selection narrowed by what the URI itself names; its values go in as parameters. */
    private static String where(String selection, String extra) {
        if (selection == null || selection.trim().length() == 0) return extra;
        if (extra == null) return selection;
        return "(" + selection + ") AND " + extra;
    }

    private static String[] args(String[] selectionArgs, String... more) {
        List<String> all = new ArrayList<String>();
        if (selectionArgs != null) for (String s : selectionArgs) all.add(s);
        for (String s : more) all.add(s);
        return all.isEmpty() ? null : all.toArray(new String[0]);
    }

    private static String id(Uri uri, int fromEnd) {
        List<String> seg = uri.getPathSegments();
        return seg.get(seg.size() - 1 - fromEnd);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String extra = null;
        String[] a = selectionArgs;
        switch (MATCHER.match(uri)) {
            case CONTACTS: table = "v_contacts"; break;
            case CONTACT_ID: table = "v_contacts"; extra = "_id = ?"; a = args(selectionArgs, id(uri, 0)); break;
            case CONTACTS_FILTER: table = "v_contacts"; extra = "display_name LIKE ?"; a = args(selectionArgs, "%" + uri.getLastPathSegment() + "%"); break;
            case PHONE_LOOKUP:
                table = "(SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type, data3 AS label, starred FROM v_data WHERE mimetype = '" + PHONE_TYPE + "')";
                extra = "number = ?"; a = args(selectionArgs, uri.getLastPathSegment()); break;
            case CONTACT_DATA: table = "v_data"; extra = "contact_id = ?"; a = args(selectionArgs, id(uri, 1)); break;
            case RAW: table = "raw_contacts"; break;
            case RAW_ID: table = "raw_contacts"; extra = "_id = ?"; a = args(selectionArgs, id(uri, 0)); break;
            case RAW_DATA: table = "v_data"; extra = "raw_contact_id = ?"; a = args(selectionArgs, id(uri, 1)); break;
            case DATA: table = "v_data"; break;
            case DATA_ID: table = "v_data"; extra = "_id = ?"; a = args(selectionArgs, id(uri, 0)); break;
            case PHONES: table = "v_data"; extra = "mimetype = ?"; a = args(selectionArgs, PHONE_TYPE); break;
            case PHONE_ID: table = "v_data"; extra = "mimetype = ? AND _id = ?"; a = args(selectionArgs, PHONE_TYPE, id(uri, 0)); break;
            default: return null;
        }
        Cursor c = db.query(table, projection, where(selection, extra), a, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        switch (MATCHER.match(uri)) {
            case RAW: {
                ContentValues contact = new ContentValues();
                contact.putNull("display_name");
                long contactId = db.insert("contacts", null, contact);
                v.put("contact_id", contactId);
                long rawId = db.insert("raw_contacts", null, v);
                notifyChange();
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId);
            }
            case RAW_DATA:
                v.put("raw_contact_id", Long.parseLong(id(uri, 1)));
                // fall through
            case DATA: {
                long dataId = db.insert("data", null, v);
                if (NAME_TYPE.equals(v.getAsString("mimetype"))) {
                    db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                            new Object[]{v.getAsString("data1"), v.getAsLong("raw_contact_id")});
                }
                notifyChange();
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
            }
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                n = db.update("contacts", values, selection, selectionArgs);
                break;
            case CONTACT_ID:
                n = db.update("contacts", values, where(selection, "_id = ?"), args(selectionArgs, id(uri, 0)));
                break;
            case DATA:
                n = db.update("data", values, "_id IN (SELECT _id FROM v_data" + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
                break;
            case DATA_ID:
            case PHONE_ID:
                n = db.update("data", values, where(selection, "_id = ?"), args(selectionArgs, id(uri, 0)));
                break;
            default:
                return 0;
        }
        if (values.containsKey("data1")) {
            db.execSQL("UPDATE contacts SET display_name = (SELECT d.data1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = contacts._id AND d.mimetype = ?)"
                    + " WHERE _id IN (SELECT r.contact_id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE d.mimetype = ?)", new Object[]{NAME_TYPE, NAME_TYPE});
        }
        notifyChange();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACT_ID: {
                String w = MATCHER.match(uri) == CONTACT_ID ? where(selection, "_id = ?") : selection;
                String[] a = MATCHER.match(uri) == CONTACT_ID ? args(selectionArgs, id(uri, 0)) : selectionArgs;
                String ids = "SELECT _id FROM v_contacts" + (w == null ? "" : " WHERE " + w);
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN (" + ids + "))", a == null ? new Object[0] : a);
                db.execSQL("DELETE FROM raw_contacts WHERE contact_id IN (" + ids + ")", a == null ? new Object[0] : a);
                n = db.delete("contacts", "_id IN (" + ids + ")", a);
                break;
            }
            case RAW: {
                String raws = "SELECT _id FROM raw_contacts" + (selection == null ? "" : " WHERE " + selection);
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + raws + ")", selectionArgs == null ? new Object[0] : selectionArgs);
                n = db.delete("raw_contacts", selection, selectionArgs);
                db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
                break;
            }
            case RAW_ID: {
                String raw = id(uri, 0);
                db.delete("data", "raw_contact_id = ?", new String[]{raw});
                n = db.delete("raw_contacts", "_id = ?", new String[]{raw});
                db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
                break;
            }
            case DATA:
                n = db.delete("data", "_id IN (SELECT _id FROM v_data" + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
                break;
            case DATA_ID:
            case PHONE_ID:
            case LEGACY_PHONE_ID:
                n = db.delete("data", where(selection, "_id = ?"), args(selectionArgs, id(uri, 0)));
                break;
            default:
                return 0;
        }
        notifyChange();
        return n;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS: return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT_ID: return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case RAW: return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_ID: return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case PHONES: return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
            case DATA: case RAW_DATA: case CONTACT_DATA: return ContactsContract.Data.CONTENT_TYPE;
            default: return null;
        }
    }
}
