/*
 * Settings screen for dialing through Google Voice whose master switch cannot be turned on: each
 * time the screen opens the switch is unchecked and false is committed, and clicking it unchecks
 * it again and shows a toast. The number, password, initial wait and pause length items depend on
 * that switch, so they stay disabled while it is off. The change listeners of the other items each
 * commit the new value straight into the "prefs" file.
 */
package com.norlarex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

public class DialThruGV extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();

		addPreferencesFromResource(R.layout.dialthrugv);

		final CheckBoxPreference dialThruGVPref = (CheckBoxPreference) this.findPreference("dialThruGVOn");
		final EditTextPreference userNumber = (EditTextPreference) this.findPreference("userNumber");
		final EditTextPreference userPassword = (EditTextPreference) this.findPreference("userPassword");
		final CheckBoxPreference useInitialWait = (CheckBoxPreference) this.findPreference("useInitialWait");
		final ListPreference pauseLength = (ListPreference) this.findPreference("pauseLength");
		final CheckBoxPreference useStar = (CheckBoxPreference) this.findPreference("useStar");

		// The star option gets no dependency, so it alone stays editable while the switch is off.
		userNumber.setDependency("dialThruGVOn");
		userPassword.setDependency("dialThruGVOn");
		useInitialWait.setDependency("dialThruGVOn");
		pauseLength.setDependency("dialThruGVOn");

		dialThruGVPref.setChecked(false);
		editor.putBoolean("dialThruGVOn", false).commit();

		dialThruGVPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// The listener is only attached to this preference, so the key check always
				// passes.
				if (preference.getKey().equalsIgnoreCase("dialThruGVOn"))
				{
					dialThruGVPref.setChecked(false);
					Toast.makeText(getBaseContext(), "Download Voice Choice 2.0", Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		userNumber.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The value is stored under the preference's own key, "userNumber" here;
				// CallLogEdit reads that same key. Returning true lets the preference keep the new
				// value as well.
				editor.putString(preference.getKey(), newValue.toString()).commit();
				return true;
			}

		});

		userPassword.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				editor.putString(preference.getKey(), newValue.toString()).commit();
				return true;
			}

		});

		useInitialWait.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Log.i("DialThruGV", "Use initial wait newValue: " + newValue.toString());
				// The cast holds because a checkbox preference hands its new value over as a
				// Boolean.
				editor.putBoolean("useInitialWait", (Boolean) newValue).commit();

				return true;
			}

		});

		// Entries and values pair by index, so choosing "Standard" stores "3" and "Very Long"
		// stores "5".
		pauseLength.setEntries(new CharSequence[] { "Very Short", "Short", "Standard", "Long", "Very Long" });
		pauseLength.setEntryValues(new CharSequence[] { "1", "2", "3", "4", "5" });

		pauseLength.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// Saved as the string value, not the label; for example, picking "Long" commits
				// "4".
				editor.putString("pauseLength", newValue.toString()).commit();
				return true;
			}

		});

		useStar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				editor.putBoolean("useStar", (Boolean) newValue).commit();
				return true;
			}

		});
	}

}
