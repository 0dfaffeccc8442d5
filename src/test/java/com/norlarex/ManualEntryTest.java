/*
 * Tests the ManualEntry screen for typing in a phone by hand: a name, a type picked in a spinner
 * with an optional custom label, and a number. Helpers fill the fields and click the views as a
 * user would, idling the main looper after each step so posted work lands, and read the list rows
 * back as name|type|number strings. The tests compare those rows with what PhoneHelper and
 * ListHelper hold, sometimes after nulling PhoneHelper's cached directPhones so the data is read
 * from the saved file.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.voiceplus.VcPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * rows() reads only child views, which exist only for rows laid out on screen, so the tall screen
 * keeps every row in view.
 */
@Config(qualifiers = "h1500dp")
public class ManualEntryTest extends AppTest {
	private ManualEntry activity;

	private TextView view(int id) {
		return (TextView) activity.findViewById(id);
	}

	private void type(String label) {
		Spinner spinner = (Spinner) activity.findViewById(R.id.typeSpinner);
		SpinnerAdapter items = spinner.getAdapter();
		// Selects by label rather than by index; the loop never stops early, so the last match
		// wins, and an unknown label leaves the selection unchanged.
		for (int i = 0; i < items.getCount(); i++) if (items.getItem(i).toString().equals(label)) spinner.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void add(String name, String label, String custom, String number) {
		view(R.id.nameEditText).setText(name);
		type(label);
		// null leaves the custom type field as the spinner set it, as needed for built-in types.
		if (custom != null) view(R.id.typeEditText).setText(custom);
		view(R.id.phoneEditText).setText(number);
		view(R.id.add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows shown, as name|type|number. */
	private List<String> rows() {
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.nameTextView)).getText() + "|" + ((TextView) row.findViewById(R.id.typeTextView)).getText()
					+ "|" + ((TextView) row.findViewById(R.id.phoneTextView)).getText());
		}
		return rows;
	}

	private void longPress(int row, int item) {
		ListView list = activity.getListView();
		list.showContextMenuForChild(list.getChildAt(row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addSavesAndListsThePhone() {
		activity = Robolectric.buildActivity(ManualEntry.class).setup().get();
		type("Custom...");
		assertEquals(View.VISIBLE, view(R.id.typeEditText).getVisibility());
		add("Zoe", "Custom...", "Boat", "5551112222");
		// The number typed as bare digits is shown formatted as 555-111-2222, while the number
		// list keeps the bare digits.
		assertEquals(List.of("Zoe|Boat|555-111-2222"), rows());
		ReflectionHelpers.setStaticField(PhoneHelper.class, "directPhones", null); // read back from the saved file
		// A hand-entered phone has an empty lookup key and type 0, with the custom text as its
		// label.
		assertEquals(List.of(new VcPhone("Zoe", "", 0, "555-111-2222", "Boat")), PhoneHelper.getActivePhones(app));
		assertTrue(ListHelper.activeListContains(app, "5551112222"));
		assertEquals("", view(R.id.nameEditText).getText().toString());
		type("Work");
		// A built-in type fills the text field with its own label; None empties the field and
		// hides it.
		assertEquals("Work", view(R.id.typeEditText).getText().toString());
		type("None");
		assertEquals("", view(R.id.typeEditText).getText().toString());
		assertEquals(View.GONE, view(R.id.typeEditText).getVisibility());
	}

	@Test
	public void longPressEditsOrUndoesAnAdd() {
		activity = Robolectric.buildActivity(ManualEntry.class).setup().get();
		add("Zoe", "Custom...", "Boat", "5551112222");
		add("Yan", "Work", null, "5553334444");
		String zoe = "555-111-2222", yan = "555-333-4444";

		// Context item 0 loads the row into the form and swaps Add for Save Changes, with the
		// clear button relabelled.
		longPress(0, 0);
		assertEquals("Zoe", view(R.id.nameEditText).getText().toString());
		assertEquals("Boat", view(R.id.typeEditText).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.saveChanges).getVisibility());
		assertEquals("Cancel Changes", view(R.id.clear).getText().toString());
		view(R.id.nameEditText).setText("Zoey");
		view(R.id.saveChanges).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The edited phone now comes after the other one, both in the rows and in the stored list.
		assertEquals(List.of("Yan|Work|" + yan, "Zoey|Boat|" + zoe), rows());
		// Picking Work stored type 3 with Work as the label.
		assertEquals(List.of(new VcPhone("Yan", "", 3, yan, "Work"), new VcPhone("Zoey", "", 0, zoe, "Boat")),
				PhoneHelper.getActivePhones(app));

		// Context item 1 removes row 0, and the removal is saved, as the reload from file below
		// shows.
		longPress(0, 1);
		assertEquals(List.of("Zoey|Boat|" + zoe), rows());
		ReflectionHelpers.setStaticField(PhoneHelper.class, "directPhones", null); // read back, as after a restart
		assertEquals(List.of(new VcPhone("Zoey", "", 0, zoe, "Boat")), PhoneHelper.getActivePhones(app));

		// Cancel Changes leaves edit mode: the fields empty and the Add layout returns.
		longPress(0, 0);
		view(R.id.clear).performClick();
		assertEquals("", view(R.id.nameEditText).getText().toString());
		assertEquals("Clear Fields", view(R.id.clear).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.add).getVisibility());
		assertEquals(View.GONE, view(R.id.saveChanges).getVisibility());
	}
}
