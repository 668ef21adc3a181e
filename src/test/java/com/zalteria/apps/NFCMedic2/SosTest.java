/*
 * Covers the SOS message sent from the profile viewer and the list. With no stored number nothing
 * is sent. With the keyguard in restricted input mode, the app sends an SMS itself to one number
 * at a time; otherwise it opens the SMS app with all numbers. A missing location leads to a GPS
 * prompt or a no-location prompt, and an optional police SMS is sent only for some positions.
 * SendSMSUtil's sent and delivered reports are also checked. An "isms" binder is installed before
 * each test so SmsManager.getDefault can resolve a subscription.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.zalteria.apps.smsutility.SendSMSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class SosTest extends AppTestBase {

	/** Device stand-in: the phone's SMS service, which SmsManager asks for the subscription to use. */
	@Before
	public void installSmsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public int getPreferredSmsSubscription() {
				return 1;
			}

			@Override
			public android.os.IBinder asBinder() {
				return new android.os.Binder();
			}
		});
	}

	/**
	 * Shows the sample profile, whose id 42 appears in the messages, then presses SOS and confirms
	 * the dialog.
	 */
	private ProfileViewerActivity pressSos() {
		MyApplication.profile = sampleProfile();
		ProfileViewerActivity viewer = Robolectric.buildActivity(ProfileViewerActivity.class).setup().get();
		viewer.findViewById(R.id.profileSOS).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		return viewer;
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** The radio reports each part of the last message with the result code. */
	private void reportSent(int code) {
		// Each part's sent intent is broadcast with the given result code, and the looper is idled
		// so the receiver handles it before the next part.
		for (PendingIntent sent : sms().getLastSentMultipartTextMessageParams().getSentIntents()) {
			context.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, code, null, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void lock(boolean locked) {
		// Restricted input mode is how the tests make the device look locked.
		shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
	}

	private void storeNumbersAndPosition(String lat, String lng) {
		prefs().edit().putString("sos_list", "112,911").putString("lat", lat).putString("long", lng).commit();
	}

	@Test
	public void withNoNumberStoredNothingIsSent() {
		pressSos();
		assertEquals(context.getString(R.string.there_is_no_number), latestToast());
		assertNull(sms().getLastSentMultipartTextMessageParams());
	}

	@Test
	public void lockedTheMessageGoesToEachNumberAsTheLastIsReportedSent() {
		storeNumbersAndPosition("25.2", "55.27");
		lock(true);
		pressSos();
		// While locked, only the first number is sent to at first; the message carries the profile
		// link with id 42 and a map link with the stored latitude and longitude.
		assertEquals("112", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
		String message = String.join("", sms().getLastSentMultipartTextMessageParams().getParts());
		assertTrue(message, message.contains("https://medtag.example/viewprofile.php?p_id=42")
				&& message.contains("http://maps.google.com/?q=25.2,55.27"));
		reportSent(Activity.RESULT_OK);
		// The second number is sent to only after every part of the first is reported sent, and
		// the final report shows the all-sent toast.
		assertEquals("911", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
		reportSent(Activity.RESULT_OK);
		assertTrue(ShadowToast.showedToast("All SMS have been sent"));
	}

	@Test
	public void unlockedTheSmsAppOpensWithAllNumbersAndTheMessage() {
		storeNumbersAndPosition("25.2", "55.27");
		ProfileViewerActivity viewer = pressSos();
		Intent smsApp = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, smsApp.getAction());
		// When unlocked, one intent carries both numbers joined by a comma.
		assertEquals("112,911", smsApp.getStringExtra("address"));
		assertTrue(smsApp.getStringExtra("sms_body").contains("http://maps.google.com/?q=25.2,55.27"));
	}

	@Test
	public void withANumberSavedTheListMenuOffersSosFirstAndSendsIt() {
		storeNumbersAndPosition("25.2", "55.27");
		// A profile posted without an id is stored as id 1, which the SMS body's link carries.
		post("/android/setprofile.php", "user_id", "1", "firstname", "Alice", "lastname", "Smith", "date", "1985-7-4");
		ProfilesListActivity list = openList("1").get();
		ListView listView = list.findViewById(R.id.profilesListView);
		waitUntil(() -> listView.getAdapter() != null);
		// An internal menu builder lets the test read the titles in order, with SOS first while a
		// number is stored.
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		list.onCreateContextMenu(menu, listView, null);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) titles.add(menu.findItem(i).getTitle().toString());
		assertEquals(List.of(list.getString(R.string.send_sos_message), list.getString(R.string.share),
				list.getString(R.string.write_to_nfc_card), list.getString(R.string.delete)), titles);
		list.onContextItemSelected(contextItem(0, 0));
		Intent smsApp = shadowOf(list).getNextStartedActivity();
		assertEquals("112,911", smsApp.getStringExtra("address"));
		assertTrue(smsApp.getStringExtra("sms_body").contains("viewprofile.php?p_id=1"));
	}

	@Test
	public void withNoKnownLocationTheGpsOrNoLocationDialogAsks() {
		prefs().edit().putString("sos_list", "112").commit();
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With no stored position and GPS off, the GPS prompt appears and nothing is started.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ProfileViewerActivity viewer = pressSos();
		assertEquals("Your GPS seems to be disabled, do you want to enable it?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(viewer).getNextStartedActivity());

		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		viewer = pressSos();
		// With GPS on but no position, the no-location prompt appears; confirming opens the SMS
		// app with no location text.
		assertEquals(context.getString(R.string.no_location_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent smsApp = shadowOf(viewer).getNextStartedActivity();
		assertFalse(smsApp.getStringExtra("sms_body").contains("Location"));

		// Locked, no one can answer that dialog: the message goes without the location.
		lock(true);
		pressSos();
		String message = String.join("", sms().getLastSentMultipartTextMessageParams().getParts());
		// The locked send still starts with the SOS header and carries profile id 42.
		assertTrue(message, message.startsWith("(NFC MEDIC SOS message)") && message.contains("p_id=42"));
	}

	@Test
	public void thePoliceAreToldOnlyFromInsideDubaiAndWhenAsked() {
		String[][] inside = {{"25.2048", "55.2708"}, {"25.0119", "55.0617"}, {"24.8", "56.125"}};
		String[][] outside = {{"24.4539", "54.3773"}, {"25.3463", "55.4209"}};
		prefs().edit().putBoolean("sendSOSToPolice", true).commit();
		// The device is not locked here, so the contacts go through the SMS app and the only
		// message SmsManager sends is the police one.
		for (String[] place : inside) {
			// Clearing first keeps a previous place's message from being read.
			sms().clearLastSentMultipartTextMessageParams();
			storeNumbersAndPosition(place[0], place[1]);
			pressSos();
			ShadowSmsManager.TextMultipartParams police = sms().getLastSentMultipartTextMessageParams();
			assertEquals(Arrays.toString(place), "0550000000", police.getDestinationAddress());
			// The police text is the fixed prefix, both coordinates as stored, the app tag and
			// profile id 42, separated by semicolons.
			assertEquals("AMB; " + place[0] + "; " + place[1] + "; NFCMedic; 42", String.join("", police.getParts()));
		}
		for (String[] place : outside) {
			sms().clearLastSentMultipartTextMessageParams();
			storeNumbersAndPosition(place[0], place[1]);
			pressSos();
			assertNull(Arrays.toString(place), sms().getLastSentMultipartTextMessageParams());
		}
		// With the option off, no police message goes even from inside the area.
		prefs().edit().putBoolean("sendSOSToPolice", false).commit();
		storeNumbersAndPosition(inside[0][0], inside[0][1]);
		pressSos();
		assertNull(sms().getLastSentMultipartTextMessageParams());
	}

	@Test
	public void sendSmsUtilSendsOneOrOpensTheSmsAppAndToastsTheReports() {
		Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		SendSMSUtil util = SendSMSUtil.getInstance(activity, context, "notification_sound.mp3");
		// A single number is sent as one plain text message.
		util.sendSmsUsingSmsManager("112", "help");
		assertEquals("112", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("help", sms().getLastSentTextMessageParams().getText());
		// Result code 2 is SmsManager's RESULT_ERROR_RADIO_OFF, which the report turns into the
		// "Radio off" toast.
		context.sendOrderedBroadcast(new Intent("sent"), null, null, null, 2, null, null);
		assertEquals("Radio off", latestToast());
		context.sendOrderedBroadcast(new Intent("delivered"), null, null, null, Activity.RESULT_OK, null, null);
		assertEquals("Delivered successfully", latestToast());
		// The first message's receivers stopped with its reports: the next report toasts once.
		ShadowToast.reset();
		util.sendSmsUsingSmsManager("112", "again");
		context.sendOrderedBroadcast(new Intent("sent"), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one toast follows the second message's single sent report.
		assertEquals(1, ShadowToast.shownToastCount());

		// Several numbers open the SMS app with the addresses joined by commas and the text as the
		// body.
		util.sendSmsUsingBuiltInAppsToMultipleNumbers(new java.util.ArrayList<>(Arrays.asList("112", "911")), "help");
		Intent smsApp = shadowOf(activity).getNextStartedActivity();
		assertEquals("112,911", smsApp.getStringExtra("address"));
		assertEquals("help", smsApp.getStringExtra("sms_body"));
	}
}
