package com.zalteria.apps.NFCMedic2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The launcher entry: opens the profiles list of the logged-in user, or the login screen.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getApplicationSharedPreferences();
		Intent intent;
		if (preferences.getBoolean("isLogedIn", false)) {
			intent = new Intent(this, ProfilesListActivity.class);
			intent.putExtra("user_id", preferences.getString("user_id", ""));
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
