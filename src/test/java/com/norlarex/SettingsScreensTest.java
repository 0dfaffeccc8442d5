/*
 * Drives the settings screens row by row, as a user would, and checks which screen each row opens,
 * what each preference stores, and that gated features stay off and show the GATE toast. start
 * builds and resumes a screen; tap clicks the list row holding a preference; change hands a value
 * straight to that preference's change listener; next takes the latest activity started. Each
 * helper that triggers work idles the main looper so posted work has run before the checks read
 * toasts, intents or stored values.
 */
package com.norlarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsScreensTest extends AppTest {

	/**
	 * The toast text the gated checkboxes and rows are expected to show instead of acting.
	 */
	private static final String GATE = "Download Voice Choice 2.0";

	@Test
	public void hubOpensGeneralExtraAndHelp() {
		LicensingUtility a = start(LicensingUtility.class, null);
		tap(a, "generalSettings");
		assertEquals(Settings.class.getName(), next(a).getComponent().getClassName());
		tap(a, "extraSettings");
		assertEquals(SettingsExtra.class.getName(), next(a).getComponent().getClassName());
		tap(a, "helpFeedbackAbout");
		assertEquals(SettingsHelp.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void generalKeepsVoiceChoiceOnAndOpensListType() {
		// Stored as false first, so the later checks show that after the tap both the checkbox and
		// the stored value are true.
		prefs().edit().putBoolean("voiceChoiceOn", false).commit();
		Settings a = start(Settings.class, null);
		tap(a, "voiceChoiceOn");
		assertEquals(GATE, ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBoxPreference) a.findPreference("voiceChoiceOn")).isChecked());
		assertTrue(prefs().getBoolean("voiceChoiceOn", false));
		// Cleared so the next toast check can only pass if the editNotifications tap shows its own
		// toast.
		ShadowToast.reset();
		tap(a, "editNotifications");
		assertEquals(GATE, ShadowToast.getTextOfLatestToast());
		// A gated row opens nothing: next gives null when no activity has been started since the
		// last call.
		assertNull(next(a));
		tap(a, "listType");
		Intent i = next(a);
		assertEquals(IntroSetup.class.getName(), i.getComponent().getClassName());
		// The default -1 tells a missing extra apart from tab 2.
		assertEquals(2, i.getIntExtra("starting-tab", -1));
	}

	@Test
	public void extraListsSmsAppsAndOpensSubScreens() {
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:2345678910"));
		// Each row is package, activity class and label; all three are registered for the same
		// sms: intent, so the package manager shadow resolves it to three apps.
		String[][] apps = { { "com.android.mms", "com.android.mms.ui.ComposeMessageActivity", "Messaging" },
				{ "org.texter", "org.texter.Send", "Texter" }, { "com.norlarex", "com.norlarex.Sms", "Me" } };
		for (String[] e : apps) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = e[0];
			ri.activityInfo.name = e[1];
			ri.activityInfo.applicationInfo = new ApplicationInfo();
			ri.activityInfo.applicationInfo.packageName = e[0];
			ri.activityInfo.applicationInfo.nonLocalizedLabel = e[2];
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(sms, ri);
		}
		SettingsExtra a = start(SettingsExtra.class, null);
		ListPreference smsApp = (ListPreference) a.findPreference("smsApp");
		// Only two entries: the activity in the app's own package com.norlarex is expected to be
		// left out, and com.android.mms to be shown as Android Messaging rather than its label
		// Messaging.
		assertArrayEquals(new CharSequence[] { "Android Messaging", "Texter" }, smsApp.getEntries());
		assertArrayEquals(new CharSequence[] { "com.android.mms#@#com.android.mms.ui.ComposeMessageActivity",
				"org.texter#@#org.texter.Send" }, smsApp.getEntryValues());
		assertTrue(prefs().getBoolean("hasStockSms", false));
		tap(a, "quickDial");
		assertEquals(QuickDial.class.getName(), next(a).getComponent().getClassName());
		tap(a, "dialThruGV");
		assertEquals(DialThruGV.class.getName(), next(a).getComponent().getClassName());
		tap(a, "patternSettings");
		assertEquals(PatternSettings.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void quickDialStaysOffAndStoresCode() {
		// Stored before start, so the summary shows the saved code as the screen opens.
		prefs().edit().putString("quickDialCode", "#9").commit();
		QuickDial a = start(QuickDial.class, null);
		Preference code = a.findPreference("quickDialCode");
		assertEquals("Current code is: #9", code.getSummary());
		tap(a, "quickDialOn");
		assertEquals(GATE, ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBoxPreference) a.findPreference("quickDialOn")).isChecked());
		// change returns the listener's answer; true means the value was accepted.
		assertTrue(change(code, "*7"));
		assertEquals("*7", prefs().getString("quickDialCode", null));
		assertEquals("Current code is: *7", code.getSummary());
		// An empty code is expected to be stored and shown as +, not as the empty string.
		change(code, "");
		assertEquals("+", prefs().getString("quickDialCode", null));
		assertEquals("Current code is: +", code.getSummary());
	}

	@Test
	public void dialThruGvForcedOffAndStoresItsFields() {
		// Stored as true so the check right after start shows that the screen itself turns it off.
		prefs().edit().putBoolean("dialThruGVOn", true).commit();
		DialThruGV a = start(DialThruGV.class, null);
		assertFalse(prefs().getBoolean("dialThruGVOn", true));
		tap(a, "dialThruGVOn");
		assertEquals(GATE, ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBoxPreference) a.findPreference("dialThruGVOn")).isChecked());
		ListPreference pause = (ListPreference) a.findPreference("pauseLength");
		assertEquals(5, pause.getEntries().length);
		assertArrayEquals(new CharSequence[] { "1", "2", "3", "4", "5" }, pause.getEntryValues());
		// Entry value at index 2 is "3", the value the check below expects stored.
		change(pause, pause.getEntryValues()[2]);
		change(a.findPreference("userNumber"), "5551234567");
		change(a.findPreference("userPassword"), "secret");
		// Checkbox values go in as Boolean, as a checkbox hands on its new state.
		change(a.findPreference("useInitialWait"), true);
		change(a.findPreference("useStar"), true);
		assertEquals("3", prefs().getString("pauseLength", null));
		assertEquals("5551234567", prefs().getString("userNumber", null));
		assertEquals("secret", prefs().getString("userPassword", null));
		assertTrue(prefs().getBoolean("useInitialWait", false));
		assertTrue(prefs().getBoolean("useStar", false));
	}

	@Test
	public void patternSettingsStayOffAndShowHelp() {
		PatternSettings a = start(PatternSettings.class, null);
		tap(a, "patternMatchingOn");
		assertEquals(GATE, ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBoxPreference) a.findPreference("patternMatchingOn")).isChecked());
		assertTrue(a.findPreference("pattern_help").getSummary().toString()
				.contains("(123)555 will match with 123-555-4567"));
	}

	@Test
	public void helpShowsVersionAndFaq() {
		SettingsHelp a = start(SettingsHelp.class, null);
		assertEquals("Number: 1 Name: 1.0", a.findPreference("version").getSummary());
		tap(a, "faq");
		Intent i = next(a);
		assertEquals(Settings_FAQ.class.getName(), i.getComponent().getClassName());
		// The intent the row started is used to build the FAQ screen, so it gets the same extras.
		Settings_FAQ faq = start(Settings_FAQ.class, i);
		assertTrue(faq.findPreference("what_is_voice_choice").getSummary().toString().startsWith("Voice Choice enables"));
		assertTrue(faq.findPreference("how_do_i_set_this_up").getSummary().toString().startsWith("1) Install Google Voice app"));
		assertTrue(faq.findPreference("how_does_texting_work").getSummary().toString().startsWith("1) Go to Voice Choice setting"));
	}

	/**
	 * setup runs create, start, post-create, resume and visible; the idle then runs what those
	 * steps posted to the main looper.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Taps the preference's row in the screen's list, as a user does. */
	static void tap(PreferenceActivity a, String key) {
		// Rows are matched by identity with the preference found; a key with no row, or with no
		// preference at all, fails the test.
		Preference p = a.findPreference(key);
		ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == p) {
				// The preference screen, as the list's click listener, looks the row up by
				// position and runs the preference's own click handling, so the null row view is
				// not needed.
				a.getListView().performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + key);
	}

	/** A value entered in the preference's dialog, as the dialog hands it on. */
	static boolean change(Preference p, Object value) {
		// The listener is called directly, so no dialog opens and the preference does not persist
		// the value itself; only what the listener stores or sets takes effect. A preference
		// without a listener throws a NullPointerException here.
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	private static Intent next(Activity a) {
		// Robolectric removes the intent it returns from the shadow's list, so each call gives the
		// next one, or null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}
}
