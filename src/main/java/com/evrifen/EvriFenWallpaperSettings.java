/*
 * Settings screen whose preferences, built from R.xml.hypnopref, are stored in the wallpaper's
 * named shared-preferences file, not the default one.
 */
package com.evrifen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class EvriFenWallpaperSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(EvriFenWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.hypnopref);
	}
}
