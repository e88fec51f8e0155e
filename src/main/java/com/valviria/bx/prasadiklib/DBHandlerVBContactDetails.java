/*
 * Stores the app's contacts in one SQLite table whose schema is built from the ordered COLUMNS
 * list. Each public method opens its own connection to the file path and closes it before
 * returning, so no handle is kept between calls and a few steps share no transaction. The list
 * screen's search and custom filter become one WHERE clause, with its bind values gathered in
 * placeholder order. That clause is shared by the count and the paged query, so both see the same
 * rows. Rows are turned back into VBContactInfo by column position, so the order of COLUMNS, the
 * SELECT and the reads in getContacts must stay in step.
 */
package com.valviria.bx.prasadiklib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's own contacts, one row per VBContactInfo in the table VBContactDetails of the SQLite file
 * given to the constructor (created with its folder when missing). Column names are the JSON keys of
 * CommonUtils.getContactJsonArrayList, so a field name of FieldsSettings.json is a column here.
 */
public class DBHandlerVBContactDetails {

    private static final String TABLE_CONTACTS = "VBContactDetails";
    /**
     * The order matters: the constructor declares the columns in this order and getContacts reads
     * each value by its index here.
     */
    private static final String[] COLUMNS = {"ContactId", "DeviceRecordId", "CreateByUserId", "ContactFirstName",
            "ContactLastName", "ContactMobile", "ContactPhone", "ContactEmail", "ContactDesignation", "ContactCompany",
            "ContactAddress", "ContactTag", "ContactIsPrivate", "ContactDateOfBirth", "ContactAnniversary",
            "ContactImagePathSmall", "ContactImagePathActual", "ContactImagePathSquare", "ContactImageBusinessCard",
            "ContactIdPhoto", "ContactIdBusinessCard", "UpdatedDate", "ContactImageDownloadIdActual",
            "ContactImageDownloadIdBusinessCard"};
    // Columns the free text of the search box is looked for in.
    private static final String[] SEARCH_COLUMNS = {"ContactFirstName", "ContactLastName", "ContactMobile",
            "ContactPhone", "ContactEmail", "ContactCompany", "ContactDesignation", "ContactTag"};

    private final String myDatabasePath;

    public DBHandlerVBContactDetails(Context context, String databasePath) {
        myDatabasePath = databasePath;
        File parent = new File(databasePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        SQLiteDatabase db = openDatabase();
        // ContactId is declared here as the primary key, so the loop below starts at index 1.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + " (ContactId INTEGER PRIMARY KEY");
        for (int i = 1; i < COLUMNS.length; i++) {
            // For example, "ContactIdPhoto" starts with "ContactId" and becomes INTEGER, while
            // "ContactIsPrivate" and "CreateByUserId" become TEXT.
            boolean isNumber = COLUMNS[i].equals("DeviceRecordId") || COLUMNS[i].startsWith("ContactId") || COLUMNS[i].startsWith("ContactImageDownloadId");
            sql.append(", ").append(COLUMNS[i]).append(isNumber ? " INTEGER DEFAULT 0" : " TEXT DEFAULT ''");
        }
        // IF NOT EXISTS leaves an existing table as it is, so a column added to COLUMNS later does
        // not appear in a file created earlier.
        db.execSQL(sql.append(")").toString());
        db.close();
    }

    private SQLiteDatabase openDatabase() {
        return SQLiteDatabase.openOrCreateDatabase(myDatabasePath, null);
    }

    /**
     * Returns the largest ContactId; the aggregate always yields one row, so moveToFirst is true
     * even on an empty table.
     */
    public int getLastDeviceId() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(ContactId) FROM " + TABLE_CONTACTS, null);
        int lastId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        db.close();
        return lastId;
    }

    public void addContactDetail(VBContactInfo contactInfo) {
        SQLiteDatabase db = openDatabase();
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written, for
        // example on a ContactId already present, and the existing row then stays as it was.
        db.insert(TABLE_CONTACTS, null, getContentValues(contactInfo, true));
        db.close();
    }

    /** Updates the row of the contact's id, keeping its creator and download ids; inserts it when missing. */
    public void updateORInsertCustomer(VBContactInfo contactInfo) {
        SQLiteDatabase db = openDatabase();
        int rows = db.update(TABLE_CONTACTS, getContentValues(contactInfo, false), "ContactId=?",
                new String[]{String.valueOf(contactInfo.getmContactId())});
        // No row had this id, so the full row is written, including the columns an update leaves
        // alone.
        if (rows == 0) {
            db.insert(TABLE_CONTACTS, null, getContentValues(contactInfo, true));
        }
        db.close();
    }

