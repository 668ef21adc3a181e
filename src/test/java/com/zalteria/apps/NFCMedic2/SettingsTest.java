/*
 * Tests OptionsActivity. SOS numbers are edited through dialogs and stored as comma-separated
 * "sos_list" text. The orientation and language spinners save to preferences and, on return, make
 * the profile list restart itself. Two checkboxes control the flashing-icon notification and the
 * police option. The answer helper types into the latest alert dialog's EditText and presses its
 * positive button, and row builds list rows straight from the adapter.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

	private static void answer(String text) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	private static View row(OptionsActivity options, int position) {
		ListView list = options.findViewById(R.id.sosNumberListView);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void sosNumbersAreAddedOnceEditedAndDeleted() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// The blank entry is ignored and the repeated "112" is refused with the number followed by
		// is_exist, leaving "112,911".
		for (String number : new String[]{"112", " ", "911", "112"}) {
			options.findViewById(R.id.addSosNumberButton).performClick();
			answer(number);
		}
		assertEquals("112" + options.getString(R.string.is_exist), latestToast());
		assertEquals("112,911", prefs().getString("sos_list", null));

		// Editing a number to its own value gives same_number, editing it to another stored number
		// gives is_exist, and a new value replaces it in place: "999,911".
		row(options, 0).findViewById(R.id.optionEditImageView).performClick();
		answer("112");
		assertEquals(options.getString(R.string.same_number), latestToast());
		row(options, 0).findViewById(R.id.optionEditImageView).performClick();
		answer("911");
		assertEquals("911" + options.getString(R.string.is_exist), latestToast());
		row(options, 0).findViewById(R.id.optionEditImageView).performClick();
		answer("999");
		assertEquals("999,911", prefs().getString("sos_list", null));

		// A row inflated for the first number and recycled for the second acts on the second.
		ListView list = options.findViewById(R.id.sosNumberListView);
		list.getAdapter().getView(1, row(options, 0), list).findViewById(R.id.optionEditImageView).performClick();
		// The dialog is prefilled with 911, which shows the recycled row acts on position 1.
		assertEquals("911", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		answer("555");
		assertEquals("999,555", prefs().getString("sos_list", null));
		// Deleting through the recycled row removes the second number.
		list.getAdapter().getView(1, row(options, 0), list).findViewById(R.id.optionDeleteImageView).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("999", prefs().getString("sos_list", null));
		row(options, 0).findViewById(R.id.optionDeleteImageView).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Deleting the last number removes the key entirely rather than leaving empty text.
		assertFalse(prefs().contains("sos_list"));
	}

	@Test
	public void orientationAndLanguageAreStoredAndTheListRestartsWithThem() {
		ProfilesListActivity list = openList("1").get();
		list.findViewById(R.id.settings).performClick();
		Intent settings = shadowOf(list).getNextStartedActivity();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, settings).setup().get();
		((Spinner) options.findViewById(R.id.orientationSpinner)).setSelection(1);
		((Spinner) options.findViewById(R.id.languageSpinner)).setSelection(5);
		// Idling lets the spinners' selection callbacks write the preferences.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, prefs().getInt("orientation", -1));
		assertEquals("es", prefs().getString("language", null));

		// Going back after a change returns RESULT_OK; the list then finishes and restarts itself
		// with the same user_id, and the new instance applies the orientation and locale.
		options.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
		shadowOf(list).receiveResult(settings, Activity.RESULT_OK, shadowOf(options).getResultIntent());
		assertTrue(list.isFinishing());
		Intent restarted = shadowOf(list).getNextStartedActivity();
		assertEquals("1", restarted.getStringExtra("user_id"));
		ProfilesListActivity again = Robolectric.buildActivity(ProfilesListActivity.class, restarted).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
		assertEquals(new Locale("es"), again.getResources().getConfiguration().locale);
	}

	@Test
	public void leavingTheSettingsUntouchedDoesNotRestartTheList() {
		prefs().edit().putString("language", "en").commit();
		ProfilesListActivity list = openList("1").get();
		list.findViewById(R.id.settings).performClick();
		Intent settings = shadowOf(list).getNextStartedActivity();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, settings).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		options.onBackPressed();
		// Whatever result the untouched settings return, the list keeps running.
		shadowOf(list).receiveResult(settings, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		assertFalse(list.isFinishing());
	}

	@Test
	public void theIconBoxPostsOrCancelsTheNotificationAndThePoliceBoxIsStored() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CheckBox icon = options.findViewById(R.id.showFlashingIcon);
		// Unchecking cancels notification 1 and stores false; checking posts it again.
		icon.setChecked(false);
		assertNull(shadowOf(notifications).getNotification(1));
		assertFalse(prefs().getBoolean("showFlashingIcon", true));
		icon.setChecked(true);
		assertNotNull(shadowOf(notifications).getNotification(1));
		((CheckBox) options.findViewById(R.id.sendSOSToPolice)).setChecked(true);
		assertTrue(prefs().getBoolean("sendSOSToPolice", false));
	}
}
