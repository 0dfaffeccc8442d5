package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.voiceplus.VcPhone;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class DataMigrationTest extends AppTest {

	/**
	 * J5 and the parsing rules: numbers.dat split on spaces, dashes dropped; a leading 1 on either
	 * side still matches a contact; the rest are added with empty fields; success and listType stored.
	 */
	@Test
	public void numbersDatFillsTheDirectListMatchingContacts() throws Exception {
		write(app.getFilesDir(), "numbers.dat", "555-123-0001  5559870003 1-555-789-0005 555-456-0004 999-000-1111");
		migrate();
		assertEquals(Arrays.asList(
				new VcPhone("Alice Baker", "alice-lk", 2, "555-123-0001", null),
				new VcPhone("Bob Chen", "bob-lk", 3, "1-555-987-0003", null),
				new VcPhone("Carol Diaz", "carol-lk", 0, "555-456-0004", "Gym"),
				new VcPhone("Dan Evans", "dan-lk", 2, "5557890005", null),
				new VcPhone("", "", 0, "9990001111", "")), saved("directCallPhones"));
		assertNull(saved("googleVoicePhones"));
		assertTrue(prefs().getBoolean("migration_start", false));
		assertTrue(prefs().getBoolean("migration_success", false));
		assertTrue(prefs().getBoolean("directListMode", false));
		assertEquals("Direct Call List", prefs().getString("listType", null));
	}

	/** reverse.dat goes to the GV list (leading-1 match too); a legacy reverseFunc leaves GV mode and its listType. */
	@Test
	public void reverseDatFillsTheGvList() throws Exception {
		prefs().edit().putBoolean("reverseFunc", true).commit();
		write(app.getFilesDir(), "reverse.dat", "1(555)123-0002 8880001234");
		migrate();
		assertEquals(Arrays.asList(
				new VcPhone("Alice Baker", "alice-lk", 1, "(555) 123-0002", null),
				new VcPhone("", "", 0, "8880001234", "")), saved("googleVoicePhones"));
		assertNull(saved("directCallPhones"));
		assertFalse(prefs().getBoolean("directListMode", true));
		assertEquals("Google Voice List", prefs().getString("listType", null));
	}

	/**
	 * No files: no success stored. A missing internal file is taken from its voicechoice/*Backup.dat copy; a present one wins.
	 * numbers.dat fills the direct list even when GV mode is stored, and the stored mode is kept.
	 */
	@Test
	public void externalBackupsStandInForMissingFiles() throws Exception {
		migrate();
		assertFalse(prefs().contains("migration_success"));
		assertEquals("Direct Call List", prefs().getString("listType", null));

		File sd = new File(Environment.getExternalStorageDirectory(), "voicechoice");
		write(sd, "numbersBackup.dat", "7770001111");
		write(sd, "reverseBackup.dat", "8880001234");
		write(app.getFilesDir(), "numbers.dat", "5557890005");
		prefs().edit().putBoolean("directListMode", false).commit();
		migrate();
		assertEquals(Arrays.asList(new VcPhone("Dan Evans", "dan-lk", 2, "5557890005", null)), saved("directCallPhones"));
		assertEquals(Arrays.asList(new VcPhone("", "", 0, "8880001234", "")), saved("googleVoicePhones"));
		assertTrue(new File("/data/data/com.norlarex/files/reverse.dat").exists());
		assertTrue(prefs().getBoolean("migration_success", false));
		assertEquals("Google Voice List", prefs().getString("listType", null));
	}

	private void migrate() throws InterruptedException {
		Activity migration = Robolectric.buildActivity(DataMigration.class).setup().get();
		for (int i = 0; i < 100 && !migration.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(migration.isFinishing());
	}

	private static void write(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	@SuppressWarnings("unchecked")
	private static List<VcPhone> saved(String name) throws Exception {
		File file = new File("/data/data/com.norlarex", name);
		if (!file.exists()) return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (List<VcPhone>) in.readObject();
		}
	}
}
