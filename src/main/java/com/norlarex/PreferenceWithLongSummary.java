/*
 * A Preference that serves as static text. On every bind it turns itself non-selectable and lets
 * its summary wrap to 100 lines, so long multi-line summaries show in full instead of being cut
 * short by the default line limit.
 */
package com.norlarex;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PreferenceWithLongSummary extends Preference {

	public PreferenceWithLongSummary(Context context) {
		super(context);
	}
	
	public PreferenceWithLongSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceWithLongSummary(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		setSelectable(false);
		TextView summaryView = (TextView)view.findViewById(android.R.id.summary); 
		summaryView.setMaxLines(100);
	}	
	
}
