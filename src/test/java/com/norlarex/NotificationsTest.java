/*
 * Checks the Notifications settings screen for three kinds of toast. For each kind, a checkbox
 * loads its stored flag, enables or disables the matching text preference, and writes its new
 * state when tapped; the text preference stores what is typed, or its default text if the input is
 * empty. Each table row holds the flag key, the text key, the default text and the flag's starting
 * state, and showAbort is forced false first so that row starts off.
 */
package com.norlarex;

import static org.junit.Assert.*;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import org.junit.Test;

public class NotificationsTest extends AppTest {

	/** Each flag loads from prefs, enables its text, and is stored; an empty text stores the default. */
	@Test
	public void flagsAndTextsStoredWithDefaults() {
		prefs().edit().putBoolean("showAbort", false).commit();
		Notifications a = SettingsScreensTest.start(Notifications.class, null);
		String[][] rows = { { "showWarning", "customWarning", "Warning: Voice Choice is OFF", "true" },
				{ "showAbort", "customAbort", "Voice Choice: Google Voice aborted", "false" },
				{ "showNonAbort", "customNonAbort", "Voice Choice: Google Voice permitted", "false" } };
		for (String[] r : rows) {
			boolean on = Boolean.parseBoolean(r[3]);
			CheckBoxPreference flag = (CheckBoxPreference) a.findPreference(r[0]);
			Preference text = a.findPreference(r[1]);
			assertEquals(r[0], on, flag.isChecked());
			assertEquals(r[1], on, text.isEnabled());
			assertEquals(r[2], text.getSummary());
			SettingsScreensTest.tap(a, r[0]);
			// The default given to getBoolean is the old state, so this fails if the tap wrote
			// nothing.
			assertEquals(r[0], !on, prefs().getBoolean(r[0], on));
			assertEquals(r[1], !on, text.isEnabled());
			SettingsScreensTest.change(text, "Text of " + r[1]);
			assertEquals("Text of " + r[1], prefs().getString(r[1], null));
			assertEquals("Text of " + r[1], text.getSummary());
			SettingsScreensTest.change(text, "");
			assertEquals(r[2], prefs().getString(r[1], null));
			assertEquals(r[2], text.getSummary());
		}
	}
}
