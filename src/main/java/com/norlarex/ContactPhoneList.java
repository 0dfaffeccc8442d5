/*
 * Lists every phone row from the contacts provider, ordered by display name, and lets the user
 * tick rows. Ticking or unticking a row reads that row's name, lookup key, type, number and label
 * from the adapter's cursor, passes them to PhoneHelper's add or remove method, then saves. The
 * fragment's a(int, Bundle) hands back the query built by createCursorLoader. The adapter starts
 * with no cursor; the loaded cursor is passed to it in a(loader, cursor), and null is passed in
 * a(loader).
 */
package com.norlarex;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.b.aa;
import android.support.v4.b.ab;
import android.support.v4.b.ad;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

public class ContactPhoneList extends android.support.v7.app.c
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_phone_list);

		f().a(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the home id is handled here; any other item falls through to the superclass.
		switch (item.getItemId())
		{
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			ad.a(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class ContactPhoneListFragment extends aa implements ab.a<Cursor>
	{

		/**
		 * Created in d() with a null cursor and later given each loaded cursor; the click listener
		 * reads rows from it, so it must be set before any row is clicked.
		 */
		private ContactPhotoCursorAdapter adapter;

		@Override
		public android.support.v4.c.l a(int id, Bundle args)
		{
			return createCursorLoader(id, args);
		}

		/**
		 * The listener toggles the row's checkbox itself, so the state after the toggle picks the
		 * branch: an unticked row becomes ticked and its phone is added, a ticked row becomes
		 * unticked and its phone is removed.
		 */
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// v is the listitem view, inside that are the textviews
				CheckBox cb = (CheckBox) v.findViewById(R.id.cbRowSelection);
				cb.toggle();

				// The item at the clicked position is cast to a Cursor, and every column read
				// below comes from its current row.
				Cursor cursor = (Cursor) ContactPhoneListFragment.this.adapter.getItem(position);

				if (cb.isChecked())
				{
					Log.d("ContactNameList", "Adding phone to VC List");
					// get name, lookup key, type, number and label of the phone added to list
					int columnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					String name = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex(Phone.LOOKUP_KEY);
					String lookup = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex(Phone.TYPE);
					int type = cursor.getInt(columnIndex);
					columnIndex = cursor.getColumnIndex(Phone.NUMBER);
					String number = cursor.getString(columnIndex);
					int labelColIndex = cursor.getColumnIndex(Phone.LABEL);
					String label = cursor.getString(labelColIndex);

					// Both branches read the same five columns in the same way, so PhoneHelper
					// gets identical values whether a row is added or removed.
					PhoneHelper.addNewPhone(i(), name, lookup, type, number, label);
					// Saving follows every single change, so each tap is stored at once rather
					// than when the screen closes.
					PhoneHelper.savePhones(i());
				} else
				{
					Log.d("ContactNameList", "Removing phone from VC List");
					int columnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					String name = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex(Phone.LOOKUP_KEY);
					String lookup = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex(Phone.TYPE);
					int type = cursor.getInt(columnIndex);
					columnIndex = cursor.getColumnIndex(Phone.NUMBER);
					String number = cursor.getString(columnIndex);
					int labelColIndex = cursor.getColumnIndex(Phone.LABEL);
					String label = cursor.getString(labelColIndex);

					PhoneHelper.removeNewPhone(i(), name, lookup, type, number, label);
					PhoneHelper.savePhones(i());
				}
			}

		};

		@Override
		public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Inflate the layout for this fragment
			View v = inflater.inflate(R.layout.list_view, container, false);

			return v;
		}

		/**
		 * Queries all phone data rows with no selection and sorts them by display name; the
		 * projection holds the five columns the click listener reads, plus _ID and CONTACT_ID.
		 */
		public android.support.v4.c.i createCursorLoader(int id, Bundle args)
		{
			String[] strFields = { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL, Phone.LOOKUP_KEY, };
			Uri contentUri = Phone.CONTENT_URI;
			String strOrder = Phone.DISPLAY_NAME;
			return new android.support.v4.c.i(i(), contentUri, strFields, null, null, strOrder);
		}

		@Override
		public void d(Bundle savedInstanceState)
		{
			super.d(savedInstanceState);

			c(true);

			// start the loader
			p().a(0, null, this);

			adapter = new ContactPhotoCursorAdapter(i(), null, 0);
			a(adapter);
			a().setOnItemClickListener(itemClickListener);
		}

		@Override
		public void a(Menu menu, MenuInflater inflater)
		{
			super.a(menu, inflater);
			inflater.inflate(R.menu.contact_phone_list, menu);
		}

		@Override
		public boolean a(MenuItem item)
		{
			Intent intent;

			switch (item.getItemId())
			{
			case R.id.action_settings:
				intent = new Intent(i(), LicensingUtility.class);
				a(intent);
				break;
			case R.id.action_contacts:
				intent = new Intent(i(), VcContacts.class);
				a(intent, 0);
				break;
			}
			// True is returned for any item id, including ids neither case matches.
			return true;
		}

		@Override
		public void a(int requestCode, int resultCode, Intent intent)
		{
			super.a(requestCode, resultCode, intent);
			// Runs for every result, whatever the request or result code, and marks the adapter's
			// data invalid so the list rows are rebuilt.
			adapter.notifyDataSetInvalidated();
		}

		@Override
		public void a(android.support.v4.c.l<Cursor> loader, Cursor cursor)
		{
			this.adapter.a(cursor);
		}

		@Override
		public void a(android.support.v4.c.l<Cursor> loader)
		{
			Log.i("Multi-voice", "ContactNameFragment onLoaderReset()");
			this.adapter.a(null);
		}

		@Override
		public void e()
		{
			super.e();
		}

		@Override
		public void r()
		{
			super.r();
		}
	}

}
