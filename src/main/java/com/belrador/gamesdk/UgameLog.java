/*
 * Writes SDK messages to the Android error log under TAG with a prefix, only while isDebug is
 * true.
 */
package com.belrador.gamesdk;

import android.util.Log;

public class UgameLog {
	public static boolean isDebug=false;
	public static String TAG="Unity";
	public static void UgameSDKLog(String log){
		if (UgameLog.isDebug) {
			Log.e(TAG, "UgameSDK:"+log);
		}
	}
}