    /**
     * With isNewRow false the creator, the two id columns and the two download ids are left out,
     * so an update keeps their stored values.
     */
    private ContentValues getContentValues(VBContactInfo info, boolean isNewRow) {
        ContentValues values = new ContentValues();
        values.put("ContactId", info.getmContactId());
        values.put("DeviceRecordId", info.getmContactDeviceRecordId());
        values.put("ContactFirstName", info.getmContactFirstName());
        values.put("ContactLastName", info.getmContactLastName());
        values.put("ContactMobile", info.getmContactMobile());
        values.put("ContactPhone", info.getmContactPhone());
        values.put("ContactEmail", info.getmContactEmail());
        values.put("ContactDesignation", info.getmContactDesignation());
        values.put("ContactCompany", info.getmContactCompany());
        values.put("ContactAddress", info.getmContactAddress());
        values.put("ContactTag", info.getmContactTag());
        values.put("ContactIsPrivate", info.getmContactIsPrivate());
        values.put("ContactDateOfBirth", info.getmContactDateOfBirth());
        values.put("ContactAnniversary", info.getmContactAnniversary());
        values.put("ContactImagePathSmall", info.getmContactImageSmallPath());
        values.put("ContactImagePathActual", info.getmContactImageActualPath());
        values.put("ContactImagePathSquare", info.getmContactImageSquarePath());
        values.put("ContactImageBusinessCard", info.getmContactImageBusinessCard());
        values.put("UpdatedDate", info.getmContactUpdatedDate());
        if (isNewRow) {
            values.put("CreateByUserId", info.getmCreateByUserId());
            values.put("ContactIdPhoto", info.getmContactIdPhoto());
            values.put("ContactIdBusinessCard", info.getmContactIdBusinessCard());
            values.put("ContactImageDownloadIdActual", info.getmContactDownlodIdPhoto());
            values.put("ContactImageDownloadIdBusinessCard", info.getmContactDownlodIdBusinessCard());
        }
        return values;
    }

    /**
     * The WHERE clause of the list: the search text in any SEARCH_COLUMNS, and the custom filter on one
     * column of this table ("N" fields; custom fields have no storage, so they match nothing). A date
     * filter "MM/dd" matches a stored "MM/dd/yyyy" by its start.
     */
    private String getSearchWhere(String searchParam, String searchField, String searchFieldType, String searchValue, ArrayList<String> args) {
        // "1=1" is a neutral start so every condition below can be added with " AND ".
        StringBuilder where = new StringBuilder("1=1");
        if (searchParam != null && !searchParam.isEmpty()) {
            where.append(" AND (");
            // Each search column gets its own placeholder; for the text "ann", eight copies of
            // "%ann%" go into args in the same order as the "?" marks.
            for (int i = 0; i < SEARCH_COLUMNS.length; i++) {
                where.append(i > 0 ? " OR " : "").append(SEARCH_COLUMNS[i]).append(" LIKE ?");
                args.add("%" + searchParam + "%");
            }
            where.append(")");
        }
        if (searchField != null && !searchField.isEmpty()) {
            // A non-"N" type, or a name not in COLUMNS, gives "1=0" and so no rows; only a name
            // from COLUMNS is ever placed into the SQL text.
            if (!"N".equals(searchFieldType) || !java.util.Arrays.asList(COLUMNS).contains(searchField)) {
                where.append(" AND 1=0");
            } else if (searchValue.matches("\\d\\d/\\d\\d")) {
                where.append(" AND substr(").append(searchField).append(",1,5)=?");
                args.add(searchValue);
            } else {
                where.append(" AND ").append(searchField).append(" LIKE ?");
                args.add("%" + searchValue + "%");
            }
        }
        return where.toString();
    }

