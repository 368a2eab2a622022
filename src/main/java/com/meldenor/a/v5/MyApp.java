/*
 * Keeps process-wide state that activities reach through getApplication: a static preference
 * manager, one HTTP context with a cookie store, and the database helper, all set up in onCreate.
 */
package com.meldenor.a.v5;

import android.app.Application;
import android.os.Build;

import com.meldenor.a.v5.database.DatabaseHelper;
import com.meldenor.a.v5.utils.SharedPreferenceManager;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MyApp extends Application {

	/**
	 * Static and assigned only in onCreate, so it is null until the application is created.
	 */
	public static SharedPreferenceManager sharedPreferenceManager;

	// one context for the whole app, so the cookies of a session are kept between requests
	public HttpContext httpContext = new BasicHttpContext();

	private DatabaseHelper helper;

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferenceManager = new SharedPreferenceManager(this);
		// Clients that execute with this context read and write cookies in this store.
		httpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
		helper = new DatabaseHelper(this);
	}

	public DatabaseHelper getHelper(){
		return helper;
	}

	public static boolean isEmulator(){
		return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
	}
}
