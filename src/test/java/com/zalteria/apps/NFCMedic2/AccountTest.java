/*
 * Runs the account flows in Robolectric against the server that AppTestBase provides: login, a
 * wrong password, registration and a taken name, the terms dialog, and logout. Each test opens
 * real activities, fills the text fields, clicks the buttons, and then checks the started Intent,
 * the toasts and the stored preferences. Steps that go through Model finish asynchronously, so the
 * tests poll with waitUntil.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.entity.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestBase {

	private LoginActivity openLogin() {
		// Marks the terms as agreed before the screen is built, so no terms dialog is shown in its
		// onCreate.
		prefs().edit().putBoolean("termsAgreed", true).commit();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private Intent waitForNextScreen(Activity activity) {
		// A one-slot array lets the lambda record the Intent, because a lambda can only capture
		// effectively final locals.
		Intent[] next = new Intent[1];
		// Polls until the activity has started another screen, then keeps that Intent.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Registers alice with the password "secret" on the server, then logs in with the password given. */
	private LoginActivity logInAsAlice(String password) {
		// Creates the user directly on the server, so only the login goes through the screen.
		post("/android/adduser.php", "username", "alice", "password", "secret", "name", "Alice", "email", "a@example.com");
		LoginActivity login = openLogin();
		type(login, R.id.username, "alice");
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void loginOfARegisteredUserOpensTheirProfiles() {
		LoginActivity login = logInAsAlice("secret");
		Intent next = waitForNextScreen(login);
		assertEquals(ProfilesListActivity.class.getName(), next.getComponent().getClassName());
		// The first registered user gets id "1".
		assertEquals("1", next.getStringExtra("user_id"));
		assertEquals("1", prefs().getString("user_id", null));
		assertTrue(prefs().getBoolean("isLogedIn", false));
	}

	@Test
	public void wrongPasswordShowsTheLoginErrorAndStays() {
		LoginActivity login = logInAsAlice("wrong");
		String error = login.getString(R.string.login_error_check);
		// The toast comes from Model's error path, so the test waits for it instead of checking at
		// once.
		waitUntil(() -> error.equals(latestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs().getBoolean("isLogedIn", false));
	}

	@Test
	public void registerCreatesTheUserAndATakenNameIsRefused() {
		LoginActivity login = openLogin();
		type(login, R.id.username, "bob");
		type(login, R.id.password, "pw");
		type(login, R.id.fullName, "Bob Jones");
		type(login, R.id.email, "bob@example.com");
		type(login, R.id.phone, "0501234567");
		login.findViewById(R.id.register).performClick();
		assertEquals("1", waitForNextScreen(login).getStringExtra("user_id"));
		// Confirms on the server that the new user can log in with "pw" and has id "1".
		assertTrue(post("/android/login.php", "username", "bob", "password", "pw").contains("\"user_id\":\"1\""));

		LoginActivity again = openLogin();
		type(again, R.id.username, "bob");
		type(again, R.id.password, "other");
		type(again, R.id.email, "b2@example.com");
		// Registers the same username again, which must be refused with an error toast and no new
		// screen.
		again.findViewById(R.id.register).performClick();
		String error = again.getString(R.string.user_creation_error);
		waitUntil(() -> error.equals(latestToast()));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void termsShowOnceAndAgreeingLetsALoggedInUserEdit() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("termsAgreed", false));
		// Counts the dialogs shown so far. A second login screen must not add one, because the
		// flag is now set.
		int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());

		prefs().edit().putBoolean("isLogedIn", true).commit();
		// Sets the shared profile that the profile viewer displays.
		MyApplication.profile = new Profile();
		ProfileViewerActivity viewer = Robolectric.buildActivity(ProfileViewerActivity.class).setup().get();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.edit).getVisibility());
	}

	@Test
	public void disagreeingWithTheTermsClosesTheApp() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// Disagree calls finish and never writes the flag.
		assertTrue(login.isFinishing());
		assertFalse(prefs().getBoolean("termsAgreed", false));
	}

	@Test
	public void logoutAfterConfirmingClearsTheLoginAndOpensLogin() {
		prefs().edit().putBoolean("isLogedIn", true).putString("user_id", "1").commit();
		// Opens the list as the logged-in user "1", matching the stored preferences.
		ProfilesListActivity list = openList("1").get();
		list.findViewById(R.id.logout).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs().getBoolean("isLogedIn", true));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(list.isFinishing());
	}
}
