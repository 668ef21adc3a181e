/*
 * Exercises the profile list, editor and viewer screens against the test server by clicking views
 * in Robolectric and then waiting for asynchronous loads to settle. The private helpers seed
 * profiles with server posts, log the stored user in through shared preferences, open the list and
 * read its adapter rows, and follow the next started intent into the editor. Each test posts its
 * profiles before the list opens. It then checks toasts, row text, the finishing state, and what
 * the server holds afterwards.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.entity.Profile;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfilesTest extends AppTestBase {

	/**
	 * Posts a profile for the given user and returns the reply with every non-digit removed.
	 * aChangedPhoto... uses the result as the new profile id, so a reply whose only digits are 12
	 * gives "12". The blood group "OM" and the date "1985-7-4" sent here are what the editor later
	 * shows as "O-" and as a July date.
	 */
	private String saveOnServer(String userId, String firstName, String tag) {
		String json = post("/android/setprofile.php", "user_id", userId, "firstname", firstName, "lastname", "Smith",
				"bloodgroup", "OM", "date", "1985-7-4", "tagnumber", tag, "email", "a@example.com");
		return json.replaceAll("\\D", "");
	}

	/**
	 * Registers alice and stores the logged-in flags and user id "1", so the list opens already
	 * signed in as user 1. Profiles seeded for "1" are therefore the only ones expected in it.
	 */
	private ProfilesListActivity openAlicesList() {
		post("/android/adduser.php", "username", "alice", "password", "secret", "name", "Alice", "email", "a@example.com");
		prefs().edit().putBoolean("isLogedIn", true).putBoolean("termsAgreed", true).putString("user_id", "1").commit();
		ProfilesListActivity list = openList("1").get();
		waitForList(list);
		return list;
	}

	/**
	 * Waits on both conditions because rows() and rowText() call straight into the adapter and
	 * would throw while it is still null.
	 */
	private static void waitForList(Activity list) {
		waitUntil(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE
				&& ((ListView) list.findViewById(R.id.profilesListView)).getAdapter() != null);
	}

	private static String rowText(ProfilesListActivity list, int position) {
		ListView listView = list.findViewById(R.id.profilesListView);
		// Builds the row directly from the adapter with no view to recycle, so reading it does not
		// depend on the ListView having created child views.
		View row = listView.getAdapter().getView(position, null, listView);
		return ((TextView) row.findViewById(R.id.profileTextView)).getText().toString();
	}

	private static int rows(ProfilesListActivity list) {
		return ((ListView) list.findViewById(R.id.profilesListView)).getAdapter().getCount();
	}

	private static ProfileActivity openEditor(Activity from) {
		// Takes the intent the last click started, which also removes it from the queue, and
		// builds the editor from that same intent so its extras reach the editor.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void listShowsTheUsersProfilesAndRefreshReloads() {
		saveOnServer("1", "Alice", "");
		// This profile belongs to user 2, so Alice's list must still show one row.
		saveOnServer("2", "Someone", "");
		ProfilesListActivity list = openAlicesList();
		assertEquals(1, rows(list));
		assertEquals("Alice Smith", rowText(list, 0));
		// With at least one row, the add-profile button is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.addNewProfile).getVisibility());

		// Posting again for user 1 adds a second profile rather than renaming the first: after the
		// refresh there are two rows and the new one is at index 1.
		saveOnServer("1", "Ann", "");
		list.findViewById(R.id.refresh).performClick();
		// The reload triggered by refresh is asynchronous, so the test polls instead of asserting
		// at once.
		waitUntil(() -> rows(list) == 2);
		assertEquals("Ann Smith", rowText(list, 1));
	}

	@Test
	public void anEmptyListShowsTheAddProfileButton() {
		ProfilesListActivity list = openAlicesList();
		assertEquals(0, rows(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.addNewProfile).getVisibility());
	}

	@Test
	public void theFormRefusesBadInputAndSendsNothing() {
		// Another user already owns this tag, so a later save of the same tag must be refused by
		// the server.
		saveOnServer("2", "Someone", "0A1B2C3D");
		ProfilesListActivity list = openAlicesList();
		list.findViewById(R.id.addNewProfile).performClick();
		ProfileActivity editor = openEditor(list);
		// Each case lists first name, email, tag and the expected toast. A 4-character tag and a
		// tag with a non-hex G get the same tag_is_exist message as a taken tag.
		String[][] cases = {
				{"", "a@example.com", "", editor.getString(R.string.add_first_name)},
				{"Alice", "not-an-email", "", editor.getString(R.string.enter_valid_email)},
				{"Alice", "a@example.com", "0A1B", editor.getString(R.string.tag_is_exist)},
				{"Alice", "a@example.com", "0A1B2C3G", editor.getString(R.string.tag_is_exist)}};
		type(editor, R.id.lastName, "Smith");
		// These cases are refused before any request, so their toast is asserted right after the
		// click without waiting.
		for (String[] c : cases) {
			type(editor, R.id.firstName, c[0]);
			type(editor, R.id.email, c[1]);
			type(editor, R.id.tagNumber, c[2]);
			editor.findViewById(R.id.save).performClick();
			assertEquals(c[3], latestToast());
		}
		// A well-formed tag passes the local checks, and only the server can report it as taken,
		// hence the wait.
		type(editor, R.id.tagNumber, "0A1B2C3D");
		// Resetting the toasts keeps waitUntil from matching the toast left by the last local
		// case.
		ShadowToast.reset();
		editor.findViewById(R.id.save).performClick();
		waitUntil(() -> latestToast() != null);
		assertEquals(editor.getString(R.string.tag_is_exist), latestToast());
		// None of the refused saves stored anything for user 1.
		assertEquals("[]", post("/android/getprofiles.php", "user_id", "1"));

		// A save that the server never answers says so and keeps the form open.
		type(editor, R.id.tagNumber, "");
		// The empty tag set just above passes the form checks, so this save is the one that
		// reaches the stopped server.
		server.stop();
		ShadowToast.reset();
		editor.findViewById(R.id.save).performClick();
		waitUntil(() -> latestToast() != null);
		assertEquals(editor.getString(R.string.link_failure), latestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void addingAProfileChecksTheTagSavesItAndTheListShowsIt() {
		ProfilesListActivity list = openAlicesList();
		// The addNew control is a second way into the editor, separate from addNewProfile.
		list.findViewById(R.id.addNew).performClick();
		ProfileActivity editor = openEditor(list);
		type(editor, R.id.firstName, "Alice");
		type(editor, R.id.lastName, "Smith");
		type(editor, R.id.email, "alice@example.com");
		type(editor, R.id.tagNumber, "0A1B2C3D");
		editor.findViewById(R.id.save).performClick();
		// No refresh is clicked: the list shows the new row on its own once the editor has saved
		// and finished.
		waitUntil(() -> rows(list) == 1);
		assertEquals("Alice Smith", rowText(list, 0));
		assertTrue(editor.isFinishing());
		String saved = post("/android/getprofilebytagnumber.php", "tagNumber", "0A1B2C3D");
		// The server stores the email URL-encoded, with @ as %40.
		assertTrue(saved, saved.contains("\"email\":\"alice%40example.com\""));
	}

	@Test
	public void editingFillsTheFormFromTheProfileAndSavesTheChange() {
		saveOnServer("1", "Alice", "0A1B2C3D");
		ProfilesListActivity list = openAlicesList();
		ListView listView = list.findViewById(R.id.profilesListView);
		// Clicking the built row opens the viewer, and the viewer's edit button opens the editor.
		listView.getAdapter().getView(0, null, listView).performClick();
		Intent viewIntent = shadowOf(list).getNextStartedActivity();
		ProfileViewerActivity viewer = Robolectric.buildActivity(ProfileViewerActivity.class, viewIntent).setup().get();
		viewer.findViewById(R.id.edit).performClick();
		ProfileActivity editor = openEditor(viewer);
		assertEquals("Alice", ((TextView) editor.findViewById(R.id.firstName)).getText().toString());
		assertEquals("O-", ((Spinner) editor.findViewById(R.id.bloodGroup)).getSelectedItem());
		DatePicker date = editor.findViewById(R.id.dateOfBirth);
		assertEquals(1985, date.getYear());
		// DatePicker months count from zero, so the July in "1985-7-4" reads back as 6.
		assertEquals(6, date.getMonth());
		assertEquals(4, date.getDayOfMonth());

		type(editor, R.id.lastName, "Jones");
		editor.findViewById(R.id.save).performClick();
		// The test waits on the text rather than on the count, because an edit replaces the
		// profile and the row count stays 1.
		waitUntil(() -> rowText(list, 0).equals("Alice Jones"));
		assertEquals(1, rows(list));
	}

	@Test
	public void savingWithNoListOpenOpensTheListOfTheStoredUser() {
		saveOnServer("1", "Alice", "");
		prefs().edit().putBoolean("isLogedIn", true).putBoolean("termsAgreed", true).putString("user_id", "1").commit();
		// No list activity is open here; the viewer is built without an intent and shows this
		// static profile, whose id "1" tells the save which record to update.
		MyApplication.profile = new Profile();
		MyApplication.profile.setProfileId("1");
		MyApplication.profile.setFirstName("Alice");
		ProfileViewerActivity viewer = Robolectric.buildActivity(ProfileViewerActivity.class).setup().get();
		viewer.findViewById(R.id.edit).performClick();
		ProfileActivity editor = openEditor(viewer);
		type(editor, R.id.lastName, "Brown");
		type(editor, R.id.email, "a@example.com");
		editor.findViewById(R.id.save).performClick();
		Intent[] next = new Intent[1];
		// The one-cell array lets the lambda keep the intent it found; the save finishes
		// asynchronously.
		waitUntil(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
		assertEquals(ProfilesListActivity.class.getName(), next[0].getComponent().getClassName());
		// The list is opened for the user id stored in the preferences.
		assertEquals("1", next[0].getStringExtra("user_id"));
		assertTrue(post("/android/getprofiles.php", "user_id", "1").contains("\"lastName\":\"Brown\""));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aChangedPhotoIsCroppedShownAndUploadedWithTheProfile() throws Exception {
		String id = saveOnServer("1", "Alice", "");
		ProfilesListActivity list = openAlicesList();
		// The editor is given the server's own profile, with its id, so the upload is tied to the
		// id returned at the start.
		MyApplication.profile = ((Profile) ((ListView) list.findViewById(R.id.profilesListView)).getAdapter().getItem(0));
		ProfileActivity editor = Robolectric.buildActivity(ProfileActivity.class,
				new Intent(context, ProfileActivity.class).putExtra("user_id", "1")).setup().windowFocusChanged(true).get();
		editor.findViewById(R.id.changePhoto).performClick();
		// Position 1 of the photo-source dialog is the choice that leads to ACTION_PICK.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picture = new File(context.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The picture is 300 by 200; the assertions below expect the cropper to return 200 by
			// 200.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(editor).getNextStartedActivity();
		// Running CropImage through setup finishes it with a result straight away, which is then
		// handed back to the editor.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Intent cropped = shadowOf(cropper).getResultIntent();
		Bitmap croppedImage = android.graphics.BitmapFactory.decodeFile(cropped.getStringExtra(CropImage.IMAGE_PATH));
		assertEquals(200, croppedImage.getWidth());
		assertEquals(200, croppedImage.getHeight());
		shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, cropped);

		editor.findViewById(R.id.save).performClick();
		// The expected photo is the server base, the images folder and the saved id with .jpg; for
		// id 12 that is images/12.jpg.
		String photo = server.url() + "/android/images/" + id + ".jpg";
		waitUntil(() -> photo.equals(((Profile) ((ListView) list.findViewById(R.id.profilesListView))
				.getAdapter().getItem(0)).getPhoto()));
	}

	@Test
	public void deletingAfterConfirmingReloadsTheListWithoutIt() {
		saveOnServer("1", "Alice", "");
		saveOnServer("1", "Ann", "");
		ProfilesListActivity list = openAlicesList();
		// Chooses the delete entry for the first row (Alice) and confirms it, leaving Ann as the
		// only row.
		list.onContextItemSelected(contextItem(2, 0));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> rows(list) == 1);
		assertEquals("Ann Smith", rowText(list, 0));
	}

	@Test
	public void searchByTagNumberShowsTheProfileOrTheError() {
		saveOnServer("1", "Alice", "0A1B2C3D");
		ProfilesListActivity list = openAlicesList();
		// A search of spaces only is rejected locally as empty, so no wait is needed.
		type(list, R.id.searchEditText, "  ");
		list.findViewById(R.id.searchImageView).performClick();
		assertEquals(list.getString(R.string.empty_search_box), latestToast());

		// An unknown tag makes the app show the literal "no profiles found" text after the lookup.
		type(list, R.id.searchEditText, "FFFFFFFF");
		list.findViewById(R.id.searchImageView).performClick();
		waitUntil(() -> "no profiles found".equals(latestToast()));

		type(list, R.id.searchEditText, "0A1B2C3D");
		list.findViewById(R.id.searchImageView).performClick();
		Intent[] next = new Intent[1];
		// A found tag opens the viewer for that profile.
		waitUntil(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
		ProfileViewerActivity viewer = Robolectric.buildActivity(ProfileViewerActivity.class, next[0]).setup().get();
		assertEquals("Alice Smith", ((TextView) viewer.findViewById(R.id.profileTextView)).getText().toString());
	}

	@Test
	public void withoutANetworkEachRequestShowsTheConnectionError() {
		saveOnServer("1", "Alice", "");
		ProfilesListActivity list = openAlicesList();
		// With no active network, each action below toasts connection_error at once instead of
		// sending a request.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String error = list.getString(R.string.connection_error);

		list.findViewById(R.id.refresh).performClick();
		assertEquals(error, latestToast());
		type(list, R.id.searchEditText, "0A1B2C3D");
		list.findViewById(R.id.searchImageView).performClick();
		assertEquals(error, latestToast());
		// Resetting first means the next assertion passes only if the delete confirmation itself
		// shows the toast.
		org.robolectric.shadows.ShadowToast.reset();
		list.onContextItemSelected(contextItem(2, 0));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(error, latestToast());

		// The login screen is opened with the terms already agreed, so its login and register
		// buttons can be pressed.
		prefs().edit().putBoolean("termsAgreed", true).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		org.robolectric.shadows.ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		assertEquals(error, latestToast());
		org.robolectric.shadows.ShadowToast.reset();
		login.findViewById(R.id.register).performClick();
		assertEquals(error, latestToast());
	}
}
