/*
 * Covers NFC sharing and reading of a profile. For writing, context item 1 on row 0 enables
 * foreground dispatch on the list activity and shows ShareNFCDialog. Tag intents then reach the
 * activity through newIntent, and each tag is checked for size and writability before two records
 * are written. TagService stands behind the Tag that discovered() builds, so each write lands in
 * its written field where the test can read it. For reading, the broadcast receiver opens
 * NFCTAGReaderActivity, which offers the profile from the tag text or online.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.brodcastreceivers.NFCBroadcastReceiver;
import com.zalteria.apps.NFCMedic2.model.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

public class NfcTest extends AppTestBase {

	/** Device stand-in: the tag's service, which keeps what is written to the tag. */
	static class TagService extends INfcTag.Default {
		/**
		 * Holds the last message passed to ndefWrite; null means nothing reached the tag.
		 */
		NdefMessage written;

		@Override
		public int connect(int handle, int technology) {
			// 0 is the framework's success code, so each Ndef call made through this service
			// succeeds.
			return 0;
		}

		@Override
		public boolean isNdef(int handle) {
			return true;
		}

		@Override
		public boolean isPresent(int handle) {
			return true;
		}

		@Override
		public boolean isTagUpToDate(long cookie) {
			// Reporting NDEF, present and up to date lets Ndef operations on the Tag go ahead for
			// any handle or cookie.
			return true;
		}

		@Override
		public int ndefWrite(int handle, NdefMessage message) {
			written = message;
			return 0;
		}
	}

	private static Intent discovered(TagService service, int cardState, int maxSize) {
		Bundle extras = new Bundle();
		extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
		// Ndef reads the maximum size and card state from these extras, so each test picks the
		// capacity and write mode a tag reports.
		extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, cardState);
		extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		// The arguments are the id bytes, the NDEF tech, its extras, service handle 1, cookie 0
		// and the TagService that receives the calls.
		Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 1, 0L, service);
		// Robolectric's connect() does not mark the tag connected, as the device's NFC service would.
		tag.setConnectedTechnology(TagTechnology.NDEF);
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	private void nfcOnDevice(boolean present) {
		ShadowNfcAdapter.setNfcHardwareExists(present);
		// The Robolectric hardware flag and the package manager feature are set together, so
		// NfcAdapter.getDefaultAdapter and any feature check agree.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, present);
	}

	private ActivityController<ProfilesListActivity> listWithOneProfile() {
		// Creates user 1's profile on the server; the list then loads it in the background, so the
		// wait ends once an adapter is set.
		post("/android/setprofile.php", "user_id", "1", "firstname", "Alice", "lastname", "Smith", "date", "1985-7-4");
		ActivityController<ProfilesListActivity> controller = openList("1");
		waitUntil(() -> ((ListView) controller.get().findViewById(R.id.profilesListView)).getAdapter() != null);
		return controller;
	}

	@Test
	public void writingToATagPutsTheProfileTextAndLinkOnIt() {
		nfcOnDevice(true);
		ActivityController<ProfilesListActivity> list = listWithOneProfile();
		list.get().onContextItemSelected(contextItem(1, 0));
		// A device with NFC gives no toast; instead this activity is enabled for foreground
		// dispatch and the share dialog opens.
		assertNull(latestToast());
		assertEquals(list.get(), shadowOf(NfcAdapter.getDefaultAdapter(list.get())).getEnabledActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareNFCDialog && dialog.isShowing());

		TagService tooSmall = new TagService();
		// A 16-byte capacity is too small for the profile text and link, so the write is refused
		// with a toast.
		list.newIntent(discovered(tooSmall, Ndef.NDEF_MODE_READ_WRITE, 16));
		assertEquals(list.get().getString(R.string.error_tag_error_too_small), latestToast());
		TagService readOnly = new TagService();
		list.newIntent(discovered(readOnly, Ndef.NDEF_MODE_READ_ONLY, 8192));
		assertEquals(list.get().getString(R.string.error_tag_not_writable), latestToast());
		// After either refusal the dialog stays open and nothing is written, so another tag can be
		// tried.
		assertTrue(dialog.isShowing());
		assertNull(tooSmall.written);
		assertNull(readOnly.written);

		TagService service = new TagService();
		list.newIntent(discovered(service, Ndef.NDEF_MODE_READ_WRITE, 8192));
		NdefRecord[] records = service.written.getRecords();
		// A successful write holds two records: the profile text, which Model.parseProfile reads
		// back, and a link built with p_id set to profile id 1.
		assertEquals(2, records.length);
		assertEquals("Alice", Model.parseProfile(new String(records[0].getPayload())).getFirstName());
		assertEquals("https://profiles.example/viewprofile.php?p_id=1", records[1].toUri().toString());
		assertEquals(list.get().getString(R.string.success_written_to_nfc), latestToast());
		// Success closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelEndsWriteModeAndNoAdapterShowsItsMessage() {
		nfcOnDevice(true);
		ActivityController<ProfilesListActivity> list = listWithOneProfile();
		list.get().onContextItemSelected(contextItem(1, 0));
		// Cancel ends write mode, so a tag that arrives afterwards is left unwritten.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		TagService service = new TagService();
		list.newIntent(discovered(service, Ndef.NDEF_MODE_READ_WRITE, 8192));
		assertNull(service.written);

		nfcOnDevice(false);
		list.get().onContextItemSelected(contextItem(1, 0));
		// With NFC gone, the same menu choice only shows a toast.
		assertEquals(list.get().getString(R.string.unable_to_share_with_nfc), latestToast());
	}

	@Test
	public void readingATagOffersTheProfileFromTheTagOrOnline() {
		// A logged-in user 1 is what the viewer's back press later hands to the profiles list.
		prefs().edit().putBoolean("isLogedIn", true).putString("user_id", "1").commit();
		NFCBroadcastReceiver receiver = new NFCBroadcastReceiver();
		// An empty intent is enough for the receiver to start the reader.
		receiver.onReceive(context, new Intent());
		Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NFCTAGReaderActivity.class.getName(), opened.getComponent().getClassName());

		NdefMessage message = new NdefMessage(new NdefRecord[]{
				NdefRecord.createUri(Model.getProfileText(context, sampleProfile(), false)),
				NdefRecord.createUri("https://profiles.example/viewprofile.php?p_id=42")});
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
		NFCTAGReaderActivity reader = Robolectric.buildActivity(NFCTAGReaderActivity.class, tag).setup().get();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The choice lists two entries: 0 reads the profile from the tag and 1 opens it online.
		assertEquals(2, choice.getListView().getCount());
		choice.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(reader).getNextStartedActivity();
		assertTrue(view.getBooleanExtra("nfc", false));
		// Reading from the tag opens the viewer with "nfc" set to true and finishes the reader.
		assertTrue(reader.isFinishing());

		ProfileViewerActivity viewer = Robolectric.buildActivity(ProfileViewerActivity.class, view).setup().get();
		assertEquals("Alice Smith", ((TextView) viewer.findViewById(R.id.profileTextView)).getText().toString());
		viewer.onBackPressed();
		Intent back = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ProfilesListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("user_id"));

		NFCTAGReaderActivity online = Robolectric.buildActivity(NFCTAGReaderActivity.class, tag).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent browse = shadowOf(online).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The online choice opens an ACTION_VIEW on the medtag.example address for profile 42, not
		// the host written in the tag's second record.
		assertEquals("https://medtag.example/viewprofile.php?p_id=42", browse.getDataString());
	}
}
