/*
 * Checks that direct mode and GV mode, chosen by the directListMode preference, keep separate
 * phone and number lists that survive being dropped from memory. The test adds one phone per mode,
 * then nulls the static caches of ListHelper and PhoneHelper by reflection so the next reads must
 * come from saved files, and runs a backup and a restore in between.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.voiceplus.VcPhone;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** ListHelper and PhoneHelper keep each mode's lists apart and save and load them. */
public class ListStorageTest extends AppTest {

	/**
	 * The formatted number must come back in the number list as bare digits, 5551230001, while the
	 * GV phone's 1-555-987-0003 keeps its leading 1 as 15559870003.
	 */
	private final VcPhone direct = new VcPhone("Alice Baker", "alice-lk", 2, "(555) 123-0001", "");
	private final VcPhone gv = new VcPhone("Bob Chen", "bob-lk", 3, "1-555-987-0003", "");

	/**
	 * commit is synchronous, so the mode is written before the next helper call reads it.
	 */
	private void mode(boolean directMode) {
		prefs().edit().putBoolean("directListMode", directMode).commit();
	}

	private void assertActive(VcPhone phone, String number) {
		assertEquals(Collections.singletonList(phone), PhoneHelper.getActivePhones(app));
		assertEquals(Collections.singletonList(number), ListHelper.getActiveList(app));
	}

	@Test
	public void eachModeKeepsItsOwnListsAcrossReload() throws Exception {
		PhoneHelper.addPhone(app, direct);
		PhoneHelper.savePhones(app);
		mode(false);
		// Right after the switch, the GV lists must not see the phone added in direct mode.
		assertFalse(PhoneHelper.activePhonesContain(app, direct));
		assertFalse(ListHelper.activeListContains(app, "5551230001"));
		PhoneHelper.addPhone(app, gv);
		PhoneHelper.savePhones(app);
		mode(true);
		assertActive(direct, "5551230001");
		// read back from the saved files, as a new process would
		for (String list : new String[] { "directCallNumbers", "googleVoiceNumbers" }) ReflectionHelpers.setStaticField(ListHelper.class, list, null);
		for (String list : new String[] { "directPhones", "googleVoicePhones" }) ReflectionHelpers.setStaticField(PhoneHelper.class, list, null);
		// a backup taken before the list was loaded holds the saved phones
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		PhoneHelper.backupPhoneList(app, sd);
		PhoneHelper.restoreBackup(app, sd);
		assertActive(direct, "5551230001");
		mode(false);
		// Switching modes after the reload must still find the GV phone, so each mode read its own
		// file.
		assertActive(gv, "15559870003");
	}
}
