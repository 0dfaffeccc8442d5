/*
 * Lets the user pick a default call mode with two radio buttons and keeps the choice as the
 * boolean directListMode in the private "prefs" preferences. onCreateView inflates the layout and
 * wires both buttons to one shared click listener. r() then opens the preferences, migrates any
 * older reverseFunc value, writes the result back and checks the matching button, so onCreateView
 * must run before r(). Each click writes the new value at once through the editor that r()
 * creates.
 */
package com.norlarex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

public class CallModeFragment extends Fragment {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * True checks gvCallButton and false checks directCallButton, matching the values the click
     * listener stores for each button.
     */
    private boolean directListMode = true;
    private RadioButton directCallButton, gvCallButton;

    private void updateSelection() {

        if (directListMode) {
            gvCallButton.setChecked(true);
        } else {
            directCallButton.setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_choice, container, false);

        directCallButton = (RadioButton) view.findViewById(R.id.directCallDefault);
        gvCallButton = (RadioButton) view.findViewById(R.id.gvCallDefault);

        directCallButton.setOnClickListener(clickListener);
        gvCallButton.setOnClickListener(clickListener);


        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {

        super.a(savedInstanceState);
    }

    @Override
    public void d(Bundle savedInstanceState) {

        super.d(savedInstanceState);
    }

    @Override
    public void r() {
        super.r();

        // The preferences and editor are created once and reused on later calls; the click
        // listener writes through this editor, so it relies on this block having run.
        if (this.prefs == null) {
            this.prefs = i().getSharedPreferences("prefs", Activity.MODE_PRIVATE);
            this.prefsEditor = this.prefs.edit();
        }

        // Process migrated settings if need be
        this.directListMode = true;
        // When both keys exist, reverseFunc wins and is inverted: reverseFunc true gives
        // directListMode false. With neither key the mode stays at the true default set just
        // above.
        if (prefs.contains("reverseFunc")) {


            this.directListMode = !prefs.getBoolean("reverseFunc", false);

        } else if (prefs.contains("directListMode")) {
            this.directListMode = prefs.getBoolean("directListMode", true);
        }
        // Save pref
        prefsEditor.putBoolean("directListMode", this.directListMode);
        prefsEditor.commit();

        updateSelection();
    }
    View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {

            TextView explanationView = (TextView) i().findViewById(R.id.textViewExplanation);

            switch (v.getId()) {
                case R.id.gvCallDefault:
                    prefsEditor.putBoolean("directListMode", true);
                    prefsEditor.commit();
                    explanationView.setText(R.string.default_calls_gv);
                    break;
                case R.id.directCallDefault:
                    prefsEditor.putBoolean("directListMode", false);
                    prefsEditor.commit();
                    explanationView.setText(R.string.default_calls_direct);
                    break;
            }
        }
    };
}
