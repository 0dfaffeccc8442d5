/*
 * Lists the device's contact groups from ContactsContract.Groups, sorted by title, through
 * GroupCursorAdapter. The fragment creates its adapter in setupAdapter, which r() calls. Each call
 * to setupAdapter gives the adapter a fresh, empty checked set and passes loader id 0 and this
 * fragment to p().b. createLoader builds the group query, and any cursor that is delivered goes to
 * the adapter once the adapter exists. The menu is the shared main menu with five entries removed.
 * Its settings item opens LicensingUtility, and tapping a row only shows a toast.
 */
package com.norlarex;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.b.aa;
import android.support.v4.b.ab;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashSet;

public class GroupsFragment extends aa implements
        ab.a<Cursor> {
    private GroupCursorAdapter adapter;

    @Override
    public android.support.v4.c.l<Cursor> a(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_view, container, false);
        return v;
    }

    @Override
    public void a(android.support.v4.c.l<Cursor> loader) {
        adapter.a(null);
    }

    @Override
    public void a(android.support.v4.c.l<Cursor> loader, Cursor cursor) {
        // The adapter exists only after setupAdapter has run, so a cursor delivered before then is
        // dropped here instead of being handed to a null adapter.
        if (adapter != null) {
            adapter.a(cursor);
        }

    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        // The shared main menu is inflated in full and then trimmed, so this screen keeps whatever
        // entries of R.menu.main are not removed in these five calls.
        menu.removeItem(R.id.action_contacts);
        menu.removeItem(R.id.action_add_number);
        menu.removeItem(R.id.action_backup);
        menu.removeItem(R.id.action_restore);
        menu.removeItem(R.id.action_clear);
    }

    @Override
    public boolean a(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                a(new Intent(i(),
                        LicensingUtility.class));
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * There is no selection and no arguments, so every group row is returned, ordered by TITLE.
     * The projection includes _ID, TITLE and ACCOUNT_NAME, which are the columns the row binding
     * reads.
     */
    public android.support.v4.c.i createLoader(int id, Bundle args) {
        Uri baseUri;

        final String[] projection = new String[]{ContactsContract.Groups._ID,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE,
                ContactsContract.Groups.TITLE};
        baseUri = ContactsContract.Groups.CONTENT_URI;

        return new android.support.v4.c.i(i(), baseUri, projection,
                null, null, ContactsContract.Groups.TITLE);
    }

    public void setupAdapter() {
        // A new empty set is made on every call, so each call clears all checked marks. The first
        // call builds the adapter around this set; later calls swap it into the existing adapter.
        HashSet<Long> s = new HashSet<Long>();
        if (adapter == null) {
            adapter = new GroupCursorAdapter(i(), null, 0, s);
            a(adapter);
        } else {
            adapter.checkedIds = s;
           }

        p().b(0, null, this);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        c(true);

        p().a(0, null, this);
        a().setOnItemClickListener(itemClickListener);
    }

    @Override
    public void r() {
        super.r();
        setupAdapter();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Toast.makeText(i(), "Download Voice Choice 2.0", Toast.LENGTH_LONG).show();

        }

    };
}
