/*
 * Sends one plain text SMS through the default SmsManager.
 */
package app.util;

import android.content.Context;
import android.telephony.SmsManager;

public final class AppHelper {
	
	public final int kind;
	
	public AppHelper(int kind) {
		this.kind = kind;
	}
	
	/**
	 * Sends the text by SMS to the number.
	 */
	public static void sendMessage(Context context, String number, String text) {
		// A null service centre uses the default one, and the null intents mean no sent or
		// delivery result is reported.
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}
}
