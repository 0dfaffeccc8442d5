/*
 * Tests PermissionsChecker, the screen that checks that the outgoing call and contacts permissions
 * are held before moving on to MainActivity. With both granted it starts MainActivity at tab 1 and
 * finishes. Otherwise it requests both with request code 0, and deny() answers each request as a
 * denial. Whether Retry or the app settings route is offered depends on
 * shouldShowRequestPermissionRationale, set on the package manager shadow before each denial.
 */
package com.norlarex;

import static android.Manifest.permission.PROCESS_OUTGOING_CALLS;
import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PermissionsCheckerTest extends AppTest {

	private static final String[] BOTH = { PROCESS_OUTGOING_CALLS, READ_CONTACTS };
	/**
	 * One result per entry of BOTH, in the same order.
	 */
	private static final int[] DENIED = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED };

	/** J3: with both permissions held, MainActivity opens at tab 1. */
	@Test
	public void bothPermissionsGrantedOpensMainActivityAtTab1() {
		shadowOf(app).grantPermissions(BOTH);
		PermissionsChecker checker = Robolectric.buildActivity(PermissionsChecker.class).setup().get();
		Intent main = shadowOf(checker).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// -1 as the default tells a missing extra apart from tab 0.
		assertEquals(1, main.getIntExtra("starting-tab", -1));
		assertTrue(checker.isFinishing());
	}

	/** J3: it asks; a denial with rationale offers Retry, a final one App settings; granted there, the return opens MainActivity. */
	@Test
	public void denialShowsRetryThenAppSettings() {
		shadowOf(app).denyPermissions(BOTH);
		ActivityController<PermissionsChecker> controller = Robolectric.buildActivity(PermissionsChecker.class).setup();
		PermissionsChecker checker = controller.get();
		ShadowActivity.PermissionsRequest asked = shadowOf(checker).getLastRequestedPermission();
		assertEquals(0, asked.requestCode);
		assertArrayEquals(BOTH, asked.requestedPermissions);

		// While a rationale is allowed, the user can still be asked, so Retry shows and the
		// settings button stays hidden.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
		deny(checker);
		assertEquals(View.VISIBLE, checker.findViewById(R.id.retryPermissionRequest).getVisibility());
		assertEquals(View.GONE, checker.findViewById(R.id.goToAppSystemSettings).getVisibility());
		// Retry sends a new request, which the next deny() answers.
		checker.findViewById(R.id.retryPermissionRequest).performClick();

		// No rationale after a denial means no further prompt, so the screen shows a toast and
		// points to app settings.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, false);
		deny(checker);
		assertEquals("Allow Permissions in App Settings", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, checker.findViewById(R.id.retryPermissionRequest).getVisibility());
		// The settings intent names this package through a package: URI.
		checker.findViewById(R.id.goToAppSystemSettings).performClick();
		Intent settings = shadowOf(checker).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.norlarex", settings.getDataString());

		// Pausing and stopping, granting, then restarting stands for the return from app settings;
		// the restart checks again and opens MainActivity.
		controller.pause().stop();
		shadowOf(app).grantPermissions(BOTH);
		controller.restart();
		assertEquals(MainActivity.class.getName(), shadowOf(checker).getNextStartedActivity().getComponent().getClassName());
	}

	/** Answers the pending permission request, denied, as the system returns it to the activity. */
	private static void deny(PermissionsChecker checker) {
		// The permission request shows up as a pending activity started for a result;
		// receiveResult answers it with the names and results extras.
		ShadowActivity.IntentForResult request = shadowOf(checker).getNextStartedActivityForResult();
		assertNotNull("no permission request pending", request);
		assertEquals(0, request.requestCode);
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, BOTH)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, DENIED);
		shadowOf(checker).receiveResult(request.intent, Activity.RESULT_OK, answer);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
