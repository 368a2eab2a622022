package com.meldenor.a.v5.pojo;

import android.os.Environment;

/**
 * Mutable statics: TopicsLoader reads apiUrl at each request, so a change applies to the next one.
 */
public class Config {
	// where downloaded topic media lie, one folder a topic
	public static String fileStorageFullPath = Environment.getExternalStorageDirectory().getPath() + "/meldenor/";
	// the content server; the start and the tests point it at the server they run
	public static String apiUrl = "http://localhost:8080/api/";
}
