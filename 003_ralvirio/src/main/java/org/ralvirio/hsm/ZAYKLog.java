package org.ralvirio.hsm;

import com.rentetia.tsa.api.debug.Log;

/**
 * Log of the HSM tools. It is the TSA client's file logger under another name: a message is
 * appended to the day's file under ~/zayk_log only when that directory exists (level 0 = FATAL).
 */
public class ZAYKLog {

	public static void ZAYK_LOG(String message, int level)
	{
		Log.LOG(message, level);
	}
}
