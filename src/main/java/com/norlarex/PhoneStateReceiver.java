/*
 * Handles phone broadcasts. Each time it reloads two flags from the "prefs" store into static
 * fields. If dialThruGVOn is set and a PHONE_STATE broadcast finds the line idle, it schedules
 * CallLogEdit to open one second later. The statics are overwritten on every broadcast, so readers
 * elsewhere see the values from the latest one.
 */
package com.norlarex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {
	public static boolean voiceChoiceOn = true;
	public static boolean dialThruGVOn = false;

	/**
	 * CallLogEdit starts through an alarm rather than directly, and NEW_TASK is needed because the
	 * start comes from outside any activity.
	 */
	private void scheduleCallLogEdit(Context context) {
		Intent intentCallLogEdit = new Intent(context, CallLogEdit.class);
		intentCallLogEdit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentCallLogEdit.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intentCallLogEdit.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		// launch CallLogEdit one second from now
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with the same intent yields the same PendingIntent on each call, so a
		// newer alarm replaces a pending one rather than adding a second.
		PendingIntent pendingIntentCallLogEdit = PendingIntent.getActivity(
				context, 0, intentCallLogEdit, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
				pendingIntentCallLogEdit);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		voiceChoiceOn = settings.getBoolean("voiceChoiceOn", true);
		dialThruGVOn = settings.getBoolean("dialThruGVOn", false);
		Log.i("PhoneStateReceiver", "Inside onReceive");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The off-hook state is only logged and changes nothing.
		if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			Log.i("PhoneStateReceiver", "State is CALL_STATE_OFFHOOK");
		}
		// Only an idle state after a PHONE_STATE broadcast, that is a call ending, triggers the
		// edit, and only while the dial-through flag is on.
		if (dialThruGVOn
				&& intent.getAction().equals("android.intent.action.PHONE_STATE")
				&& tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			Log.i("PhoneStateReceiver", "State is CALL_STATE_IDLE");
			scheduleCallLogEdit(context);
		}
	}
}
