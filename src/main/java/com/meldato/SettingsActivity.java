/*
 * Builds its screen from the preferences XML resource; PreferenceActivity writes each change into
 * the default shared preferences.
 */
package com.meldato;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The app's settings, kept in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
