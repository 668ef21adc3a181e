/*
 * Drives the background SOS triggers. An alarm registers a screen on/off receiver and posts a
 * notification, and repeated screen toggles then open the primary profile. Quick power presses in
 * MyService play an alert, the location listener stores the newest fix in preferences, and the SOS
 * screen flashes. Broadcasts and scheduled work run on the main looper, so each step idles it
 * before asserting. The static receiver in AlarmBroadcastReceiver is cleared before each test,
 * since a static field can outlive a single test.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.brodcastreceivers.AlarmBroadcastReceiver;
import com.zalteria.apps.NFCMedic2.entity.MyLocationListener;
import com.zalteria.apps.NFCMedic2.model.Model;
import com.zalteria.apps.NFCMedic2.model.MyService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ScreenSosTest extends AppTestBase {

	/**
	 * Used for the shadow lookups of registered receivers and started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noReceiverFromAnEarlierRun() {
		AlarmBroadcastReceiver.sosBroadcastReceiver = null;
	}

	private void fireAlarm() {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Fires whichever alarm is next in the schedule; idling then runs the receiver's work.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void toggleScreen(int times) {
		for (int i = 0; i < times; i++) {
			// Even steps send screen-off and odd steps screen-on, so three toggles are off, on,
			// off.
			context.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void threeScreenTogglesAfterTheAlarmOpenThePrimaryProfile() {
		// The primary profile is stored as the text Model.getProfileText builds, together with the
		// user id the viewer must receive.
		prefs().edit().putString("user_id", "1")
				.putString("primary_profile", Model.getProfileText(context, sampleProfile(), true)).commit();
		fireAlarm();
		fireAlarm();
		// The alarm fired twice, yet only one screen-on receiver is registered.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is posted because showFlashingIcon has not been turned off.
		assertNotNull(shadowOf(notifications).getNotification(1));

		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
		// During a call, the three toggles open nothing.
		toggleScreen(3);
		assertNull(shadowOf(app).getNextStartedActivity());
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);

		toggleScreen(3);
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertTrue(viewer.getBooleanExtra("broadcast", false));
		assertEquals("1", viewer.getStringExtra("user_id"));
		ProfileViewerActivity shown = Robolectric.buildActivity(ProfileViewerActivity.class, viewer).setup().get();
		assertEquals("Alice Smith", ((TextView) shown.findViewById(R.id.profileTextView)).getText().toString());
	}

	@Test
	public void withNoPrimaryProfileTheTogglesSayNoneIsSelectedAndTheIconCanBeOff() {
		prefs().edit().putBoolean("showFlashingIcon", false).commit();
		fireAlarm();
		// With showFlashingIcon false, the alarm posts no notification 1.
		assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
		toggleScreen(3);
		assertEquals(context.getString(R.string.no_profile_selected), latestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The stored press times have whole seconds: quick presses count only within one second. */
	private static void nextSecond() throws InterruptedException {
		// Spins until the wall-clock second changes, so the presses that follow start early in a
		// fresh second and all fall inside it.
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second) Thread.sleep(5);
	}

	@Test
	public void theThirdQuickPowerPressPlaysTheAlertOnlyWithAStoredNumber() throws Exception {
		List<DataSource> played = new ArrayList<>();
		// Each file descriptor becomes a string holding its offset, so the recorded source can be
		// compared with the asset's start offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// Every source is reported as 500 ms long with no events.
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		MyService service = Robolectric.buildService(MyService.class).create().get();
		KeyEvent power = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER);
		nextSecond();
		// Each press is consumed; the third finds no stored number and only toasts.
		for (int i = 0; i < 3; i++) assertTrue(service.onKey(null, KeyEvent.KEYCODE_POWER, power));
		assertEquals(context.getString(R.string.there_is_no_number), latestToast());
		assertTrue(played.isEmpty());

		prefs().edit().putString(context.getString(R.string.sos_0), "112").commit();
		ShadowToast.reset();
		nextSecond();
		// This press falls in a second of its own, so it does not count toward the three quick
		// presses that follow.
		service.onKey(null, KeyEvent.KEYCODE_POWER, power); // a slow press
		nextSecond();
		for (int i = 0; i < 3; i++) service.onKey(null, KeyEvent.KEYCODE_POWER, power);
		AssetFileDescriptor sound = context.getAssets().openFd("pinguin.mp3");
		// The alert played exactly once, from pinguin.mp3 at its offset within the assets.
		assertEquals(List.of(DataSource.toDataSource("offset " + sound.getStartOffset())), played);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aPowerPressTwelveHoursAfterTheStoredOneIsNotQuick() throws Exception {
		// In a zone where it is now afternoon, the stored press twelve hours earlier was this morning.
		TimeZone zone = TimeZone.getDefault();
		// The offset is (15 - hour + 36) % 24 - 12, which always lands between -12 and 11 and
		// makes the local hour 15. For a UTC hour of 3 it gives -12 (local 15:00 the day before);
		// for 20 it gives -5 (local 15:00).
		int hour = LocalTime.now(ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((15 - hour + 36) % 24 - 12)));
		try {
			MyService service = Robolectric.buildService(MyService.class).create().get();
			nextSecond();
			// Twelve hours before local 15:xx is 03:xx on the same date, written in the pattern
			// the stored press time uses.
			String morning = new SimpleDateFormat("HH:mm:ss dd-M-yyyy", Locale.ENGLISH)
					.format(new Date(System.currentTimeMillis() - 12 * 3600_000L));
			// Two presses are already stored, so a quick press here would be the third.
			prefs().edit().putString("lastHomePressDate", morning).putInt("numberOfPressing", 2).commit();
			service.onKey(null, KeyEvent.KEYCODE_POWER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
			assertNull(ShadowToast.getLatestToast());
			// A press that is not quick restarts the count at 1 and shows no toast.
			assertEquals(1, prefs().getInt("numberOfPressing", -1));
		} finally {
			// The default zone is restored so later tests in the same JVM are unaffected.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theLocationListenerKeepsTheNewestFix() {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(25.1);
		gps.setLongitude(55.1);
		// The GPS fix is newer (time 5000 against 2000), so the listener's constructor stores its
		// coordinates as strings.
		gps.setTime(5000);
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(24.4);
		network.setLongitude(54.3);
		network.setTime(2000);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		new MyLocationListener(context);
		assertEquals("25.1", prefs().getString("lat", null));
		assertEquals("55.1", prefs().getString("long", null));

		Location update = new Location(LocationManager.GPS_PROVIDER);
		update.setLatitude(25.3);
		update.setLongitude(55.4);
		// A live update replaces the stored fix once the looper has run.
		shadowOf(locations).simulateLocation(update);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("25.3", prefs().getString("lat", null));
		assertEquals("55.4", prefs().getString("long", null));
	}

	@Test
	public void theSosScreenFlashesScreenAndTorchUntilPaused() {
		// The camera-flash feature is present, so the SOS screen uses the torch as well as the
		// background.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Model.startFlashSOS(from);
		Intent sos = shadowOf(from).getNextStartedActivity();
		ActivityController<SOSActivity> controller = Robolectric.buildActivity(SOSActivity.class, sos).setup();
		SOSActivity screen = controller.get();
		// After 500 ms the screen is white with the torch on; 50 ms later the background is black.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) screen.findViewById(R.id.sos_background).getBackground()).getColor());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.camera.getParameters().getFlashMode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(0xFF000000, ((ColorDrawable) screen.findViewById(R.id.sos_background).getBackground()).getColor());
		controller.pause();
		// Pausing leaves nothing queued, so five more seconds change nothing.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0xFF000000, ((ColorDrawable) screen.findViewById(R.id.sos_background).getBackground()).getColor());

		// Resuming starts the flashing again within 100 ms, on a camera that was not released.
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) screen.findViewById(R.id.sos_background).getBackground()).getColor());
		assertFalse(shadowOf(screen.camera).isReleased());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.camera.getParameters().getFlashMode());
		controller.pause();

		Model.openHospitalsMap(screen);
		// Both map helpers start a geo query intent with no fixed position.
		assertEquals("geo:0,0?q=hospital", shadowOf(screen).getNextStartedActivity().getDataString());
		Model.openPharmaciesMap(screen);
		assertEquals("geo:0,0?q=pharmacy", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
