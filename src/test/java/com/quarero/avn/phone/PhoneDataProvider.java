/*
 * Serves contacts and call log rows for the tests from static lists shared by every provider
 * instance Robolectric creates. register empties the lists and binds this one class to both the
 * contacts and the call log authorities. contact and call append rows and notify observers of the
 * system URI, so the app reloads as it would on a device. query picks a list by URI path and
 * checks the matching read permission. It then applies a single equality selection and a
 * one-column sort, and projects the rows into a MatrixCursor. The write methods change nothing.
 */
package com.quarero.avn.phone;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's contacts and call log for the tests: rows kept in memory and served through the
 * content resolver at the system's own URIs, with the selection and order the app asks for, to
 * callers holding the read permission, as the system's providers do.
 */
public class PhoneDataProvider extends ContentProvider {
    /**
     * Static so that rows added by the test helpers are seen by the provider instances Robolectric
     * builds. Contact and phone rows are joined only by the contact id they share.
     */
    static final List<ContentValues> CONTACTS = new ArrayList<>();
    static final List<ContentValues> PHONES = new ArrayList<>();
    static final List<ContentValues> CALLS = new ArrayList<>();

    /** Registers the provider for a test that starts with no contacts and no calls. */
    static void register() {
        CONTACTS.clear();
        PHONES.clear();
        CALLS.clear();
        // The same class is registered under two authorities, giving two instances that read the
        // same static lists.
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
    }

    /**
     * Adds one contact row plus one phone row for each number given. With no numbers, the contact
     * has no phone rows at all.
     */
    static void contact(long id, String name, String sortKey, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts._ID, id);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.SORT_KEY_PRIMARY, sortKey);
        CONTACTS.add(contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            PHONES.add(phone);
        }
        // The change notification lets an observer registered by the app reload, as it would after
        // a real contact edit.
        changed(ContactsContract.Contacts.CONTENT_URI);
    }

    static void call(String number, String cachedName, int type, long date) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.CACHED_NAME, cachedName);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        // Every call gets a duration of 60, so no test can tell calls apart by duration.
        call.put(CallLog.Calls.DURATION, 60);
        CALLS.add(call);
        changed(CallLog.Calls.CONTENT_URI);
    }

    private static void changed(Uri uri) {
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        // The call log URI has the path "/calls" and needs READ_CALL_LOG. Every other path is
        // treated as contacts data and needs READ_CONTACTS. A denied check throws
        // SecurityException, as the system providers do, so the app's handling of a missing
        // permission is exercised.
        String permission = path.startsWith("/calls") ? Manifest.permission.READ_CALL_LOG : Manifest.permission.READ_CONTACTS;
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("needs " + permission);
        }
        // A copy is taken so that filtering and sorting never change the stored rows. The path
        // picks the list: "/calls" gives calls, "/contacts" gives contacts, and any other path,
        // such as the phones path under "/data", gives phone rows.
        List<ContentValues> rows = new ArrayList<>(path.startsWith("/calls") ? CALLS
                : path.startsWith("/contacts") ? CONTACTS : PHONES);
        if (selection != null) {
            // "contact_id=7", as ContactsManager selects a contact's numbers
            String[] condition = selection.split("=");
            // Only one "column=value" condition is understood, and it is compared as strings. So
            // "contact_id=7" keeps a row whose Long contact_id 7 reads back as "7".
            rows.removeIf(row -> !condition[1].trim().equals(row.getAsString(condition[0].trim())));
        }
        if (sortOrder != null) {
            String[] order = sortOrder.split(" ");
            // Columns are compared as strings, except date, which is compared as a number. As
            // strings "10000" would sort before "9000"; numerically it sorts after it.
            Comparator<ContentValues> byColumn = Comparator.comparing(row -> row.getAsString(order[0]));
            if (order[0].equals(CallLog.Calls.DATE)) byColumn = Comparator.comparing(row -> row.getAsLong(order[0]));
            // A second word of "DESC", in any case, reverses the order, so "date DESC" puts the
            // newest call first.
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        // A given projection keeps the caller's column order. With none, the columns are the union
        // of the keys of all rows in first-seen order, and a row that lacks a column gets null
        // there.
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            for (String column : projection) columns.add(column);
        } else {
            for (ContentValues row : rows) columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            List<Object> values = new ArrayList<>();
            for (String column : columns) values.add(row.get(column));
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider is ready. It holds no state of its own to
        // prepare.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
