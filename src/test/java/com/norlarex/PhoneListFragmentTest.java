/*
 * Tests the Numbers tab: PhoneListFragment's list of saved phones and their badges, context menu
 * and multi-select removal, the options menu that opens other screens or clears the list, and
 * backup and restore on external storage behind a storage permission. Phones are saved through
 * PhoneHelper before start() launches MainActivity and takes the fragment's ListView, so each
 * start() reloads what was saved. After each change the shown names are compared with the sorted
 * names read from the saved phone file, with the main looper idled first so posted work and dialog
 * clicks complete.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.voiceplus.VcPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneListFragmentTest extends AppTest {
	private MainActivity activity;
	/**
	 * Set anew by every start(), so a second start() replaces both fields.
	 */
	private ListView list;

	/**
	 * Each call adds one phone and rewrites the saved file at once.
	 */
	private void save(String name, String lookup, int type, String number, String label) {
		PhoneHelper.addNewPhone(app, name, lookup, type, number, label);
		PhoneHelper.savePhones(app);
	}

	private void start() {
		prefs().edit().putBoolean("first_run", false).commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The fragment is found by type among those attached; if none matches, list keeps its old
		// value.
		for (Fragment f : activity.getFragmentManager().getFragments())
			if (f instanceof PhoneListFragment) list = ((PhoneListFragment) f).a();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/**
	 * Pops the next started activity, so each call sees only the screen this menu item opened.
	 */
	private String opens(int id) {
		menu(id);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Confirms the latest dialog, the one shown by the preceding menu click.
	 */
	private void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private String text(int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) names.add(text(i, R.id.tvContactName));
		return names;
	}

	@Test
	public void numbersTabShowsSavedPhonesAndMenus() throws Exception {
		start();
		// With nothing saved, the empty view shows.
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		photo(2);
		// Saved under a name the list does not show: its row appears under a different name.
		save("Old Name", "bob-lk", 3, "1-555-987-0003", null);
		save("Zed", "", 0, "555-000-0009", "Boat");
		save("Alice Baker", "alice-lk", 2, "555-123-0001", null);
		start();
		// Rows come out in name order here, not in the order saved.
		assertEquals(List.of("Alice Baker", "Bob Chen", "Zed"), names());
		// Type 3 shows as Work, and a phone with a custom label shows that label.
		assertEquals("Work", text(1, R.id.tvPhoneType));
		assertEquals("Boat", text(2, R.id.tvPhoneType));
		// assertSame checks identity: rows 0 and 2 draw the very same bitmap object, while row 1
		// draws another.
		assertNotSame(badge(0), badge(1));
		assertSame(badge(0), badge(2));

		// Context item id 1 on row 1 removes that phone from the rows and from directCallPhones.
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(1, 1));
		idle();
		assertEquals(List.of("Alice Baker", "Zed"), names());
		assertEquals(List.of("Alice Baker", "Zed"), savedNames("directCallPhones"));
		assertEquals(ContactPhoneList.class.getName(), opens(R.id.action_contacts));
		assertEquals(ManualEntry.class.getName(), opens(R.id.action_add_number));
		assertEquals(LicensingUtility.class.getName(), opens(R.id.action_settings));
		// Clear asks first; once confirmed, both the rows and the saved file are empty.
		menu(R.id.action_clear);
		yes();
		assertEquals(0, list.getChildCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(List.of(), savedNames("directCallPhones"));
	}

	/** A badge recycled from a row whose photo still loads shows the photo of its new row. */
	@Test
	public void recycledBadgeKeepsItsRowsPhoto() throws Exception {
		photo(2);
		ArrayList<VcPhone> phones = new ArrayList<>();
		// Thirteen phones, A10 to A22, fill positions 0 to 12, so the phone with a lookup key
		// lands at position 13.
		for (int i = 10; i < 23; i++) phones.add(new VcPhone("A" + i, "", 0, "5550000" + i, "Boat"));
		phones.add(new VcPhone("Bob Chen", "bob-lk", 3, "1-555-987-0003", null));
		start();
		ContactPhoneAdapter adapter = new ContactPhoneAdapter(activity, R.layout.main_row_new, phones);
		// Row 13 is built first and starts its photo load; the same view is then reused for
		// position 0 before that load is awaited.
		View row = adapter.getView(13, null, list);
		// The check means something only if the adapter recycles the view passed in.
		assertSame(row, adapter.getView(0, row, list));
		awaitPhotoTasks(adapter);
		// After the pending photo tasks finish, the recycled badge must still show position 0's
		// placeholder, not the late photo for position 13.
		assertSame(ReflectionHelpers.getField(adapter, "placeholderPhoto"),
				((BitmapDrawable) ((ImageView) row.findViewById(R.id.quickContactBadge)).getDrawable()).getBitmap());
	}

	@Test
	public void multiSelectRemovesCheckedRows() throws Exception {
		save("Bob Chen", "bob-lk", 3, "1-555-987-0003", null);
		save("Zed", "", 0, "555-000-0009", "Boat");
		save("Alice Baker", "alice-lk", 2, "555-123-0001", null);
		start();
		// One row is checked directly and one by click, which makes two, as the action mode title
		// shows.
		list.setItemChecked(0, true);
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The ListView's private mChoiceActionMode field is read to reach the action mode that
		// multi-select started.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		assertEquals("2 Selected", mode.getTitle().toString());
		mode.getMenu().performIdentifierAction(R.id.context_remove, 0);
		idle();
		assertEquals(List.of("Bob Chen"), names());
		assertEquals(List.of("Bob Chen"), savedNames("directCallPhones"));
		// Removing a phone also drops its digits from the number list.
		assertFalse(ListHelper.activeListContains(app, "5550000009"));
	}

	@Test
	public void backupThenRestoreReloadsTheList() throws Exception {
		// Write permission is granted up front, so backup goes straight to its confirmation
		// dialog.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		save("Bob Chen", "bob-lk", 3, "1-555-987-0003", null);
		save("Alice Baker", "alice-lk", 2, "555-123-0001", null);
		start();
		menu(R.id.action_backup);
		yes();
		assertEquals("Backup successful", ShadowToast.getTextOfLatestToast());
		// Direct mode writes directPhonesBackup in the backup folder on external storage.
		assertTrue(backup("directPhonesBackup").isFile());
		menu(R.id.action_clear);
		yes();
		menu(R.id.action_restore);
		yes();
		assertEquals("Backup restored successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Alice Baker", "Bob Chen"), names());
		assertEquals(List.of("Alice Baker", "Bob Chen"), savedNames("directCallPhones"));
		// Restore also rebuilds the number list, keeping the leading 1.
		assertTrue(ListHelper.activeListContains(app, "15559870003"));
	}

	@Test
	public void gvModeBacksUpItsOwnListAndRestoreWithoutBackupKeepsIt() throws Exception {
		prefs().edit().putBoolean("directListMode", false).commit();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		save("Zed", "", 0, "555-000-0009", "Boat");
		start();
		// With no backup file, restore shows a toast and leaves the list as it was.
		menu(R.id.action_restore);
		yes();
		assertEquals("No backup found", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Zed"), names());
		menu(R.id.action_backup);
		yes();
		assertTrue(backup("gvPhonesBackup").isFile());
		// GV mode writes its own backup file and leaves the direct one absent.
		assertFalse(backup("directPhonesBackup").exists());
		menu(R.id.action_clear);
		yes();
		// Resetting the dialog record lets the null check below prove that an empty list gets no
		// confirmation dialog.
		ShadowAlertDialog.reset();
		menu(R.id.action_backup);
		assertEquals("Nothing to backup - Your list is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void storagePermissionIsAskedThenAppSettingsAfterDenial() throws Exception {
		save("Zed", "", 0, "555-000-0009", "Boat");
		start();
		// Without read permission, restore first asks for it; granting it leads on to the restore
		// confirmation.
		answer(R.id.action_restore, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Restore list"));
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		answer(R.id.action_backup, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
		// After the denial, the next backup attempt shows a toast and opens this package's app
		// settings page.
		menu(R.id.action_backup);
		assertEquals("Allow Storage Permission & Try Again", ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.norlarex", settings.getDataString());
	}

	/**
	 * Clicks a menu item, checks that exactly this one permission was requested, and answers with
	 * the given result through the pending activity result.
	 */
	private void answer(int menuId, String permission, int result) {
		menu(menuId);
		Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(List.of(permission), List.of(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
		idle();
	}

	private File backup(String name) {
		return new File(Environment.getExternalStorageDirectory(), "voicechoice/" + name);
	}

	/** A context menu item on this row, as the framework hands it on a long press. */
	private RoboMenuItem contextItem(int id, int row) {
		// The menu info a long press would carry, with position and id both set to the row index.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(row), row, row);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** Names in the app's saved phone list file, sorted. */
	@SuppressWarnings("unchecked")
	private List<String> savedNames(String file) throws Exception {
		List<String> names = new ArrayList<>();
		// Reads the Java-serialized phone list from the app data directory; sorting makes the
		// comparison ignore stored order.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("/data/data/com.norlarex/" + file))) {
			for (VcPhone p : (List<VcPhone>) in.readObject()) names.add(p.getName());
		}
		Collections.sort(names);
		return names;
	}

	private Bitmap badge(int row) {
		return ((BitmapDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.quickContactBadge)).getDrawable()).getBitmap();
	}
}
