/*
 * Opens every activity in the app's manifest with a user_id extra, a WebSite extra and a blank
 * MyApplication.profile, so screens that read those find values. Each activity passes if it gets
 * through setup and has a decor view.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.WebSite;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void everyActivityOfTheManifestOpensWithItsLayout() throws Exception {
		MyApplication.profile = new Profile();
		for (ActivityInfo info : context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			Intent intent = new Intent().setComponent(new ComponentName(context, info.name))
					.putExtra("user_id", "1")
					.putExtra("website", new WebSite("Title", "https://news.example/1", "", "English", "Text", "", "", 0));
			// Each class is loaded by the name in its manifest entry, hence the unchecked cast.
			Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent)
					.setup().get();
			assertNotNull(info.name, activity.getWindow().getDecorView());
		}
	}
}
