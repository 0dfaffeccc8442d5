/*
 * Shows the pattern settings with the feature held off. The patternMatchingOn checkbox is
 * unchecked on every create and again on every click, and a click shows a long toast instead of
 * enabling it.
 */
package com.norlarex;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class PatternSettings extends PreferenceActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        addPreferencesFromResource(R.layout.pattern_settings);
        final CheckBoxPreference patternCheckBox = (CheckBoxPreference) findPreference("patternMatchingOn");
        PreferenceWithLongSummary patternHelp = (PreferenceWithLongSummary) findPreference("pattern_help");

        // Unchecked here regardless of any stored value.
        patternCheckBox.setChecked(false);
        patternCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                patternCheckBox.setChecked(false);
                Toast noPattern = Toast.makeText(getBaseContext(), "Download Voice Choice 2.0", Toast.LENGTH_LONG);
                noPattern.show();
                return true;
            }
        });

        // The help text and its matching examples are set here, replacing any summary given in
        // R.layout.pattern_settings.
        patternHelp.setSummary("Voice Choice will try to match the beginning of dialed numbers with your " +
                "saved pattern(s).\n\nHere are a couple of examples:\n\n(123)555 will match with 123-555-4567, 123-5559, and (123)555-1111"
                + "\n\nThis feature can be helpful for conference call numbers, 800 numbers, area codes, etc.");

    }

}
