/*
 * Help screen. Its version entry's summary shows the installed version code and version name, and
 * its faq entry opens Settings_FAQ.
 */
package com.norlarex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingsHelp extends PreferenceActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("prefs");
		addPreferencesFromResource(R.layout.settings_help);
		Preference faqPreference = findPreference("faq");
		Preference versionPreference = findPreference("version");
		String packageName = getPackageName();
		String versionNumber = "Unknown";
		// If the package lookup fails, "Unknown" stays; a package that does report a null
		// versionName prints as "null" in the summary.
		try {
			versionNumber = String.valueOf(getPackageManager().getPackageInfo(packageName, 0).versionCode);
		} catch (PackageManager.NameNotFoundException ex) {
		}  
		String versionName = "Unknown";
		try {
			versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
		}    
		// Example: code 12 with name "1.2" shows "Number: 12 Name: 1.2".
		versionPreference.setSummary("Number: " + versionNumber + " Name: " + versionName);
		faqPreference.setIntent(new Intent(this, Settings_FAQ.class));
	}
	
}
