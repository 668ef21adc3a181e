/*
 * Handles login and registration through Model, which reports back through responseReady on
 * success and error on failure. On success it stores the user id and a logged-in flag, opens the
 * profiles list and closes itself, so SplashActivity can skip this screen on the next launch. The
 * terms dialog appears on every start until the "termsAgreed" flag is set.
 */
package com.zalteria.apps.NFCMedic2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.model.Model;
import com.zalteria.apps.NFCMedic2.model.RemoteListner;

/**
 * Logs a user in or registers a new one, then opens the profiles list. The terms are shown until
 * they are agreed to once.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, RemoteListner {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		if (!getApplicationSharedPreferences().getBoolean("termsAgreed", false)) {
			showTerms();
		}
	}

	private void showTerms() {
		// The dialog cannot be cancelled, so Back or a tap outside cannot close it; the user must
		// press Agree or Disagree. Disagree closes the screen without storing the flag, so the
		// terms appear again next time.
		new AlertDialog.Builder(this)
				.setTitle(R.string.terms_title)
				.setMessage(R.string.terms_text)
				.setCancelable(false)
				.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses commit, which writes the flag at once, so a new screen created
						// right after this sees it.
						getApplicationSharedPreferences().edit().putBoolean("termsAgreed", true).commit();
					}
				})
				.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	private String getTextViewValue(int id) {
		// Trims spaces, so "  bob " is sent as "bob". An empty field gives "".
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Only the login and register views use this listener, so any click that is not login is a
		// registration.
		if (v.getId() == R.id.login) {
			Model.login(getTextViewValue(R.id.username), getTextViewValue(R.id.password), this);
		} else {
			// Model takes the arguments in this order: username, password, email, phone, full
			// name.
			Model.addNewUser(getTextViewValue(R.id.username), getTextViewValue(R.id.password), getTextViewValue(R.id.email),
					getTextViewValue(R.id.phone), getTextViewValue(R.id.fullName), this);
		}
	}

	@Override
	public void responseReady(Object... o) {
		// The first value in the response must be the user id as a String, or the cast fails.
		String userId = (String) o[0];
		getApplicationSharedPreferences().edit().putString("user_id", userId)
				.putBoolean("isLogedIn", true).commit();
		Intent intent = new Intent(this, ProfilesListActivity.class);
		// The list screen receives the id as an extra and also finds it in preferences.
		intent.putExtra("user_id", userId);
		startActivity(intent);
		// Finishing here means Back from the list does not return to the login screen.
		finish();
	}

	@Override
	public void error(final String msg) {
		// Model reports some errors from its background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public Context getContext() {
		return this;
	}
}
