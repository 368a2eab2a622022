/*
 * Reads a whole asset file as UTF-8 text.
 */
package com.meldenor.a.v5.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class AssetsUtils {

	public static String getStringFromAssets(String name, Context context){
		try (InputStream is = context.getAssets().open(name); Scanner scanner = new Scanner(is, "UTF-8")) {
			// \A matches only at the input's start, so the whole asset is one token; an empty
			// asset has none and gives "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		} catch (IOException e) {
			MeldenorLog.Log(e);
			return "";
		}
	}
}
