/*
 * Tests the contact-phone list screen. Each seeded phone gets one row with name, type and number,
 * checked only if the phone is already on the active list. Row taps add or remove a phone and save
 * the list. The test also covers where the menu items lead, and a photo adapter whose recycled row
 * ends with the photo of its newest position.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.voiceplus.VcPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A 1500 dp tall screen lets all five rows be laid out at once, since getChildCount counts only
 * laid-out rows.
 */
@Config(qualifiers = "h1500dp")
public class ContactPhoneListTest extends AppTest {

	@Test
	public void listsContactPhonesAndTapsAddOrRemove() {
		// Saved before the screen starts, so this phone's row is the only one checked.
		PhoneHelper.addNewPhone(app, "Bob Chen", "bob-lk", 3, "1-555-987-0003", null);
		PhoneHelper.savePhones(app);
		ContactPhoneList activity = Robolectric.buildActivity(ContactPhoneList.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, R.id.tvContactName) + "|" + text(row, R.id.tvPhoneType) + "|" + text(row, R.id.tvPhoneNumber)
					+ "|" + ((CheckBox) row.findViewById(R.id.cbRowSelection)).isChecked());
		}
		assertEquals(List.of("Alice Baker|Mobile|555-123-0001|false", "Alice Baker|Home|(555) 123-0002|false",
				"Bob Chen|Work|1-555-987-0003|true", "Carol Diaz|Gym|555-456-0004|false",
				"Dan Evans|Mobile|5557890005|false"), rows);

		// Tapping index 3, which is unchecked, adds that phone; tapping index 2, which is checked,
		// removes the phone saved earlier.
		list.performItemClick(list.getChildAt(3), 3, 3);
		list.performItemClick(list.getChildAt(2), 2, 2);
		ReflectionHelpers.setStaticField(PhoneHelper.class, "directPhones", null); // read back from the saved file
		// Type 0 is the custom phone type, hence the stored label.
		assertEquals(List.of(new VcPhone("Carol Diaz", "carol-lk", 0, "555-456-0004", "Gym")), PhoneHelper.getActivePhones(app));
		// The list is queried with the number's digits only, dashes dropped.
		assertTrue(ListHelper.activeListContains(app, "5554560004"));

		shadowOf(activity).clickMenuItem(R.id.action_contacts);
		assertEquals(VcContacts.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(LicensingUtility.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Up starts the main screen and finishes this one.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** A badge recycled from a row whose photo still loads shows the photo of its new row. */
	@Test
	public void recycledBadgeKeepsItsRowsPhoto() throws Exception {
		photo(2);
		MatrixCursor rows = new MatrixCursor(new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.LOOKUP_KEY, Phone.NUMBER, Phone.TYPE, Phone.LABEL });
		// Positions 0 to 12 all hold one phone; position 13 holds a different contact.
		for (int i = 0; i < 13; i++) rows.addRow(new Object[] { i, "Alice Baker", "alice-lk", "555-123-0001", 2, null });
		rows.addRow(new Object[] { 13, "Bob Chen", "bob-lk", "1-555-987-0003", 3, null });
		ContactPhoneList activity = Robolectric.buildActivity(ContactPhoneList.class).setup().get();
		ContactPhotoCursorAdapter adapter = new ContactPhotoCursorAdapter(activity, rows, 0);
		// The view built for position 13 is handed back for position 0 before position 13's photo
		// task can finish. Once every pending task drains, the badge must hold the placeholder,
		// which shows the stale task for position 13 did not draw into the reused view.
		View row = adapter.getView(13, null, null);
		assertSame(row, adapter.getView(0, row, null));
		awaitPhotoTasks(adapter);
		assertSame(ReflectionHelpers.getField(adapter, "placeholderBitmap"),
				((BitmapDrawable) ((ImageView) row.findViewById(R.id.quickContactBadge)).getDrawable()).getBitmap());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
