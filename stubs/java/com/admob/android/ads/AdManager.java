// Stand-in for the ad service's settings, which are not served here: it keeps the publisher id.
package com.admob.android.ads;

import android.content.Context;

public class AdManager {

	private static String publisherId;

	public static String getPublisherId(Context context){
		return publisherId;
	}

	public static void setPublisherId(String id){
		publisherId = id;
	}
}
