// Stand-in for the analytics service, which is not served here: it writes what it is given to the log.
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {

	public static void onError(String errorId, String message, String errorClass){
		Log.e("FlurryAgent", errorId + ": " + message + " " + errorClass);
	}

	public static void logEvent(String event){
		Log.i("FlurryAgent", event);
	}
}
