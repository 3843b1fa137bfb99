/*
 * Answers queries on the contacts authority from a static list of rows. A two-segment path
 * starting with "contacts" returns that contact's id, name and has-phone flag. The phone and
 * e-mail content URIs return one data row for the id taken from the selection's digits; any other
 * URI gets an empty cursor. Writes do nothing, and the static list lasts across tests unless it is
 * cleared.
 */
package com.selrador.edgepanel.s9.edgeslide;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the phone's Contacts app: a ContentProvider for the contacts authority holding
 * the rows a test puts in. It answers a contact's own row, its phone rows and its e-mail rows;
 * every other query (the photo, for one) is an empty cursor.
 */
public class FakeContacts extends ContentProvider {

    /**
     * A null phone or e-mail means the contact has none.
     */
    static final List<Object[]> rows = new ArrayList<>(); // {id, name, phone, email}

    static void add(long id, String name, String phone, String email) {
        rows.add(new Object[]{id, name, phone, email});
    }

    /**
     * For example, id 7 gives CONTENT_URI with "7" appended, which query matches by its two path
     * segments.
     */
    static Uri uri(long id) {
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2 && path.get(0).equals("contacts")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            Object[] row = find(Long.parseLong(path.get(1)));
            // HAS_PHONE_NUMBER is 1 when a phone is stored and 0 when it is null.
            if (row != null) cursor.addRow(new Object[]{row[0], row[1], row[2] == null ? 0 : 1});
            return cursor;
        }
        boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        boolean emails = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1", "data2"});
        if ((phones || emails) && selection != null) {
            // The id comes from stripping every non-digit, so "contact_id = 7" gives 7, and any
            // other digit in the selection would join the number.
            Object[] row = find(Long.parseLong(selection.replaceAll("\\D", "")));
            Object value = row == null ? null : row[phones ? 2 : 3];
            // The row holds the name, the phone or e-mail as data1 and a fixed 2 as data2; nothing
            // is added when the contact lacks that value.
            if (value != null) cursor.addRow(new Object[]{row[1], value, 2});
        }
        return cursor;
    }

    private static Object[] find(long id) {
        for (Object[] row : rows) {
            // The cast works because add boxes the id as a Long; on duplicate ids the first row
            // wins.
            if ((long) row[0] == id) return row;
        }
        return null;
    }

    /**
     * Returning true marks the provider as loaded.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
