/*
 * Shows a preference screen of three entries from R.layout.settings_groups and gives each an
 * explicit Intent, so tapping an entry opens Settings, SettingsExtra or SettingsHelp with no click
 * handler of its own.
 */
package com.norlarex;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class LicensingUtility extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.settings_groups);
        // Each key must exist in the resource, or the matching setIntent call below throws a
        // NullPointerException.
        Preference generalSettings = findPreference("generalSettings");
        Preference extraSettings = findPreference("extraSettings");
        Preference helpFeedbackAbout = findPreference("helpFeedbackAbout");
        generalSettings.setIntent(new Intent(this,
                com.norlarex.Settings.class));
        extraSettings.setIntent(new Intent(this,
                com.norlarex.SettingsExtra.class));
        helpFeedbackAbout.setIntent(new Intent(this,
                com.norlarex.SettingsHelp.class));
    }

}
