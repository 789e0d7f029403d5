/*
 * Keeps the app's settings in static fields shared across the process. Load fills them from the
 * default SharedPreferences and Save writes them back. Load must run before the fields are read;
 * until then they hold Java defaults such as false and 0. Floats are stored as strings and parsed
 * when loaded.
 */
package com.valvizo.sismografo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferredSettings {
	public static boolean logEnabled;
	public static float alarmThreshold2;
	public static boolean alarmEnabled;
	public static boolean tempStarted=false;
	public static String ringtoneUrl=null;
	public static boolean guideDisabled;
	public static boolean signalFilterEnabled;
	public static float calibrationValue;
	public static boolean serviceRunningInBackground;
	public static int screenResolution;
	public static boolean hasRatedAlready;
	
	private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor editor = null;
	
	
	public static void Load() {
		if(prefs==null) prefs=PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		logEnabled=prefs.getBoolean("logEnabled", false);
		// Always true after Load. The stored value is not read here and is not written by Save.
		alarmEnabled=true;
		try {
			// If the stored string is not a number, for example "abc", the catch sets the
			// threshold to 0. If the key is missing, the threshold is 0.2.
			alarmThreshold2 = Float.parseFloat(prefs.getString("alarmThreshold2", "0.2"));
		} catch(Exception exx) {
			alarmThreshold2 = 0;
		}
		
		serviceRunningInBackground = prefs.getBoolean("serviceRunningInBackground", false);
		signalFilterEnabled = prefs.getBoolean("signalFilterEnabled", false);
		guideDisabled = prefs.getBoolean("guideDisabled", false);
		screenResolution = prefs.getInt("screenResolution", 50);
		// This parse has no catch. A non-numeric stored value makes Load throw
		// NumberFormatException, and the fields after this one are not set.
		calibrationValue = Float.parseFloat(prefs.getString("calibrationValue", "8.97"));
		ringtoneUrl = prefs.getString("ringtoneUrl", "");
		hasRatedAlready=prefs.getBoolean("hasRatedAlready", false);
	}
	
	public static void Save() {
		// The editor is created once and reused by every later Save. commit writes synchronously,
		// and its boolean result is ignored.
		if (editor == null) {
			prefs=PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
			editor=prefs.edit();
		}
		editor.putBoolean("logEnabled", logEnabled);
		editor.putString("alarmThreshold2", Float.toString(alarmThreshold2));
		editor.putBoolean("logEnabled", logEnabled);
		editor.putBoolean("guideDisabled", guideDisabled);
		editor.putBoolean("signalFilterEnabled", signalFilterEnabled);
		editor.putBoolean("serviceRunningInBackground", serviceRunningInBackground);
		editor.putInt("screenResolution", screenResolution);
		editor.putString("calibrationValue", Float.toString(calibrationValue));
		editor.putString("ringtoneUrl", ringtoneUrl);
		editor.putBoolean("hasRatedAlready", hasRatedAlready);
		editor.commit();
	}
}
