/*
 * Extra settings screen whose entries link to QuickDial, DialThruGV and PatternSettings. On every
 * resume it refills the smsApp list with the activities that can send to an sms: address. Each
 * candidate becomes an AppEntry, and AppEntryList collects them. The list also keeps parallel
 * label and value lists, which become the ListPreference's entries and entry values in the same
 * order.
 */
package com.norlarex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsExtra extends PreferenceActivity {

	private SharedPreferences preferences;
	private ListPreference smsAppPreference;
	private SharedPreferences.Editor preferencesEditor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("prefs");
		addPreferencesFromResource(R.layout.settings_extra);
		preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		smsAppPreference = (ListPreference) findPreference("smsApp");
		Preference quickDialPreference = findPreference("quickDial");
		Preference dialThruGVPreference = findPreference("dialThruGV");
		Preference patternSettingsPreference = findPreference("patternSettings");
		// Attaching an intent makes a click on each entry start that activity with no listener
		// needed.
		quickDialPreference.setIntent(new Intent(this, QuickDial.class));
		dialThruGVPreference.setIntent(new Intent(this, DialThruGV.class));
		patternSettingsPreference.setIntent(new Intent(this, PatternSettings.class));
	}

	/**
	 * One resolved send-to activity: the label shown in the list plus the package and activity
	 * that identify it.
	 */
	private class AppEntry {
		public CharSequence label;
		public String packageName;
		public String activityName;

		public AppEntry(CharSequence label, String packageName, String activityName) {
			this.label = label;
			this.packageName = packageName;
			this.activityName = activityName;
		}
	}

	/**
	 * Labels and values grow in step with the stored entries, so index i of getLabels and
	 * getValues always describes the same app.
	 */
	private class AppEntryList extends ArrayList {
		public ArrayList labels;
		public ArrayList values;

		public AppEntryList() {
			labels = new ArrayList();
			values = new ArrayList();
		}

		public boolean addEntry(AppEntry entry) {
			labels.add(entry.label);
			// value format: "<package>#@#<activity>"
			values.add(entry.packageName + "#@#" + entry.activityName);
			return super.add(entry);
		}

		/**
		 * Plain add calls go through addEntry so the parallel lists cannot drift apart; a
		 * non-AppEntry argument throws ClassCastException.
		 */
		@Override
		public boolean add(Object object) {
			return addEntry((AppEntry) object);
		}

		public CharSequence[] getLabels() {
			return (CharSequence[]) labels.toArray(new CharSequence[labels.size()]);
		}

		public CharSequence[] getValues() {
			return (CharSequence[]) values.toArray(new CharSequence[values.size()]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEntryList appEntryList = new AppEntryList();
			PackageManager packageManager = getPackageManager();
			// Any sms: number is enough for queryIntentActivities to find the activities handling
			// ACTION_SENDTO for that scheme, and MATCH_DEFAULT_ONLY keeps only those that accept
			// the default category.
			Uri sampleUri = Uri.parse("sms:2345678910");
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, sampleUri);
			List<ResolveInfo> smsApps = packageManager.queryIntentActivities(sendIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			int numberOfSmsApps = smsApps.size();
			for (int intResolveInfo = 0; intResolveInfo < numberOfSmsApps; intResolveInfo++) {
				CharSequence label = smsApps.get(intResolveInfo).activityInfo.applicationInfo
						.loadLabel(packageManager);
				String packageName = smsApps.get(intResolveInfo).activityInfo.packageName;
				String activityName = smsApps.get(intResolveInfo).activityInfo.name;
				// The platform's stock messaging compose activity gets a fixed label and sets
				// hasStockSms; the flag is only ever written as true here, never cleared.
				if (packageName.equalsIgnoreCase("com.android.mms")
						&& activityName.equalsIgnoreCase("com.android.mms.ui.ComposeMessageActivity")) {
					preferencesEditor.putBoolean("hasStockSms", true);
					preferencesEditor.commit();
					label = "Android Messaging";
				}
				// The app's own package is left out so it cannot be chosen as its own texting
				// target.
				if (!packageName.equalsIgnoreCase("com.norlarex"))
					appEntryList.addEntry(new AppEntry(label, packageName, activityName));
			}
			// Entries and entry values must match in length and order, which AppEntryList keeps by
			// building both together.
			smsAppPreference.setEntries(appEntryList.getLabels());
			smsAppPreference.setEntryValues(appEntryList.getValues());
			smsAppPreference.setDialogIcon(R.drawable.ic_menu_start_conversation);
	}
	

}
