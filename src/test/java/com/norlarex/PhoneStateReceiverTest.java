/*
 * Each case sets the call state on the TelephonyManager shadow, broadcasts PHONE_STATE and runs
 * the main looper dry, then reads what the AlarmManager shadow has scheduled.
 */
package com.norlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** J22: PhoneStateReceiver schedules CallLogEdit when a call ends with dialThruGVOn. */
public class PhoneStateReceiverTest extends AppTest {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void phoneState(int state) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		// The broadcast is delivered through the main looper, so without idling here the receiver
		// would not yet have run when the alarms are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void idleLineWithDialThruGvSchedulesCallLogEdit() {
		prefs().edit().putBoolean("dialThruGVOn", true).commit();
		long now = System.currentTimeMillis();
		phoneState(TelephonyManager.CALL_STATE_IDLE);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// now is read before the broadcast, so the measured delay also holds the time the
		// broadcast took; the window of at least 1000 and under 3000 ms leaves room for that.
		long delay = alarm.triggerAtTime - now;
		assertTrue(delay >= 1000 && delay < 3000);
		assertTrue(shadowOf(alarm.operation).isActivity());
		Intent started = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(CallLogEdit.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void nothingScheduledWithoutDialThruGvOrOffHook() {
		phoneState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(alarms().peekNextScheduledAlarm());
		prefs().edit().putBoolean("dialThruGVOn", true).commit();
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
