/*
 * Wraps the Context given at construction to read and write int values in named private
 * SharedPreferences files, one file and key per call.
 */
package com.meldenor.a.v5.utils;

import android.content.Context;

public class SharedPreferenceManager {

	private Context context;

	public SharedPreferenceManager(Context context){
		this.context = context;
	}

	/**
	 * -2 when the key has no value yet.
	 */
	public int getSharedPreferencesInt(String file, String key){
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, -2);
	}

	public void putSharedPreferencesInt(String file, String key, int value){
		// commit() writes to storage before it returns, so the value is there for the next read.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
