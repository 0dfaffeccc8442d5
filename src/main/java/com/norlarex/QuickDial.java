/*
 * Quick-dial preference screen. Its checkbox is forced off when the screen opens and again on
 * every click, with a long toast shown each time. The code preference depends on that checkbox, so
 * it stays disabled while the box is unchecked. Its summary mirrors the value stored under
 * "quickDialCode" in "prefs".
 */
package com.norlarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class QuickDial extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("prefs", Context.MODE_PRIVATE);
	 	final SharedPreferences.Editor editor = settings.edit();
	 	addPreferencesFromResource(R.layout.quickdial);
		final CheckBoxPreference quickDialCheckBox = (CheckBoxPreference) findPreference("quickDialOn");
		final EditTextPreference quickDialCodePreference = (EditTextPreference)findPreference("quickDialCode");
		quickDialCheckBox.setChecked(false);			
		quickDialCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
   		public boolean onPreferenceClick(Preference preference) {
   			quickDialCheckBox.setChecked(false);
   			Toast toast = Toast.makeText(getBaseContext(), "Download Voice Choice 2.0", Toast.LENGTH_LONG);
   			toast.show();
   			return true;
   		}
   		});
		// A code not yet stored shows as "+", the same default the change listener writes for an
		// empty entry.
		quickDialCodePreference.setSummary("Current code is: " + settings.getString("quickDialCode", "+"));
		quickDialCodePreference.setDependency("quickDialOn");
		quickDialCodePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// An empty entry becomes "+" before being committed to "prefs" and shown in the
				// summary; returning true lets the preference accept the change.
				if (newValue.toString().equals(""))
					newValue = "+";
				editor.putString(preference.getKey(), newValue.toString()).commit();
				quickDialCodePreference.setSummary("Current code is: " + newValue.toString());
				return true;
			}
		});	
	}
	
}
