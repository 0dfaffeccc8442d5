/*
 * FAQ screen made of three PreferenceWithLongSummary entries whose summaries are filled in code
 * with multi-line answer text. It relies on that class lifting the summary line limit so each
 * answer shows in full instead of being cut off. The settings_faq resource must declare these keys
 * with that exact type, and onCreate fills in all three summaries in one pass after inflation.
 */
package com.norlarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings_FAQ extends PreferenceActivity {

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getPreferenceManager().setSharedPreferencesName("prefs");
		addPreferencesFromResource(R.layout.settings_faq);
		preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// Each cast throws ClassCastException if the entry under that key is declared as a
		// different Preference type, and findPreference yields null for a key the resource lacks.
		PreferenceWithLongSummary faq1Preference = (PreferenceWithLongSummary) findPreference("what_is_voice_choice");
		PreferenceWithLongSummary faq2Preference = (PreferenceWithLongSummary) findPreference("how_do_i_set_this_up");
		PreferenceWithLongSummary faq3Preference = (PreferenceWithLongSummary) findPreference("how_does_texting_work");
		// Embedded newlines split the answer into separate lines, which the long-summary class can
		// display because it allows up to 100 of them.
		faq1Preference.setSummary("Voice Choice enables users to pre-select "
				+ "which phone numbers should be called with their Google Voice number "
				+ "and which numbers should be called with their cell phone number. "
				+ "Behavior can be determined in 3 ways:\n\n"
				+ "1) Exact number match (Voice Choice List)\n"
				+ "2) Contact Group membership\n"
				+ "3) Phone number pattern matching");
		// This answer is fifteen lines before any wrapping: eleven numbered steps, two AND/OR
		// separators, one blank line and the closing note.
		faq2Preference
				.setSummary("1) Install Google Voice app\n"
						+ "2) Choose Google Voice setting \"Use Google Voice for all calls\"\n"
						+ "3) In Voice Choice add numbers to your list that you want to call directly with your cell number\n"
						+ "4) Call a number on your list and Google Voice will not be used\n"
						+ "5) Call a number not on your list and Google Voice will used\n"
						+ "AND/OR\n"
						+ "6) In the Groups tab, select groups to be called directly\n"
						+ "7) Call a number belonging to a contact in a selected group and Google Voice will not be used\n"
						+ "8) Call a number belonging to a contact in a group not selected, and Google Voice will be used\n"
						+ "AND/OR\n"
						+ "9) In the Patterns tab, add short patterns to be matched - such as an area code or conference call number\n"
						+ "10) Call a number that starts with an added pattern and Google Voice will not be used\n"
						+ "11) Call a number that does not start with an added pattern and Google Voice will be used\n\n"
						+ "*See settings to reverse the behavior if you want to call specified numbers/groups *with* Google Voice, and all others directly.");
		// Five numbered lines, well within the 100-line limit even once long steps wrap.
		faq3Preference.setSummary("1) Go to Voice Choice setting and choose your favorite texting app\n"
				+ "2) Start a new text outside of a texting app\n"
				+ "3) If list of apps is shown, choose Voice Choice\n"
				+ "4) If list is not shown, you may need to clear your default texting app in Android settings\n"
				+ "5) Voice Choice will either launch your favorite texting app or Google Voice depending on the number");
	}
	
}
