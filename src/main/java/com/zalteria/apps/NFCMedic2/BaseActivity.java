/*
 * Applies the saved screen orientation and language before any subclass builds its views.
 * Subclasses call super.onCreate before setContentView, so the locale is already in place when
 * their layouts and strings load. Both settings come from one private preferences file named after
 * the package.
 */
package com.zalteria.apps.NFCMedic2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;

/**
 * Applies the orientation and language chosen in OptionsActivity to every screen.
 */
public class BaseActivity extends Activity {

	protected boolean writeMode;

	public SharedPreferences getApplicationSharedPreferences() {
		// Every activity reads the same file, so values written on one screen are seen by the
		// others.
		return getSharedPreferences(getPackageName(), MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getApplicationSharedPreferences();
		// Falls back to portrait when no orientation is stored.
		setRequestedOrientation(preferences.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		// Falls back to "en" when no language code is stored.
		Locale locale = new Locale(preferences.getString("language", "en"));
		Locale.setDefault(locale);
		// Changes a copy of the current configuration and then applies it, so only the locale
		// differs.
		Configuration config = new Configuration(getResources().getConfiguration());
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
}
