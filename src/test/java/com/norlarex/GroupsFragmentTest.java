/*
 * Opens the main screen on its first tab and checks the groups list: each seeded group's title and
 * account in the asserted order, all unchecked. It also checks that a tap shows the upgrade toast,
 * and that the menu has a settings item leading to the licensing screen but no contacts item.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GroupsFragmentTest extends AppTest {

	/** J6: groups listed by title with account, unchecked; a tap shows the upgrade toast; Settings opens LicensingUtility. */
	@Test
	public void groupsTabListsGroupsAndOffersSettings() {
		// Stored before the screen starts; it is the flag the launcher reads to choose between the
		// intro and the checker.
		prefs().edit().putBoolean("first_run", false).commit();
		Intent intent = new Intent(app, MainActivity.class).putExtra("starting-tab", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(android.R.id.list);
		// The shadow list creates its adapter's rows as children so that getChildCount and
		// getChildAt can read them.
		shadowOf(list).populateItems();
		String[][] rows = { { "Coworkers", "work@example.com" }, { "Family", "alice.baker@example.com" },
				{ "Friends", "alice.baker@example.com" } };
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tvGroupName)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tvAccountName)).getText().toString());
			assertFalse(((CheckBox) row.findViewById(R.id.cbRowSelection)).isChecked());
		}
		// The adapter's own item id for row 1 is passed so the click listener gets the real id.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals("Download Voice Choice 2.0", ShadowToast.getTextOfLatestToast());

		Menu menu = shadowOf(main).getOptionsMenu();
		assertNull(menu.findItem(R.id.action_contacts));
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(LicensingUtility.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
