/*
 * Checks that opening the call-log edit screen replaces the newest call's number with the stored
 * dialed number when the option is on and that call shows the user's number, and leaves the row
 * alone otherwise. The helpers insert a call, read a row's number back by its id, and store the
 * three prefs the screen reads.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J23: CallLogEdit rewrites the newest call to the user's number. */
public class CallLogEditTest extends AppTest {

	private Uri call(String number, long date) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.DATE, date);
		return app.getContentResolver().insert(Calls.CONTENT_URI, values);
	}

	/**
	 * The row id is the last segment of the uri that the insert returned.
	 */
	private String number(Uri row) {
		try (Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, new String[] { Calls.NUMBER },
				Calls._ID + " = ?", new String[] { row.getLastPathSegment() }, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	private void prefs(boolean on) {
		prefs().edit().putBoolean("voiceChoiceOn", on).putString("userNumber", "555-000-1111")
				.putString("numberDialedThruGV", "555-246-9999").commit();
	}

	@Test
	public void newestCallShowingUserNumberIsRewritten() {
		Uri row = call("555-000-1111", 1800000000000L);
		prefs(true);
		CallLogEdit activity = Robolectric.buildActivity(CallLogEdit.class).setup().get();
		assertEquals("555-246-9999", number(row));
		// The stored dialed number is cleared to empty once it has been used.
		assertEquals("", prefs().getString("numberDialedThruGV", null));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void nothingChangesWhenOffOrWhenNewestCallIsAnother() {
		Uri row = call("555-000-1111", 1800000000000L);
		prefs(false);
		assertTrue(Robolectric.buildActivity(CallLogEdit.class).setup().get().isFinishing());
		assertEquals("555-000-1111", number(row));
		// A later date makes this other call the newest, so the older row and the stored number
		// stay as they were.
		call("555-123-0001", 1900000000000L);
		prefs(true);
		Robolectric.buildActivity(CallLogEdit.class).setup();
		assertEquals("555-000-1111", number(row));
		assertEquals("555-246-9999", prefs().getString("numberDialedThruGV", null));
	}
}
