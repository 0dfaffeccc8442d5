/*
 * Drives MainActivity through Robolectric from launch: tab titles and the starting tab, the action
 * bar title in each mode, and when it starts DataMigration or asks about an unfinished migration.
 * Each scenario is set by writing first_run, migration_start and directListMode before the
 * activity is built. The migration prompt is answered through answer(), which builds a fresh
 * activity for each button, so each answer is judged on a new launch.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

public class MainActivityTest extends AppTest {

	/** J4: tabs Groups / Numbers / Patterns with Numbers first, direct title, DataMigration on first run, Back to the back. */
	@Test
	public void firstRunShowsNumbersTabAndStartsDataMigration() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = main.findViewById(R.id.tab_layout);
		String[] titles = { "Groups", "Numbers", "Patterns" };
		for (int i = 0; i < 3; i++) assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		// Pager item 1 is the second tab, Numbers, since Groups sits at index 0.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Direct Call Filters", main.getActionBar().getTitle().toString());
		// The migration is started for a result, and getNextStartedActivityForResult pops it, so
		// it can be read only once.
		ShadowActivity.IntentForResult migration = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DataMigration.class.getName(), migration.intent.getComponent().getClassName());
		assertFalse(prefs().getBoolean("first_run", true));
		main.onBackPressed();
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	/** J4: GV mode titles "GV Call Filters"; a later run with no legacy files neither migrates nor prompts. */
	@Test
	public void gvModeTitleAndNoPromptWithoutLegacyFiles() {
		// first_run false with migration_start true stands for a later launch after a migration
		// was begun; with no numbers.dat on disk, nothing is started and no dialog shows.
		prefs().edit().putBoolean("first_run", false).putBoolean("migration_start", true)
				.putBoolean("directListMode", false).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("GV Call Filters", main.getActionBar().getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** J4: an unfinished migration with numbers.dat left prompts: Ask later keeps asking, Yes migrates, No stores success. */
	@Test
	public void unfinishedMigrationPromptsYesAskLaterNo() throws Exception {
		prefs().edit().putBoolean("first_run", false).putBoolean("migration_start", true).commit();
		// Leaves a legacy numbers.dat under the app's files directory so the launch finds data to
		// migrate.
		Files.createDirectories(Paths.get("/data/data/com.norlarex/files"));
		Files.write(Paths.get("/data/data/com.norlarex/files/numbers.dat"), "5551230001".getBytes());

		// The order matters: Ask later leaves migration_success unset, so the next launch prompts
		// again and the Yes and No answers each get a dialog of their own.
		answer(DialogInterface.BUTTON_NEUTRAL, "Ask later");
		assertFalse(prefs().contains("migration_success"));
		MainActivity main = answer(DialogInterface.BUTTON_POSITIVE, "Yes, try now");
		assertEquals(DataMigration.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		answer(DialogInterface.BUTTON_NEGATIVE, "No");
		assertTrue(prefs().getBoolean("migration_success", false));
	}

	/**
	 * Launches a new activity, takes the latest dialog it showed, checks the button label and
	 * clicks it; idling the main looper runs whatever the click posted before the caller checks
	 * preferences or started activities.
	 */
	private MainActivity answer(int which, String label) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		Button button = dialog.getButton(which);
		assertEquals(label, button.getText().toString());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
