/*
 * Keeps the user out of MainActivity until the outgoing-call and read-contacts runtime permissions
 * are both granted. onCreate and onRestart check allPermissionsGranted. If both are granted they
 * forward to MainActivity and finish; if not, they request the permissions. The system's answer
 * comes back in onRequestPermissionsResult, which either forwards or shows RationaleFragment. That
 * fragment offers a retry button or a button for the app's system settings, and onClickButton
 * handles both. Before API level 23 (M) every permission counts as granted, so the activity
 * forwards at once.
 */
package com.norlarex;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class PermissionsChecker extends android.support.v7.app.c {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.permissions_checker);
		// Passing true skips the rationale check, so on first launch the system dialog is always
		// requested before any explanation appears.
		if (allPermissionsGranted()) openMainActivity();
		else requestPermissionsIfNeeded(true);
	}

	/**
	 * On releases before M, permissions are granted at install, so this returns true at once;
	 * otherwise both checks must pass.
	 */
	public boolean allPermissionsGranted() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| hasContactsPermission() && hasCallPermission()
		;
	}

	/**
	 * The platform returns true only after an earlier denial where further prompts were not
	 * blocked, so false for both means no request dialog can appear any more.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean needsPermissionRationale() {
		boolean callRationale = shouldShowRequestPermissionRationale(Manifest.permission.PROCESS_OUTGOING_CALLS);
		boolean contactsRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
		return callRationale || contactsRationale;
	}

	public static class RationaleFragment extends android.support.v4.b.m {
		@Override
		public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.permissions_rationale, container, false);
			Button retryPermissionRequest = (Button) rootView.findViewById(R.id.retryPermissionRequest);
			Button goToAppSystemSettings = (Button) rootView.findViewById(R.id.goToAppSystemSettings);
			// A ClassCastException follows if i() yields anything other than a PermissionsChecker.
			if (((PermissionsChecker) i()).needsPermissionRationale()) {
				// While a prompt is still possible, offer a retry; otherwise the settings button
				// is the only way forward, so exactly one of the two buttons is visible.
				retryPermissionRequest.setVisibility(View.VISIBLE);
				goToAppSystemSettings.setVisibility(View.GONE);
			} else {
				retryPermissionRequest.setVisibility(View.GONE);
				goToAppSystemSettings.setVisibility(View.VISIBLE);
			}
			return rootView;
		}
	}

	/**
	 * A new fragment tagged "rationale" is placed in R.id.content only when the existing-fragment
	 * result is null, so repeated denials do not add copies.
	 */
	private void showRationaleFragment() {
		android.support.v4.b.m existingFragment = e().a(new Bundle(), "rationale");
		if (existingFragment==null) {
			android.support.v4.b.m newFragment = new RationaleFragment();
			e().a().b(R.id.content, newFragment, "rationale").b();
		}
	}
	
	private void openMainActivity() {
		// Tab index 1 travels as the "starting-tab" extra, and finish() drops this screen so Back
		// does not return to it.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("starting-tab", 1);
		startActivity(intent);		
		finish();
	}

	/**
	 * With true the request always goes out; with false it is repeated only while a rationale may
	 * be shown, and otherwise the rationale screen with its settings button appears instead.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void requestPermissionsIfNeeded(boolean attemptRequestDisregardRationale) {
		if (attemptRequestDisregardRationale || needsPermissionRationale()) {
			// Request code 0 is the value onRequestPermissionsResult matches on.
			requestPermissions(new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS,
							Manifest.permission.READ_CONTACTS}, 0);
		} else showRationaleFragment();
	}

	public boolean hasCallPermission() {
		return android.support.v4.c.d.a(this,
				Manifest.permission.PROCESS_OUTGOING_CALLS)
				== PackageManager.PERMISSION_GRANTED;
	}

	public boolean hasContactsPermission() {
		return android.support.v4.c.d.a(this,
				Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Dispatches by view id: retry re-requests only if a rationale may still be shown, and the
	 * settings button opens this app's details screen.
	 */
	public void onClickButton(View v) {
		switch (v.getId()) {
			case R.id.retryPermissionRequest:
				requestPermissionsIfNeeded(false);
				break;
			case R.id.goToAppSystemSettings:
				Intent intent = new Intent(
						android.provider.Settings
								.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The "package" scheme with this package name selects the details page of this
				// app.
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
		}
	}

	/**
	 * Coming back to this screen, for example from system settings, re-checks the grants, so
	 * permissions allowed there open MainActivity without further input.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (allPermissionsGranted()) openMainActivity();
		else {
			requestPermissionsIfNeeded(false);
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(
				requestCode, permissions, grantResults);
		switch(requestCode) {
			case 0:
				if (allPermissionsGranted()) openMainActivity();
				else {
					// No rationale after a denial means the user blocked further prompts, so the
					// snackbar points to App Settings before the rationale screen is shown.
					if (!needsPermissionRationale()) {
						Snackbar.a(findViewById(android.R.id.content), "Allow Permissions in App Settings", 0).a();
					}
					showRationaleFragment();
				}
				break;
			default:
		}
	}

}
