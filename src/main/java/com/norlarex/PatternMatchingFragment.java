/*
 * Shows the current mode's call patterns in a list and lets the user edit or delete them from a
 * context menu, writing each change through ListHelper and then building a new adapter. Editing
 * opens an EditTextDialog with this class as listener; onDone validates the text, replaces the
 * selected pattern by display text and saves. The add button and the all-pause-wait checkbox only
 * show a long toast, and the checkbox is unchecked again on each click. Mode-dependent state comes
 * from the directListMode preference, including the per-mode checkbox key built by
 * allPauseWaitKey.
 */
package com.norlarex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.b.aa;
import android.text.Editable;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class PatternMatchingFragment extends aa 
implements EditTextDialog.EditDialogListener  {
	/**
	 * Display text of the row chosen for editing; set in b() before the dialog opens and used by
	 * onDone to remove the old entry.
	 */
	private String selectedPattern;
	private ListView listView;

	//***********************************************
	//		Event Handlers
	//***********************************************

	private View.OnClickListener addButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Toast.makeText(i(), "Download Voice Choice 2.0", Toast.LENGTH_LONG).show();
		}
	};

	private View.OnClickListener allPauseWaitListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Toast.makeText(i(), "Download Voice Choice 2.0", Toast.LENGTH_LONG).show();
			// Undoes the toggle the click just made, so the box stays unchecked.
			if(v instanceof CheckBox)((CheckBox)v).setChecked(false);
		}
	};

	//***********************************************
	//		Utilities
	//***********************************************

	private void refreshAdapter(){
		// A new adapter is needed each time because getActivePatterns returns a fresh copy, not
		// the live pattern list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				i(), R.layout.pattern_row, ListHelper.getActivePatterns(i()));
		a(adapter);
	}

	/**
	 * Same steps as refreshAdapter.
	 */
	public void reloadPatterns(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				i(), R.layout.pattern_row, ListHelper.getActivePatterns(i()));
		a(adapter);
	}

	/**
	 * Gives "allPauseWaitCheckedDirect" in direct mode (also when the flag is unset) and
	 * "allPauseWaitCheckedGv" otherwise, so each mode keeps its own checkbox state.
	 */
	public static String allPauseWaitKey(Context context){
		String value = "allPauseWaitChecked";

		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		if(prefs.getBoolean("directListMode", true))value += "Direct"; else value += "Gv";

		return value;
	}

	//***********************************************
	//		Overrides
	//***********************************************

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pattern_matching, container, false);
		return view;
	}

	@Override
	public void onDone(Dialog dialog) {
		if(dialog.isShowing()){
			EditText etPattern = (EditText)dialog.findViewById(R.id.editTextInEditDialog);
			Editable patternEditable = etPattern.getText();

			if(etPattern != null){
				String editTextString = patternEditable.toString();
				String displayText;
				String matchPattern;
				// Strips parentheses, whitespace and hyphens, so "(555) 12-3" becomes "555123".
				String patternNorm = editTextString.replaceAll("([(]|[)]|\\s|[-])+", "");
				// Only all-digit input is accepted; "555123" gives matchPattern "^555123\d+",
				// which CallPattern stores as match "^1555123\d+" and search "^555123\d+".
				if(patternNorm.matches("(\\d)+")){
					displayText = editTextString;
					matchPattern = "^" + patternNorm;
					matchPattern += "\\d+";	
				}else{
					// Marks the field and returns without dismissing, so the user can correct the
					// entry in the still open dialog.
					if(etPattern != null)etPattern.setError("Invalid Entry - Digits Required");
					return;
				}

				// The old entry is removed first, so an edit replaces it instead of adding a
				// second pattern; the new one goes to the end of the list.
				ListHelper.removePattern(i(), selectedPattern);
				ListHelper.addPattern(i(), new CallPattern(displayText, matchPattern));
				// addPattern and removePattern change memory only, so this save is what writes the
				// edit to the file.
				ListHelper.savePatterns(i());
				refreshAdapter();

				dialog.dismiss();

				// Called after dismissal, pairing with the lockCurrentOrientation call made when
				// the dialog was opened.
				MainActivity.setSensorOrientation(i());
			}
		}
	}

	//***********************************************
	//		Lifecycle
	//***********************************************

	@Override
	public void r() {
		super.r();

		SharedPreferences prefs = i().getSharedPreferences("prefs", Context.MODE_PRIVATE);

		CheckBox cbAllPauseWait = (CheckBox)i().findViewById(R.id.cbAllPauseWait);
		// Reads the mode-specific key, so the checkbox shows the saved state of the current mode.
		if(prefs.getBoolean(PatternMatchingFragment.allPauseWaitKey(i()), false)){
			cbAllPauseWait.setChecked(true);
		}else{cbAllPauseWait.setChecked(false);}

		TextView tv = (TextView)i().findViewById(R.id.add_text);
		if(prefs.getBoolean("directListMode", true)){
			tv.setText(R.string.add_pattern_info_direct);
		}else{tv.setText(R.string.add_pattern_info_gv);}

		reloadPatterns();

	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		c(true);

		reloadPatterns();

		// listView is kept because b() reads the pressed row's text from its adapter.
		listView = a();
		a(listView);

		Button btnAdd = (Button)i().findViewById(R.id.add_button);

		btnAdd.setOnClickListener(addButtonListener);

		CheckBox cbAllPauseWait = (CheckBox)i().findViewById(R.id.cbAllPauseWait);
		cbAllPauseWait.setOnClickListener(allPauseWaitListener);
	}

	//***********************************************
	//		Option Menu
	//***********************************************

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		inflater.inflate(R.menu.pattern_matching, menu);

	}

	/**
	 * Every branch returns true, including ids this fragment did not add to the menu.
	 */
	@Override
	public boolean a(MenuItem item) {

		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intentSettings = new Intent(i(), LicensingUtility.class);
			a(intentSettings);
			return true;
		case R.id.action_pattern_settings:
			Intent intentPatternSettings = new Intent(i(), PatternSettings.class);
			a(intentPatternSettings);
			return true;
		default:
			return true;
		}
	}

	//***********************************************
	//		Context Menu
	//***********************************************

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Ids 0 and 1 are the values b() switches on.
		menu.add(Menu.NONE, 0, 0, "Edit Pattern");
		menu.add(Menu.NONE, 1, 1, "Delete Pattern");
	}

	@Override
	public boolean b(MenuItem item) {
		if(!o()){
			return false;
		}else{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// The row text is a pattern's display text, which is the key ListHelper.removePattern
			// matches on.
			String listItemText = (String)listView.getAdapter().getItem(info.position);

			switch(item.getItemId()){
			case 0:
				selectedPattern = listItemText;
				MainActivity.lockCurrentOrientation(i());
				EditTextDialog dialog = new EditTextDialog();				
				dialog.a(k(), "edit-text-dialog");
				dialog.listener = this;
				dialog.text = listItemText;
				dialog.inputType = InputType.TYPE_CLASS_PHONE;
				break;

			case 1:
				// Deleting saves right away because removePattern does not write the file.
				ListHelper.removePattern(i(), listItemText);
				ListHelper.savePatterns(i());
				refreshAdapter();
				break;
			}

			return true;
		}
	}
}
