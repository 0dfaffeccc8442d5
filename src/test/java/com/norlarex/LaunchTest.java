/*
 * Checks the launcher: its layout shows the app's title first and it waits before starting the
 * next screen. That screen is the intro on first run and the permissions checker afterwards. A
 * pause and resume inside the wait still yields one start and a finish.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LaunchTest extends AppTest {

	/** J1: app_launcher shows; 750 ms later IntroSetup opens on first run, PermissionsChecker later. */
	@Test
	public void launcherOpensIntroOnFirstRunThenPermissionsChecker() {
		assertEquals(IntroSetup.class.getName(), launchedAfterDelay());
		// Once first_run is stored as false, the same launch picks the checker.
		prefs().edit().putBoolean("first_run", false).commit();
		assertEquals(PermissionsChecker.class.getName(), launchedAfterDelay());
	}

	/** Paused and resumed within the delay, the launcher still opens one screen, then finishes. */
	@Test
	public void launcherOpensOneScreenAndFinishes() {
		ActivityController<VcFactory> controller = Robolectric.buildActivity(VcFactory.class).setup();
		// The second getNextStartedActivity below must be null, so pausing and resuming does not
		// schedule a second start.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
		assertEquals(IntroSetup.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(controller.get().isFinishing());
	}

	private String launchedAfterDelay() {
		Activity launcher = Robolectric.buildActivity(VcFactory.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Voice Choice", ((TextView) layout.getChildAt(0)).getText().toString());
		// Nothing has started after 600 ms but something has after 750, so the delay is over 600
		// ms and at most 750 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertNull(shadowOf(launcher).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
	}
}
