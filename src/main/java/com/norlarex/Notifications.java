/*
 * Edits three notices: the warning shown while call handling is off, and the messages for aborted
 * and permitted calls. Each checkbox is loaded from the private "prefs" file with defaults true,
 * true and false. Each change is committed there at once and enables or disables the paired text
 * preference. Each text preference shows its saved message as the summary, and an empty entry is
 * replaced by the default message.
 */
package com.norlarex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

public class Notifications extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This is the same "prefs" file that OutgoingCall reads on every call, so each commit here
		// takes effect on the next outgoing call.
		final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		
		addPreferencesFromResource(R.layout.notifications);
		// Every key must exist in R.layout.notifications, because each reference is used without a
		// null check.
		final CheckBoxPreference showWarning = (CheckBoxPreference) findPreference("showWarning");
		final EditTextPreference customWarning = (EditTextPreference) findPreference("customWarning");
		final CheckBoxPreference showAbort = (CheckBoxPreference) findPreference("showAbort");
		final EditTextPreference customAbort = (EditTextPreference) findPreference("customAbort");
		final CheckBoxPreference showNonAbort = (CheckBoxPreference) findPreference("showNonAbort");
		final EditTextPreference customNonAbort = (EditTextPreference) findPreference("customNonAbort");
		
		showWarning.setChecked(prefs.getBoolean("showWarning", true));
		showWarning.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true lets the checkbox take the new state. The paired text preference
				// is enabled only while the box is checked.
				editor.putBoolean(preference.getKey(), (Boolean) newValue).commit();
				customWarning.setEnabled((Boolean) newValue);
				return true;
			}
			
		});
		
		customWarning.setSummary(prefs.getString("customWarning", "Warning: Voice Choice is OFF"));
		// Starts enabled or disabled to match the loaded checkbox, before any toggle happens.
		customWarning.setEnabled(showWarning.isChecked());
		customWarning.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Clearing the field stores and shows the default warning, so OutgoingCall never
				// gets an empty warning from this path.
				if (newValue.toString().equals("")) {
					newValue = "Warning: Voice Choice is OFF";
				}
				editor.putString(preference.getKey(), newValue.toString()).commit();
				customWarning.setSummary(newValue.toString());
				return true;
			}
			
		});
		
		showAbort.setChecked(prefs.getBoolean("showAbort", true));
		showAbort.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				editor.putBoolean(preference.getKey(), (Boolean) newValue).commit();
				customAbort.setEnabled((Boolean) newValue);
				return true;
			}
			
		});
		
		customAbort.setSummary(prefs.getString("customAbort", "Voice Choice: Google Voice aborted"));
		customAbort.setEnabled(showAbort.isChecked());
		customAbort.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.toString().equals("")) {
					newValue = "Voice Choice: Google Voice aborted";
				}
				editor.putString("customAbort", newValue.toString()).commit();
				customAbort.setSummary(newValue.toString());
				return true;
			}
			
			
		});
		
		showNonAbort.setChecked(prefs.getBoolean("showNonAbort", false));
		showNonAbort.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				editor.putBoolean(preference.getKey(), (Boolean) newValue).commit();
				customNonAbort.setEnabled((Boolean) newValue);
				return true;
			}
			
		});
		
		customNonAbort.setSummary(prefs.getString("customNonAbort", "Voice Choice: Google Voice permitted"));
		customNonAbort.setEnabled(showNonAbort.isChecked());
		customNonAbort.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.toString().equals("")) {
					newValue = "Voice Choice: Google Voice permitted";
				}
				editor.putString("customNonAbort", newValue.toString()).commit();
				customNonAbort.setSummary(newValue.toString());
				return true;
			}
			
		});
		
	}

}
