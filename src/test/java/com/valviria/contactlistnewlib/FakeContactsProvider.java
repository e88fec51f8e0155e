/*
 * Stands in for the device's contacts provider in Robolectric tests, backed by an in-memory SQLite
 * database whose contacts, raw_contacts and data tables use the provider's column names. Tests
 * call install, seed rows with addContact or through the resolver's insert, and check stored rows
 * with rows. The code under test reads through query, which turns the URI's path segments into a
 * table and extra WHERE terms. Inserting a raw contact creates its own contact row, and later data
 * inserts copy contact_id from the raw contact they name. getType, delete and update change
 * nothing and report null or zero.
 */
package com.valviria.contactlistnewlib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Test double of the device's contacts provider: contacts, raw contacts and data rows in an in-memory
 * SQLite database, queried by the provider's column names.
 */
public class FakeContactsProvider extends ContentProvider {

    /**
     * Null until onCreate runs, so every other method needs the provider set up first, which
     * install does.
     */
    private SQLiteDatabase db;

    public static FakeContactsProvider install() {
        // Robolectric creates the provider, runs onCreate and registers it under
        // ContactsContract.AUTHORITY, so resolver calls to contacts URIs in the test reach this
        // instance.
        return Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each installed provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, photo_uri TEXT,"
                + " photo_thumb_uri TEXT, sort_key TEXT, in_visible_group INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " display_name_alt TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " raw_contact_id INTEGER, mimetype TEXT, is_super_primary INTEGER, account_type TEXT");
        // Adds data1 to data14 as TEXT and data15 as BLOB, the column the contacts provider uses
        // for photo bytes.
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        db.execSQL(data.append(")").toString());
        return true;
    }

    /** Adds a contact and its data rows, each given as mimetype followed by data1, data2, ... */
    public long addContact(String name, String[]... rows) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("sort_key", name);
        // The returned rowid is the _id, since that column is an INTEGER PRIMARY KEY; no raw
        // contact is made, so these data rows have a null raw_contact_id.
        long id = db.insert("contacts", null, values);
        for (String[] row : rows) {
            ContentValues rowValues = new ContentValues();
            rowValues.put("contact_id", id);
            rowValues.put("mimetype", row[0]);
            // For a row {Phone.CONTENT_ITEM_TYPE, "555", "2"}, data1 gets "555" and data2 gets
            // "2".
            for (int i = 1; i < row.length; i++) {
                rowValues.put("data" + i, row[i]);
            }
            db.insert("data", null, rowValues);
        }
        return id;
    }

    public Cursor rows(String sql, String... args) {
        return db.rawQuery(sql, args);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0).equals("contacts") ? "contacts" : path.get(0).equals("raw_contacts") ? "raw_contacts" : "data";
        // The caller's selection is kept, and each URI form below ANDs one term onto it; 1=1
        // stands in when there is no selection.
        String where = selection == null ? "1=1" : selection;
        // For contacts/filter/ann this adds display_name LIKE '%ann%', with the text quoted and
        // escaped as an SQL string.
        if (path.size() > 2 && path.get(1).equals("filter")) {
            where += " AND display_name LIKE " + DatabaseUtils.sqlEscapeString("%" + path.get(2) + "%");
        } else if (path.size() > 2) {
            // A longer path such as contacts/7/data reads data rows of contact 7; a non-numeric id
            // makes parseLong throw.
            table = "data";
            where += " AND contact_id=" + Long.parseLong(path.get(1));
        } else if (path.size() == 2 && !table.equals("data")) {
            where += " AND _id=" + Long.parseLong(path.get(1));
        } else if (path.size() == 2) {
            // Any second segment other than emails or phones, postals included, selects postal
            // addresses.
            String mimeType = path.get(1).equals("emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    : path.get(1).equals("phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
            where += " AND mimetype='" + mimeType + "'";
        }
        // A one-segment URI keeps only the caller's selection; projection and sort order pass
        // straight to SQLite.
        return db.query(table, projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("raw_contacts")) {
            // The new contacts row is empty, so its display_name stays null even when the raw
            // contact's values carry one.
            long contactId = db.insert("contacts", null, new ContentValues());
            values.put("contact_id", contactId);
            return ContentUris.withAppendedId(uri, db.insert("raw_contacts", null, values));
        }
        // Any other insert goes to data, taking contact_id from the named raw contact; without a
        // match, contact_id stays as the values gave it.
        Cursor raw = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id=?", new String[]{values.getAsString("raw_contact_id")});
        if (raw.moveToFirst()) {
            values.put("contact_id", raw.getLong(0));
        }
        raw.close();
        // The new data row's _id is appended to the caller's URI.
        return ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
