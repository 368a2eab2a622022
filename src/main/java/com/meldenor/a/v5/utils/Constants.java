package com.meldenor.a.v5.utils;

public class Constants {
	// LogCat for every log when set; otherwise error logs go to Flurry
	public static boolean debug = false;
	public static final String unknown = "unknown";

	/**
	 * Used while the user has chosen no size.
	 */
	public static final int defaultTextSize = 16;
	public static final int minTextSize = 10;
	public static final int maxTextSize = 30;

	public static final int explanationsShowAlways = 1;
	public static final int explanationsShowIfIncorrect = 2;
	public static final int explanationsShowNever = 3;
}
