/*
 * Main preference screen backed by the "prefs" store. The voiceChoiceOn checkbox is pinned to
 * checked. Both it and the notifications entry answer a click with a long toast rather than
 * changing any setting. The list-type entry opens IntroSetup at starting tab 2.
 */
package com.norlarex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class Settings extends PreferenceActivity {

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the inflated preferences at "prefs", the same store opened below, so the screen
		// and the editor read and write the same values.
		getPreferenceManager().setSharedPreferencesName("prefs");
		addPreferencesFromResource(R.layout.settings);
		preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		final CheckBoxPreference voiceChoicePreference = (CheckBoxPreference) findPreference("voiceChoiceOn");
		Preference editNotificationsPreference = findPreference("editNotifications");
		// set logic toggle to true by default
		voiceChoicePreference.setChecked(true);
		voiceChoicePreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Each click writes true again and re-checks the box, so tapping can never
						// switch the option off; PhoneStateReceiver reads this key from the same
						// store.
						preferencesEditor.putBoolean("voiceChoiceOn", true);
						voiceChoicePreference.setChecked(true);
			   			Toast toast = Toast.makeText(getBaseContext(), "Download Voice Choice 2.0", Toast.LENGTH_LONG);
			   			toast.show();
			   			preferencesEditor.commit();
						return true;
					}
				});
		editNotificationsPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Toast toast = Toast.makeText(getBaseContext(), "Download Voice Choice 2.0", Toast.LENGTH_LONG);
				toast.show();
				return true;
			}
		});		
		Preference listTypePreference = findPreference("listType");
		Intent intent = new Intent(this, IntroSetup.class);
		intent.putExtra("starting-tab", 2);
		// A click on this entry starts IntroSetup directly with the extra attached.
		listTypePreference.setIntent(intent);
	}
	
}
