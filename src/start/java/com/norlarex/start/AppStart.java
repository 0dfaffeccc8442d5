/*
 * Walks the app from its launcher through every screen it starts, printing each screen's class
 * name and shown texts, then taps the Groups tab on the main screen and prints that. Each hop
 * pulls the next started intent from the current activity, builds that activity with the intent,
 * lets it settle and prints it. Permissions are granted just before the checker is built, and the
 * intro is skipped so that it starts its successor.
 */
package com.norlarex.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlarex.IntroSetup;
import com.norlarex.MainActivity;
import com.norlarex.VcFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: opens the app from its launcher on the stand-in device, follows each screen it
 * starts, and prints each screen's class and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The providers must be registered before seed, because seed inserts its rows through
		// them.
		Device.setUp();
		Device.seed();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Activity activity = Robolectric.buildActivity(VcFactory.class).setup().get();
		print(activity);
		// 750 ms of looper time lets the launcher's delayed start fire; LaunchTest shows that
		// nothing has started at 600 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));

		List<String> reached = new ArrayList<>();
		Activity main = null;
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Stops after six screens, so screens that keep starting each other cannot loop forever.
		while (next != null && reached.size() < 6) {
			String name = next.getComponent().getClassName();
			if (name.endsWith(".PermissionsChecker")) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
						Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS);
			}
			// asSubclass throws if the started component is not an Activity.
			activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next)
					.setup().get();
			settle(activity);
			reached.add(name);
			if (activity instanceof MainActivity) main = activity;
			print(activity);
			if (activity instanceof IntroSetup) ((IntroSetup) activity).onClickSkip(null);
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(main);

		// Back on the main screen, the user taps the Groups tab.
		tap(main.getWindow().getDecorView(), "Groups");
		settle(main);
		print(main);
	}

	/** Clicks the shown text view that reads this text. */
	private static boolean tap(View view, String text) {
		// The search is depth-first in child order: a hidden view's whole subtree is skipped, the
		// first match wins, and that view's click result is returned.
		if (!view.isShown()) return false;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) if (tap(group.getChildAt(i), text)) return true;
		}
		return false;
	}

	/** Runs the main looper until the screen's background work is done (at most 5 s). */
	private static void settle(Activity activity) throws InterruptedException {
		// Runs at most 50 rounds of 100 ms looper time, each followed by 100 ms of real sleep so
		// background threads can progress. It ends as soon as the latest dialog is gone or hidden,
		// or the activity is finishing.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing() || activity.isFinishing()) break;
			Thread.sleep(100);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		// Lays the decor out at a fixed 480 by 800 px so list views fill in their rows before the
		// texts are read.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		printTexts(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   [dialog]");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) System.out.println("   " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
