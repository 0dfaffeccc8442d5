/*
 * Exercises the intro screen, started at a chosen tab through the starting-tab extra. It covers
 * the three tab titles, Next stopping at the last page, the two radio buttons storing the list
 * mode and swapping the explanation, and the install button with and without the package present.
 * It also checks where Done and Skip lead for each starting tab. The click helper presses the
 * first Button matching a text and idles the main looper so posted work runs before the asserts.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class IntroSetupTest extends AppTest {

	/** J2: three tabs; Next moves on and stops at the last page; the Voice Choice tab stores the mode; Done goes on. */
	@Test
	public void nextWalksTheTabsAndDoneOpensPermissionsChecker() {
		IntroSetup intro = start(0);
		ViewGroup tabs = intro.findViewById(R.id.tab_layout);
		assertEquals("Welcome", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Google Voice", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("Voice Choice", ((TextView) tabs.getChildAt(2)).getText().toString());
		// Two clicks reach page 2, the last one; a third Next, called directly with a null view,
		// must leave the pager there.
		click(intro, "Next");
		click(intro, "Next");
		intro.onClickNext(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ViewPager) intro.findViewById(R.id.pager)).getCurrentItem());

		TextView explanation = intro.findViewById(R.id.textViewExplanation);
		// The direct button stores directListMode false and shows the direct explanation; the
		// other button stores true and shows its own text.
		intro.findViewById(R.id.directCallDefault).performClick();
		assertFalse(prefs().getBoolean("directListMode", true));
		assertEquals(intro.getString(R.string.default_calls_direct), explanation.getText().toString());
		intro.findViewById(R.id.gvCallDefault).performClick();
		assertTrue(prefs().getBoolean("directListMode", false));
		assertEquals(intro.getString(R.string.default_calls_gv), explanation.getText().toString());

		click(intro, "Done");
		assertEquals(PermissionsChecker.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	/** J2: without Google Voice, Install opens the market; with it, the box is checked, Install hidden, hasGoogleVoice stored. */
	@Test
	public void googleVoiceTabFollowsTheInstalledPackage() {
		IntroSetup intro = start(1);
		assertFalse(((CheckBox) intro.findViewById(R.id.googleVoiceInstalled)).isChecked());
		// With the package absent, Install opens a market view intent and hasGoogleVoice is not
		// written at all, not even as false.
		click(intro, "Install Google Voice");
		Intent market = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.google.android.apps.googlevoice", market.getDataString());
		assertFalse(prefs().contains("hasGoogleVoice"));

		// A minimal package record with its applicationInfo is registered as installed, and then a
		// new intro is started to pick it up.
		PackageInfo gv = new PackageInfo();
		gv.packageName = "com.google.android.apps.googlevoice";
		gv.applicationInfo = new ApplicationInfo();
		gv.applicationInfo.packageName = gv.packageName;
		shadowOf(app.getPackageManager()).installPackage(gv);
		intro = start(1);
		assertTrue(((CheckBox) intro.findViewById(R.id.googleVoiceInstalled)).isChecked());
		assertEquals(View.GONE, intro.findViewById(R.id.buttonGetGoogleVoice).getVisibility());
		assertTrue(prefs().getBoolean("hasGoogleVoice", false));
	}

	/** J2: Skip at tab 0 opens PermissionsChecker; opened at tab 2 (List type) a legacy reverseFunc shows as direct and Done closes. */
	@Test
	public void skipGoesOnButDoneFromListTypeCloses() {
		IntroSetup intro = start(0);
		click(intro, "Skip");
		assertEquals(PermissionsChecker.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		// With the legacy reverseFunc flag set, starting at tab 2 stores directListMode false and
		// checks the direct button.
		prefs().edit().putBoolean("reverseFunc", true).commit();
		intro = start(2);
		assertFalse(prefs().getBoolean("directListMode", true));
		assertTrue(((RadioButton) intro.findViewById(R.id.directCallDefault)).isChecked());
		// Done from a start at tab 2 finishes without starting another screen, unlike Done from
		// tab 0.
		click(intro, "Done");
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	private IntroSetup start(int tab) {
		Intent intent = new Intent(app, IntroSetup.class).putExtra("starting-tab", tab);
		return Robolectric.buildActivity(IntroSetup.class, intent).setup().get();
	}

	private void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the given text, ignoring case, so
		// tab titles can match too; only the first Button found is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) if (v instanceof Button) { v.performClick(); break; }
		shadowOf(Looper.getMainLooper()).idle();
	}
}
