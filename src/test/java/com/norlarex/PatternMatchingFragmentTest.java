/*
 * Tests the Patterns tab of MainActivity, which lists CallPattern entries by display text, offers
 * a context menu to edit or delete them, and checks in the edit dialog that the text is digits.
 * open() seeds and saves patterns for the current mode, launches the activity and clicks the third
 * tab; longPress() lays the list out so rows exist, and edit() drives the dialog. After each
 * change the adapter rows are compared with the pattern file read back by Java deserialization,
 * patternDirectList for direct mode.
 */
package com.norlarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class PatternMatchingFragmentTest extends AppTest {

	private MainActivity act;

	@Test
	public void patternsTabListsEditsAndDeletes() throws Exception {
		// 800 goes into GV mode's patterns first, so the direct tab must leave it out and the
		// later removal in GV mode has something to remove.
		prefs().edit().putBoolean("directListMode", false).commit();
		seed("800");
		prefs().edit().putBoolean("directListMode", true).commit();
		open("555", "(617) 22");
		assertEquals(List.of("555", "(617) 22"), rows());

		// Add and the pause/wait checkbox only show a toast, and the box stays unchecked.
		act.findViewById(R.id.add_button).performClick();
		assertEquals("Download Voice Choice 2.0", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		CheckBox box = act.findViewById(R.id.cbAllPauseWait);
		box.performClick();
		assertEquals("Download Voice Choice 2.0", ShadowToast.getTextOfLatestToast());
		assertFalse(box.isChecked());

		// A valid edit closes the dialog and moves the edited pattern after the other one, in the
		// list and in the file.
		Dialog d = edit(0, "212");
		assertFalse(d.isShowing());
		assertEquals(List.of("(617) 22", "212"), rows());
		assertEquals(List.of("(617) 22", "212"), stored("patternDirectList"));

		// Context item 1 deletes the row.
		longPress(0).getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(List.of("212"), rows());
		assertEquals(List.of("212"), stored("patternDirectList"));
		// the same text from another string removes it too, in either mode
		assertTrue(ListHelper.removePattern(app, new String("212")));
		prefs().edit().putBoolean("directListMode", false).commit();
		assertTrue(ListHelper.removePattern(app, new String("800")));
		prefs().edit().putBoolean("directListMode", true).commit();

		shadowOf(act).clickMenuItem(R.id.action_pattern_settings);
		assertEquals(PatternSettings.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		shadowOf(act).clickMenuItem(R.id.action_settings);
		assertEquals(LicensingUtility.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/** The digit check: parentheses, spaces and hyphens are dropped before it and kept in the display text; other characters are refused. */
	@Test
	public void editDialogChecksDigits() throws Exception {
		open("555", "666");
		// A letter is refused: the dialog stays open with an error, and the screen is held in
		// portrait while it shows.
		Dialog d = edit(0, "55a5");
		assertTrue(d.isShowing());
		assertEquals("Invalid Entry - Digits Required", ((EditText) d.findViewById(R.id.editTextInEditDialog)).getError());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, act.getRequestedOrientation());
		d.findViewById(R.id.buttonCancel).performClick();
		idle();
		assertEquals(List.of("555", "666"), rows());

		// Spaces, parentheses and hyphens pass the check and the text is stored as typed; closing
		// the dialog hands orientation back to the sensor.
		assertFalse(edit(0, "1 (800) 55-5").isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, act.getRequestedOrientation());
		assertEquals(List.of("666", "1 (800) 55-5"), stored("patternDirectList"));
	}

	private void seed(String... displays) {
		// Each regex is ^, then the digits of the display text, then one or more digits; for
		// example, (617) 22 gives ^61722\d+.
		for (String s : displays) ListHelper.addPattern(app, new CallPattern(s, "^" + s.replaceAll("\\D", "") + "\\d+"));
		ListHelper.savePatterns(app);
	}

	private void open(String... displays) {
		seed(displays);
		prefs().edit().putBoolean("first_run", false).commit();
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.view.ViewGroup) act.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
		idle();
	}

	private ListView list() {
		return act.findViewById(android.R.id.list);
	}

	private List<String> rows() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) out.add((String) list().getAdapter().getItem(i));
		return out;
	}

	/** Long-presses a row and returns the context menu shown. */
	private AlertDialog longPress(int position) {
		// measure and layout in a 1000 by 1000 box make the ListView create row views, which
		// performLongClick needs.
		list().measure(1000, 1000);
		list().layout(0, 0, 1000, 1000);
		assertTrue(list().getChildAt(position).performLongClick());
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Context item Edit Pattern on a row, then types the text and taps Done. */
	private Dialog edit(int position, String text) {
		// Context item 0 is Edit Pattern.
		longPress(position).getListView().performItemClick(null, 0, 0);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editTextInEditDialog)).setText(text);
		d.findViewById(R.id.buttonDone).performClick();
		idle();
		return d;
	}

	/**
	 * Reads the serialized pattern list straight from the app data directory and returns each
	 * display text in stored order.
	 */
	private List<String> stored(String file) throws Exception {
		List<String> out = new ArrayList<>();
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("/data/data/com.norlarex/" + file))) {
			for (Object p : (List<?>) in.readObject()) out.add(((CallPattern) p).getDisplayText());
		}
		return out;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
