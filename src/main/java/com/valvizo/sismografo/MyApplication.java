package com.valvizo.sismografo;

import android.app.Application;
import android.content.Context;

/**
 * Tiene il contesto dell'applicazione, che PreferredSettings usa per le preferenze.
 */
public class MyApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication.context = getApplicationContext();
	}

	public static Context getAppContext() {
		return MyApplication.context;
	}
}