    public int getContactCountWithSearchFilter(String searchParam, String searchField, String searchFieldType, String searchValue) {
        ArrayList<String> args = new ArrayList<>();
        String where = getSearchWhere(searchParam, searchField, searchFieldType, searchValue, args);
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_CONTACTS + " WHERE " + where, args.toArray(new String[0]));
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        db.close();
        return count;
    }

    /** One page of CommonUtils.totalBunchPerList rows from the given offset, by name. */
    public ArrayList<VBContactInfo> getContactWithSearchFilter(String offset, String searchParam, String searchField, String searchFieldType, String searchValue) {
        ArrayList<String> args = new ArrayList<>();
        String where = getSearchWhere(searchParam, searchField, searchFieldType, searchValue, args);
        // LIMIT and OFFSET are added after the WHERE values because their "?" marks come last in
        // the SQL. For example, with a page size of 20 and offset "40", rows 41 to 60 are
        // returned.
        args.add(String.valueOf(CommonUtils.totalBunchPerList));
        args.add(offset == null || offset.isEmpty() ? "0" : offset);
        // ContactId breaks ties between equal names, so the order is the same on every call and
        // pages neither repeat nor skip a row.
        return getContacts(" WHERE " + where + " ORDER BY ContactFirstName COLLATE NOCASE, ContactLastName COLLATE NOCASE, ContactId LIMIT ? OFFSET ?", args);
    }

    public ArrayList<String> getAllContactID() {
        ArrayList<String> contactIds = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("SELECT ContactId FROM " + TABLE_CONTACTS, null);
        while (cursor.moveToNext()) {
            contactIds.add(String.valueOf(cursor.getInt(0)));
        }
        cursor.close();
        db.close();
        return contactIds;
    }

    /** The contacts whose ids are in the comma list, for example "4,9,12"; none for "". */
    public ArrayList<VBContactInfo> getSelectedContact(String contactIds) {
        // For "4, 9,,12" the blank entry is skipped, giving "?,?,?" with args 4, 9 and 12; for ""
        // there is no placeholder and no query is run.
        ArrayList<String> args = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        for (String id : contactIds.split(",")) {
            if (!id.trim().isEmpty()) {
                marks.append(marks.length() > 0 ? ",?" : "?");
                args.add(id.trim());
            }
        }
        if (args.isEmpty()) {
            return new ArrayList<>();
        }
        return getContacts(" WHERE ContactId IN (" + marks + ")", args);
    }

    /**
     * The condition is added straight after the table name and must start with a space; each value
     * is read by its index in COLUMNS.
     */
    private ArrayList<VBContactInfo> getContacts(String condition, ArrayList<String> args) {
        ArrayList<VBContactInfo> contacts = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("SELECT " + String.join(",", COLUMNS) + " FROM " + TABLE_CONTACTS + condition, args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            VBContactInfo info = new VBContactInfo();
            info.setmContactId(cursor.getInt(0));
            info.setmContactDeviceRecordId(cursor.getInt(1));
            info.setmCreateByUserId(cursor.getString(2));
            info.setmContactFirstName(cursor.getString(3));
            info.setmContactLastName(cursor.getString(4));
            info.setmContactMobile(cursor.getString(5));
            info.setmContactPhone(cursor.getString(6));
            info.setmContactEmail(cursor.getString(7));
            info.setmContactDesignation(cursor.getString(8));
            info.setmContactCompany(cursor.getString(9));
            info.setmContactAddress(cursor.getString(10));
            info.setmContactTag(cursor.getString(11));
            info.setmContactIsPrivate(cursor.getString(12));
            info.setmContactDateOfBirth(cursor.getString(13));
            info.setmContactAnniversary(cursor.getString(14));
            info.setmContactImageSmallPath(cursor.getString(15));
            info.setmContactImageActualPath(cursor.getString(16));
            info.setmContactImageSquarePath(cursor.getString(17));
            info.setmContactImageBusinessCard(cursor.getString(18));
            info.setmContactIdPhoto(cursor.getLong(19));
            info.setmContactIdBusinessCard(cursor.getLong(20));
            info.setmContactUpdatedDate(cursor.getString(21));
            info.setmContactDownlodIdPhoto(cursor.getLong(22));
            info.setmContactDownlodIdBusinessCard(cursor.getLong(23));
            contacts.add(info);
        }
        cursor.close();
        db.close();
        return contacts;
    }

    public void removeContact(String contactId, String userId) {
        SQLiteDatabase db = openDatabase();
        db.delete(TABLE_CONTACTS, "ContactId=?", new String[]{contactId});
        db.close();
    }

    public void updateContactImageDownloadRefId(String contactId, String refId) {
        // Long.parseLong throws NumberFormatException when refId is not a whole number, before the
        // database is opened.
        updateColumns(contactId, new String[]{"ContactImageDownloadIdActual"}, Long.parseLong(refId));
    }

    public void updateBusinessCardDownloadRefId(String contactId, String refId) {
        updateColumns(contactId, new String[]{"ContactImageDownloadIdBusinessCard"}, Long.parseLong(refId));
    }

    /** Clears the photo ("ContactPhoto") or the business card ("ContactImageBusinessCard") of a contact. */
    public void removeContactOrBusinessCardImage(String contactId, String imageType) {
        // Any imageType other than "ContactPhoto", ignoring case, clears the business card. Each
        // branch makes two separate updates because updateColumns writes one value to all of its
        // columns.
        if (imageType.equalsIgnoreCase("ContactPhoto")) {
            updateColumns(contactId, new String[]{"ContactImagePathSmall", "ContactImagePathActual", "ContactImagePathSquare"}, "");
            updateColumns(contactId, new String[]{"ContactImageDownloadIdActual"}, 0L);
        } else {
            updateColumns(contactId, new String[]{"ContactImageBusinessCard"}, "");
            updateColumns(contactId, new String[]{"ContactImageDownloadIdBusinessCard"}, 0L);
        }
    }

    /**
     * The value must be a Long or a String; any other type makes the String cast throw
     * ClassCastException.
     */
    private void updateColumns(String contactId, String[] columns, Object value) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            if (value instanceof Long) {
                values.put(column, (Long) value);
            } else {
                values.put(column, (String) value);
            }
        }
        SQLiteDatabase db = openDatabase();
        db.update(TABLE_CONTACTS, values, "ContactId=?", new String[]{contactId});
        db.close();
    }
}
