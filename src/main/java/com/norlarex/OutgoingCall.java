/*
 * Checks each outgoing call broadcast against the active number list from ListHelper and decides
 * whether to abort the broadcast. All settings are re-read from the "prefs" file on every call. In
 * direct list mode only listed numbers are aborted. In GV mode only unlisted numbers are aborted,
 * unless skipAbort or extraGuard is set. A toast then reports the outcome as the notification
 * settings allow.
 */
package com.norlarex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;

public class OutgoingCall extends BroadcastReceiver {

    public boolean handleCall = true;
    public String warningText = "";
    public boolean showAbortMessage = true;
    public String abortMessage = "";
    public boolean showNonAbortMessage = false;
    public String nonAbortMessage = "";
    public boolean pendingFlag = false;
    public boolean  directListMode = true;
    public boolean quickDialOn = false;
    public String  quickDialCode = "+";
    public boolean dialThroughGv = false;
    public boolean patternMatchingOn = false;
    public boolean skipAbort = false;
    public boolean matchedInList = false;
    public boolean extraGuard = false;
    private ArrayList<String> numberList;
    
	@Override
	public void onReceive(final Context context, Intent intent) {
        final SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The list is loaded the first time this instance receives a broadcast and reused after
        // that. A null or empty list skips matching entirely.
        if (numberList == null) {
            numberList = ListHelper.getActiveList(context);
        }

		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            handleCall = prefs.getBoolean("voiceChoiceOn", true);
            warningText = prefs.getString("customWarning", "Warning: Voice Choice is OFF");
            showAbortMessage = prefs.getBoolean("showAbort", true);
            abortMessage = prefs.getString("customAbort", "Voice Choice: Google Voice aborted");
            showNonAbortMessage = prefs.getBoolean("showNonAbort", false);
            nonAbortMessage = prefs.getString("customNonAbort", "Voice Choice: Google Voice permitted");
            directListMode = prefs.getBoolean("directListMode", true);
            quickDialOn = prefs.getBoolean("quickDialOn", false);
            quickDialCode = prefs.getString("quickDialCode", "+");
            dialThroughGv = prefs.getBoolean("dialThruGVOn", false);
            patternMatchingOn = prefs.getBoolean("patternMatchingOn", false);

            // With handling off the broadcast passes untouched, and only the optional warning
            // toast is shown.
            if (!handleCall) {
				if (prefs.getBoolean("showWarning", true)) Toast.makeText(context, warningText, Toast.LENGTH_SHORT).show();
			} else {
                int callWasAborted = 0;
				String rawNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
                // Keeps digits only; for example, "+1 (555) 123-4567" becomes "15551234567". The
                // PHONE_NUMBER extra must be present.
                String number = rawNumber.replaceAll("[^0-9]","");

                String userNumber = prefs.getString("userNumber", "");
                String userNumberNoSymbols = userNumber.replaceAll("[^0-9]","");

                if (numberList != null && !numberList.isEmpty())  {
                    // Numbers are compared with and without a leading 1. "5551234567" also matches
                    // a stored "15551234567", and the reverse holds too. In the starts-with-1
                    // branches, replaceFirst removes exactly that leading digit.
                    if (directListMode) {
                        // Direct mode: a listed number is dialed directly, bypassing Google Voice
                        if (!number.startsWith("1")) {
                            if (numberList.contains(number) ||
                                    numberList.contains("1" + number)) {
                                matchedInList = true;
                                // abortBroadcast stops lower-priority receivers of this ordered
                                // broadcast from seeing the call; it does not end the call.
                                abortBroadcast();
                                callWasAborted = 1;
                            }
                        } else {
                            if (numberList.contains(number) || numberList.contains(number.replaceFirst("1", ""))) {
                                matchedInList = true;
                                abortBroadcast();
                                callWasAborted = 1;
                            }
                        }
                    } else {
                        // GV mode: only record whether the number is listed
                        if (!number.startsWith("1")) {
                            if (numberList.contains(number) ||
                                    numberList.contains("1" + number)) {
                                matchedInList = true;
                            }
                        } else {
                            if (numberList.contains(number) || numberList.contains(number.replaceFirst("1", ""))) {
                                matchedInList = true;
                            }
                        }
                    }
                }

                // With an empty or missing list, no match was recorded above, so in GV mode the
                // broadcast is aborted here.
                if (!directListMode && !skipAbort && !matchedInList && !extraGuard) {
                    abortBroadcast();
                    callWasAborted = 1;
                }


                // At most one toast is shown: the abort message if the broadcast was aborted,
                // otherwise the permitted message. The permitted message is suppressed while
                // dialThruGVOn is set.
                if (showAbortMessage && callWasAborted != 0) {
                    Toast.makeText(context, abortMessage, Toast.LENGTH_SHORT).show();
                } else if (showNonAbortMessage && callWasAborted == 0 && !dialThroughGv) {
                    Toast.makeText(context, nonAbortMessage, Toast.LENGTH_SHORT).show();
                }
			}
			
		}
		
	}

}
