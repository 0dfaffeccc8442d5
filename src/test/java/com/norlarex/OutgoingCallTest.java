/*
 * Checks the OutgoingCall receiver for new outgoing call broadcasts. In direct mode a listed
 * number aborts the broadcast, and in GV mode an unlisted number does; a number matches with or
 * without a leading 1 on either side. Most tests call onReceive on a fresh receiver and read the
 * aborted flag from its shadow, while one sends a real ordered broadcast to the registered
 * receiver. Toast text, and whether a toast shows at all, come from preferences.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J21 and the leading-1 matching of OutgoingCall in both modes. */
public class OutgoingCallTest extends AppTest {

	/**
	 * Builds the intent the system sends for a new outgoing call, with the dialled number, as
	 * typed, in the extra.
	 */
	private static Intent call(String number) {
		return new Intent("android.intent.action.NEW_OUTGOING_CALL")
				.putExtra("android.intent.extra.PHONE_NUMBER", number);
	}

	/** A fresh receiver per call, as the system makes one per broadcast; true if it aborted. */
	private boolean aborts(String number) {
		OutgoingCall receiver = new OutgoingCall();
		receiver.onReceive(app, call(number));
		return shadowOf(receiver).isBroadcastAborted();
	}

	/**
	 * Adds to whichever list the current mode selects, so set the mode before calling; the list is
	 * saved afterwards.
	 */
	private void list(String... numbers) {
		for (String n : numbers) ListHelper.addNumber(app, n);
		ListHelper.saveActiveList(app);
	}

	@Test
	public void listedNumberAbortsTheOrderedBroadcastInDirectMode() {
		PhoneHelper.addNewPhone(app, "Alice Baker", "alice-lk", 2, "555-123-0001", "");
		Intent intent = call("1 (555) 123-0001");
		// The receiver registered for this action is checked to be an OutgoingCall, and delivery
		// goes through sendOrderedBroadcast because only an ordered broadcast can be aborted.
		BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(intent).get(0);
		assertTrue(receiver instanceof OutgoingCall);
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(receiver).isBroadcastAborted());
		assertEquals("Voice Choice: Google Voice aborted", ShadowToast.getTextOfLatestToast());
		// An unlisted number in direct mode is let through.
		app.sendOrderedBroadcast(call("555-246-8000"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(receiver).isBroadcastAborted());
	}

	@Test
	public void directModeMatchesWithAndWithoutLeadingOne() {
		// One number is listed without a leading 1 and one with it; each is dialled both ways, and
		// #* shows that input with no digits is let through.
		list("5551230001", "15559870003");
		assertTrue(aborts("555-123-0001"));
		assertTrue(aborts("1-555-123-0001"));
		assertTrue(aborts("555-987-0003"));
		assertTrue(aborts("+1 555 987 0003"));
		assertFalse(aborts("555-456-0004"));
		assertFalse(aborts("1-555-456-0004"));
		assertFalse(aborts("#*"));
	}

	@Test
	public void switchedOffLetsTheCallThroughWithTheWarning() {
		list("5551230001");
		prefs().edit().putBoolean("voiceChoiceOn", false).commit();
		// With voiceChoiceOn false, a listed number is not aborted and the warning toast shows
		// instead.
		assertFalse(aborts("555-123-0001"));
		assertEquals("Warning: Voice Choice is OFF", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gvModeAbortsUnlistedAndLetsListedThrough() {
		prefs().edit().putBoolean("directListMode", false).commit();
		list("5551230001", "15559870003");
		assertTrue(aborts("555-456-0004"));
		assertTrue(aborts("1-555-456-0004"));
		assertFalse(aborts("555-123-0001"));
		assertFalse(aborts("1-555-123-0001"));
		assertFalse(aborts("555-987-0003"));
		assertFalse(aborts("+1 555 987 0003"));
	}

	@Test
	public void toastsFollowPrefs() {
		list("5551230001");
		prefs().edit().putBoolean("showAbort", false).putBoolean("showNonAbort", true)
				.putString("customNonAbort", "Via GV").commit();
		aborts("555-123-0001");
		// showAbort false silences the abort toast completely.
		assertEquals(0, ShadowToast.shownToastCount());
		aborts("555-456-0004");
		assertEquals("Via GV", ShadowToast.getTextOfLatestToast());
		// With dialThruGVOn set, the count stays at 1, so no toast is shown for this let-through
		// call.
		prefs().edit().putBoolean("dialThruGVOn", true).commit();
		aborts("555-456-0004");
		assertEquals(1, ShadowToast.shownToastCount());
		prefs().edit().putBoolean("showAbort", true).putString("customAbort", "Direct").commit();
		aborts("555-123-0001");
		assertEquals("Direct", ShadowToast.getTextOfLatestToast());
	}
}
