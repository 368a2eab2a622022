package com.meldenor.a.v5.layoutUtils;

import android.content.Context;

import com.meldenor.a.v5.utils.Constants;
import com.meldenor.a.v5.utils.SharedPreferenceManager;

public class FontProvider {

	/**
	 * The size the user chose with larger and smaller text, or the default while none is chosen.
	 */
	public static int getUserSpecifiedFontSizeForWebView(Context context){
		int size = new SharedPreferenceManager(context).getSharedPreferencesInt("login", "preferredTextSize");
		// -2 means no size is stored yet: a stored 20 gives 20, and -2 gives 16.
		return size == -2 ? Constants.defaultTextSize : size;
	}
}
