package com.norlarex.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import com.norlarex.device.CallLogProvider;
import com.norlarex.device.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The device under Robolectric, shared by the start and the tests: the stand-in contacts and
 * call-log providers, /data/data/com.norlarex as the app's data dir, and the seed from
 * stubs/seed.txt.
 */
public class Device {

	public static final Path APP_DIR = Paths.get("/data/data/com.norlarex");
	public static final Path SEED = Paths.get("stubs/seed.txt");

	/**
	 * Registers both providers and links /data/data/com.norlarex to this test's data dir. Call
	 * once per test, before the app runs.
	 */
	public static void setUp() throws IOException {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
		Context context = RuntimeEnvironment.getApplication();
		// As on a device, the package manager keeps its own copy of the app's ApplicationInfo, so
		// what the app writes into getApplicationInfo() (VcFactory's flags &=) leaves the package
		// installed.
		PackageInfo installed = shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName());
		installed.applicationInfo = new ApplicationInfo(installed.applicationInfo);
		for (ComponentInfo[] components : new ComponentInfo[][]{installed.activities, installed.receivers}) {
			if (components == null) continue;
			for (ComponentInfo component : components) component.applicationInfo = installed.applicationInfo;
		}
		Files.createDirectories(APP_DIR.getParent());
		Files.deleteIfExists(APP_DIR);
		Files.createSymbolicLink(APP_DIR, context.getDataDir().toPath());
	}

	/** Inserts the groups, phones, memberships and calls of stubs/seed.txt. */
	public static void seed() throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			ContentValues values = new ContentValues();
			switch (f[0]) {
				case "group":
					values.put(Groups._ID, Long.parseLong(f[1]));
					values.put(Groups.TITLE, f[2]);
					values.put(Groups.ACCOUNT_NAME, f[3]);
					values.put(Groups.ACCOUNT_TYPE, f[4]);
					resolver.insert(Groups.CONTENT_URI, values);
					break;
				case "phone":
					values.put(Phone.CONTACT_ID, Long.parseLong(f[1]));
					values.put(Phone.DISPLAY_NAME, f[2]);
					values.put(Phone.LOOKUP_KEY, f[3]);
					values.put(Phone.NUMBER, f[4]);
					values.put(Phone.TYPE, Integer.parseInt(f[5]));
					values.put(Phone.LABEL, f[6].isEmpty() ? null : f[6]);
					resolver.insert(Phone.CONTENT_URI, values);
					break;
				case "member":
					values.put(Data.CONTACT_ID, Long.parseLong(f[1]));
					values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
					values.put(GroupMembership.GROUP_ROW_ID, Long.parseLong(f[2]));
					resolver.insert(Data.CONTENT_URI, values);
					break;
				case "call":
					values.put(CallLog.Calls.NUMBER, f[1]);
					values.put(CallLog.Calls.DATE, Long.parseLong(f[2]));
					resolver.insert(CallLog.Calls.CONTENT_URI, values);
					break;
				default:
					throw new IllegalArgumentException("seed line: " + line);
			}
		}
	}
}
