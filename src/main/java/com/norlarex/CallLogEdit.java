package com.norlarex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;

public class CallLogEdit extends Activity
{
	/**
	 * Static, so it outlives a single instance; it is reloaded from prefs in every onCreate before
	 * any update.
	 */
	private static String userNumber;

	private void updateCallLog(String number)
	{
		// sort entries by date, get newest one first and check if number matches
		String[] strFields = { android.provider.CallLog.Calls.NUMBER, CallLog.Calls._ID };
		String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
		// Newest call first, so only the most recent log entry is ever examined; older entries are
		// never rewritten.
		Cursor cur = getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null, strOrder);

		if (cur.moveToFirst())
		{
			int columnNumber = cur.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
			String loggedNumber = cur.getString(columnNumber);
			Log.i("Call Log Edit", "loggedNumber: " + loggedNumber);

			// Rewrite only when the newest entry shows the stored user number; an empty stored
			// number never matches, so nothing changes.
			if (loggedNumber.equals(userNumber) && !userNumber.isEmpty())
			{
				// get the row id
				int columnId = cur.getColumnIndex(android.provider.CallLog.Calls._ID);
				String rowId = cur.getString(columnId);

				// now update the number of that entry thru the content resolver
				ContentValues cv = new ContentValues();
				cv.put(android.provider.CallLog.Calls.NUMBER, number);

				int retval = getContentResolver().update(CallLog.Calls.CONTENT_URI, cv, CallLog.Calls._ID + " = " + rowId, null);
				Log.i("Call Log Edit", "Number of rows updated: " + retval);

				// clear the number dialed thru GV
				SharedPreferences prefs = getBaseContext().getSharedPreferences("prefs", MODE_PRIVATE);
				// With the number cleared, a later launch skips the update, because onCreate only
				// calls it for a non-empty number.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("numberDialedThruGV", "");
				editor.commit();
			}
		}
		cur.close();
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		SharedPreferences prefs = getBaseContext().getSharedPreferences("prefs", MODE_PRIVATE);

		String newNumber;

		if (prefs.getBoolean("voiceChoiceOn", false))
		{
			newNumber = prefs.getString("numberDialedThruGV", "");
			userNumber = prefs.getString("userNumber", "");

			System.out.println("new number: " + newNumber);
			if (!newNumber.isEmpty())
				updateCallLog(newNumber);

			// move the task to the background instead of finishing
			moveTaskToBack(true);
		} else
		{
			// no need for activity if turned off
			finish();
		}
	}
}
