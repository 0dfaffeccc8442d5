package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.voiceplus.VcPhone;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;

/** ListHelper and PhoneHelper keep each mode's lists apart and save and load them. */
public class ListStorageTest extends AppTest {

	private final VcPhone direct = new VcPhone("Alice Baker", "alice-lk", 2, "(555) 123-0001", "");
	private final VcPhone gv = new VcPhone("Bob Chen", "bob-lk", 3, "1-555-987-0003", "");

	private void mode(boolean directMode) {
		prefs().edit().putBoolean("directListMode", directMode).commit();
	}

	/** Drops the lists held in memory, as a new process would start. */
	private static void dropStatics() throws Exception {
		for (Class<?> c : new Class<?>[] { ListHelper.class, PhoneHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
				f.setAccessible(true);
				f.set(null, null);
			}
		}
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
		assertFalse(PhoneHelper.activePhonesContain(app, direct));
		assertFalse(ListHelper.activeListContains(app, "5551230001"));
		PhoneHelper.addPhone(app, gv);
		PhoneHelper.savePhones(app);
		mode(true);
		assertActive(direct, "5551230001");
		dropStatics();
		assertActive(direct, "5551230001");
		mode(false);
		assertActive(gv, "15559870003");
	}

	@Test
	public void removePhoneRemovesItsNumberAndSaves() throws Exception {
		PhoneHelper.addPhone(app, direct);
		PhoneHelper.addPhone(app, gv);
		PhoneHelper.savePhones(app);
		assertEquals(Arrays.asList("5551230001", "15559870003"), ListHelper.getActiveList(app));
		assertTrue(PhoneHelper.removePhone(app, direct));
		PhoneHelper.savePhones(app);
		dropStatics();
		assertActive(gv, "15559870003");
	}
}
