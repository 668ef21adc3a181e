/*
 * Checks where Launcher.land() sends the app at start: to LoginActivity when no login is saved,
 * and to ProfilesListActivity carrying the stored user_id when the isLogedIn preference is true.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void loggedOutStartLandsOnLogin() throws Exception {
		assertTrue(Launcher.land() instanceof LoginActivity);
	}

	@Test
	public void loggedInStartLandsOnTheUsersProfiles() throws Exception {
		prefs().edit().putBoolean("isLogedIn", true).putString("user_id", "7").commit();
		Activity screen = Launcher.land();
		assertTrue(screen instanceof ProfilesListActivity);
		assertEquals("7", screen.getIntent().getStringExtra("user_id"));
	}
}
