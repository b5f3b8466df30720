/*
 * Serves contact queries from the static rows list, so a test controls the address book the app
 * reads. install replaces the rows and registers the provider under the contacts authority. query
 * builds a MatrixCursor in the caller's projection, filling only the contact_id, display_name,
 * data1 and version columns. Tests may also add to rows directly and then notify a change.
 */
package com.obvonix.wowchat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The host's part: the phone's address book, which Robolectric does not have, answering the app's queries. */
public class PhoneBook extends ContentProvider {
    public static final List<String[]> rows = new ArrayList<String[]>();

    /** Puts (contact id, name, number or null) entries in the address book and installs it. */
    public static void install(String... idNameNumber) {
        // Takes entries three at a time; a count that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException.
        rows.clear();
        for (int i = 0; i < idNameNumber.length; i += 3) {
            rows.add(new String[]{idNameNumber[i], idNameNumber[i + 1], idNameNumber[i + 2]});
        }
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Phone-number queries skip contacts without a number; other paths return every row.
        boolean phones = uri.getPath().startsWith("/data/phones");
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : rows) {
            if (phones && row[2] == null) {
                continue;
            }
            // Expects a non-null projection. For example, {"contact_id","display_name"} turns row
            // {"1","张三",...} into ("1","张三"), version always reads 1, and unknown columns read
            // null.
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                values[i] = column.equals("contact_id") ? row[0] : column.equals("display_name") ? row[1]
                        : column.equals("data1") ? row[2] : column.equals("version") ? (Object) 1 : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert gives null and delete and update report zero rows.
     */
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
