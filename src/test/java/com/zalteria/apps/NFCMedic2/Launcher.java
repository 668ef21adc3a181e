package com.zalteria.apps.NFCMedic2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.JSONUtil;

import medtag.MedtagServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app at its launcher activity under Robolectric, as the home screen
 * would, and prints the screen it lands on. -Dstart.user_id=N starts logged in as that user;
 * -Dnfcmedic.server=URL uses a stand-in server already running, else one is started here.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** Launches the launcher activity and opens the screen it hands on to. */
	public static Activity land() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(activityClass(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	@Test
	public void start() throws Exception {
		MedtagServer server = null;
		if (System.getProperty(JSONUtil.SERVER_PROPERTY) == null) {
			server = new MedtagServer(0, MedtagServer.defaultFeed());
			System.setProperty(JSONUtil.SERVER_PROPERTY, server.url());
		}
		String userId = System.getProperty("start.user_id");
		if (userId != null) {
			Context context = RuntimeEnvironment.getApplication();
			context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
					.putBoolean("isLogedIn", true).putString("user_id", userId).commit();
		}
		final Activity screen = land();
		StringBuilder shown = new StringBuilder("Landed on " + screen.getClass().getSimpleName());
		if (screen instanceof ProfilesListActivity) {
			AppTestBase.waitUntil(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
			ListView list = screen.findViewById(R.id.profilesListView);
			shown.append(" (user_id ").append(userId).append("), profiles:");
			for (int i = 0; i < list.getCount(); i++) {
				Profile profile = (Profile) list.getItemAtPosition(i);
				shown.append("\n  ").append(profile.getFirstName()).append(' ').append(profile.getLastName());
			}
			if (list.getCount() == 0) shown.append(" none (the add-profile button shows)");
		}
		System.out.println(shown);
		if (server != null) server.stop();
	}
}
