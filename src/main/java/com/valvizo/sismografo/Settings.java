package com.valvizo.sismografo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Impostazioni dal menu, sulle preferenze di default che PreferredSettings.Load legge.
 */
public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
