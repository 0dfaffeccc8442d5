/*
 * Runs the contacts picker screen against contact rows already in the provider and checks which
 * phone numbers its list shows as the type spinner, group spinner and search box change, and what
 * row taps, menu items and the context menu do. The adapter and filtered results arrive later, so
 * start and assertShown poll: they idle the main looper and sleep in 50 ms steps, up to 100 times.
 * numbers sorts the shown numbers so checks don't depend on the list order.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.voiceplus.VcPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tall screen, so the list lays out a view for every row; getChildAt in the tap test needs rows
 * 1 and 2 to exist as views.
 */
@Config(qualifiers = "h1500dp")
public class VcContactsTest extends AppTest {
	private VcContacts activity;

	private void start() throws InterruptedException {
		activity = Robolectric.buildActivity(VcContacts.class).setup().get();
		// Up to 100 rounds of 50 ms, about 5 s, for the adapter to be set; the idle after the loop
		// runs work posted after the last round.
		for (int i = 0; i < 100 && activity.getListAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> numbers() {
		List<String> numbers = new ArrayList<>();
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			// Reads the number column of each row's cursor, so every list row must be a cursor
			// holding Phone.NUMBER.
			numbers.add(row.getString(row.getColumnIndex(Phone.NUMBER)));
		}
		Collections.sort(numbers);
		return numbers;
	}

	/** Waits (bounded) until the list shows these numbers, as the search filter runs on its own thread. */
	private void assertShown(String... expected) throws InterruptedException {
		// Stops early once the sorted list matches; after 100 rounds the assertEquals reports the
		// list last shown.
		for (int i = 0; i < 100 && !numbers().equals(List.of(expected)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(List.of(expected), numbers());
	}

	private void choose(int spinnerId, String label) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		SpinnerAdapter items = spinner.getAdapter();
		// A label not in the adapter leaves the selection unchanged; the idle runs any work the
		// selection posted, such as the selection listener.
		for (int i = 0; i < items.getCount(); i++) if (items.getItem(i).toString().equals(label)) spinner.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void unfiltered() {
		ContactsListAdapter adapter = (ContactsListAdapter) activity.getListAdapter();
		// Runs the adapter's query with no search text on this thread and swaps in its cursor, so
		// the checks see the adapter's own query rather than the screen's.
		adapter.changeCursor(adapter.runQueryOnBackgroundThread(null));
	}

	/**
	 * Setting the text is expected to start the filter; its results arrive later, so callers check
	 * with assertShown.
	 */
	private void search(String text) {
		((EditText) activity.findViewById(R.id.search_box)).setText(text);
	}

	@Test
	public void listModesFollowSpinnersAndSearch() throws Exception {
		// A second custom label, with a quote: a custom type must match on its label too.
		ContentValues dad = new ContentValues();
		// Phone.TYPE 0 is TYPE_CUSTOM, so the LABEL text is what the type spinner must list for
		// this phone.
		dad.put(Phone.CONTACT_ID, 2);
		dad.put(Phone.DISPLAY_NAME, "Bob Chen");
		dad.put(Phone.LOOKUP_KEY, "bob-lk");
		dad.put(Phone.NUMBER, "555-000-0006");
		dad.put(Phone.TYPE, 0);
		dad.put(Phone.LABEL, "Dad's");
		app.getContentResolver().insert(Phone.CONTENT_URI, dad);
		// Stored as false so the screen uses the mode the gv_icon check below confirms.
		prefs().edit().putBoolean("directListMode", false).commit();
		start();
		assertEquals(R.drawable.gv_icon, shadowOf(((ImageView) activity.findViewById(R.id.listIcon)).getDrawable()).getCreatedFromResId());
		// Numbers keep their stored formats and sort as strings, so "(555)" comes first and the
		// plain 5557890005 last.
		assertShown("(555) 123-0002", "1-555-987-0003", "555-000-0006", "555-123-0001", "555-456-0004", "5557890005");
		choose(R.id.type_spinner, "Dad's"); // without search text VcContacts queries by itself
		assertShown("555-000-0006");
		choose(R.id.group_spinner, "Family");
		choose(R.id.type_spinner, "Mobile");
		assertShown("555-123-0001", "5557890005");
		unfiltered(); // the adapter's own query with no search text keeps the type: 3 within group
		assertShown("555-123-0001", "5557890005");
		choose(R.id.group_spinner, "All Groups");
		unfiltered(); // 1 by type
		assertShown("555-123-0001", "5557890005");
		choose(R.id.type_spinner, "All Types");
		search("9"); // with search text the adapter's list modes: 0 all (digits: numbers, else names)
		// Digits match numbers: 9 occurs only in 987 and 789.
		assertShown("1-555-987-0003", "5557890005");
		search("an");
		assertShown("5557890005");
		// No check here; the following checks show this c filter combined with each spinner
		// choice.
		search("c");
		choose(R.id.type_spinner, "Dad's"); // 1 by type
		assertShown("555-000-0006");
		choose(R.id.type_spinner, "Mobile");
		assertShown("555-123-0001");
		choose(R.id.type_spinner, "All Types");
		choose(R.id.group_spinner, "Family"); // 2 by group
		assertShown("(555) 123-0002", "555-123-0001");
		choose(R.id.type_spinner, "Home"); // 3 type within group
		assertShown("(555) 123-0002");
	}

	@Test
	public void tapsSelectAllNoneClearAndViewContact() throws Exception {
		start();
		// With directListMode not stored as false, the direct list mode is expected, shown by
		// direct_icon.
		assertEquals(R.drawable.direct_icon, shadowOf(((ImageView) activity.findViewById(R.id.listIcon)).getDrawable()).getCreatedFromResId());
		ListView list = activity.getListView();
		// Row 2 is expected to be Bob Chen's 1-555-987-0003, the phone the next checks expect to
		// be active.
		list.performItemClick(list.getChildAt(2), 2, 2);
		ReflectionHelpers.setStaticField(PhoneHelper.class, "directPhones", null); // read back from the saved file
		assertEquals(List.of(new VcPhone("Bob Chen", "bob-lk", 3, "1-555-987-0003", null)), PhoneHelper.getActivePhones(app));
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
		// A second tap on the same row is expected to take that phone out again, leaving no active
		// phones.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(List.of(), PhoneHelper.getActivePhones(app));

		choose(R.id.type_spinner, "Mobile");
		// Menu item 4 is expected to select every phone shown, here the 2 Mobile phones, and item
		// 5 below to clear them all.
		shadowOf(activity).clickMenuItem(4);
		assertEquals(2, PhoneHelper.getActivePhones(app).size());
		assertTrue(ListHelper.activeListContains(app, "5557890005"));
		shadowOf(activity).clickMenuItem(5);
		assertEquals(List.of(), PhoneHelper.getActivePhones(app));

		search("an");
		assertShown("5557890005");
		// The clear button is expected to empty the search box and show every Mobile row again.
		activity.findViewById(R.id.clear).performClick();
		assertEquals("", ((EditText) activity.findViewById(R.id.search_box)).getText().toString());
		assertShown("555-123-0001", "5557890005");

		// The context menu shows as a dialog; its first item is expected to open contact 4, the
		// contact row 1 belongs to.
		list.showContextMenuForChild(list.getChildAt(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://com.android.contacts/contacts/4", view.getDataString());

		// A group added while the app runs: opened again, the screen lists only that group's members.
		activity.finish();
		ContentValues group = new ContentValues();
		group.put(Groups.TITLE, "Aardvark Club");
		// The new group's row id ties the membership row below to it.
		long id = ContentUris.parseId(app.getContentResolver().insert(Groups.CONTENT_URI, group));
		ContentValues member = new ContentValues();
		// Contact 4 joins the group, so only its number is expected once that group is chosen.
		member.put(Data.CONTACT_ID, 4);
		member.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		member.put(GroupMembership.GROUP_ROW_ID, id);
		app.getContentResolver().insert(Data.CONTENT_URI, member);
		// A fresh screen is built, which must read the groups again to list the one just added.
		start();
		choose(R.id.group_spinner, "Aardvark Club");
		assertShown("5557890005");
	}
}
