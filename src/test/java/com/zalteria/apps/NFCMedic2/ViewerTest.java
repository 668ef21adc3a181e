/*
 * Drives ProfileViewerActivity and ProfilesListActivity under Robolectric to check what the viewer
 * shows, what each screen shares, and how the primary-profile checkbox writes shared preferences.
 * The viewer reads its profile from the static MyApplication.profile, so each viewer test sets it
 * before building the activity. Rows are read back by view id from the inflated layouts. The list
 * test also posts a profile to setprofile.php first, then waits for the list's adapter before
 * acting on a row.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.Model;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewerTest extends AppTestBase {

	/**
	 * Collects, in child order, the text of the view with this id inside each direct child of the
	 * container; children without it are skipped, so lists built for different ids can differ in
	 * length.
	 */
	private static List<String> texts(ViewGroup container, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView text = container.getChildAt(i).findViewById(id);
			if (text != null) texts.add(text.getText().toString());
		}
		return texts;
	}

	@Test
	public void theViewerShowsTheFieldsAndOnlyTheSectionsThatHaveAValue() {
		MyApplication.profile = sampleProfile();
		ProfileViewerActivity viewer = Robolectric.buildActivity(ProfileViewerActivity.class).setup().get();
		assertEquals("Alice Smith", ((TextView) viewer.findViewById(R.id.profileTextView)).getText().toString());
		ViewGroup data = viewer.findViewById(R.id.dataContainer);
		List<String> keys = texts(data, R.id.key);
		List<String> values = texts(data, R.id.value);
		// Reads the value at the index of the blood-group label in the key list, which only holds
		// while every key row has one value row.
		assertEquals("AB-", values.get(keys.indexOf(viewer.getString(R.string.blood_group))));
		// The sample profile is expected to give hypertension no value, so no row for it may
		// appear.
		assertFalse(keys.contains(viewer.getString(R.string.hypertension)));
		// Section titles must match in exactly this order with none extra, since List.of is
		// compared as an ordered list with the texts() result.
		assertEquals(List.of(viewer.getString(R.string.insurance_info), viewer.getString(R.string.doctor_info),
				viewer.getString(R.string.emergency_contacts_info_1), viewer.getString(R.string.health_info),
				viewer.getString(R.string.allergy_info), viewer.getString(R.string.other_info)), texts(data, R.id.title));
	}

	@Test
	public void theListSharesTheProfileTextAndTheViewerItsLink() {
		// Saves a profile for user 1 through post() so that the list opened for user 1 below has a
		// row 0.
		post("/android/setprofile.php", "user_id", "1", "firstname", "Alice", "lastname", "Smith", "date", "1985-7-4");
		// The lat and long preferences supply the maps link the shared text is expected to
		// contain.
		prefs().edit().putString("lat", "25.2").putString("long", "55.27").commit();
		ProfilesListActivity list = openList("1").get();
		// Waits until the ListView has an adapter before the context item for row 0 is chosen.
		waitUntil(() -> ((ListView) list.findViewById(R.id.profilesListView)).getAdapter() != null);
		list.onContextItemSelected(contextItem(0, 0));
		Intent shared = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		String text = shared.getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the message, so a failure prints the whole shared body.
		assertTrue(text, text.contains("First Name :Alice\n") && text.contains("http://maps.google.com/?q=25.2,55.27"));

		MyApplication.profile = sampleProfile();
		ProfileViewerActivity viewer = Robolectric.buildActivity(ProfileViewerActivity.class).setup().get();
		// The viewer's share button is expected to send only the profile's link, built from id 42.
		viewer.findViewById(R.id.share).performClick();
		assertEquals("https://profiles.example/viewprofile.php?p_id=42",
				shadowOf(viewer).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void checkingARowMakesItTheOnlyPrimaryProfileAndUncheckingClearsIt() {
		Profile alice = sampleProfile();
		Profile bob = sampleProfile();
		// Bob gets his own id and name so the stored primary_profile_id and the parsed
		// primary_profile can tell the two rows apart.
		bob.setProfileId("43");
		bob.setFirstName("Bob");
		ProfilesListActivity list = openList("1").get();
		// Feeds the profiles to responseReady directly, so the adapter exists without any request.
		list.responseReady(new ArrayList<>(List.of(alice, bob)));
		ListView listView = list.findViewById(R.id.profilesListView);
		// A null convertView makes getView inflate a fresh row for each position.
		CheckBox first = listView.getAdapter().getView(0, null, listView).findViewById(R.id.primaryCheckBox);
		CheckBox second = listView.getAdapter().getView(1, null, listView).findViewById(R.id.primaryCheckBox);

		first.setChecked(true);
		assertEquals("42", prefs().getString("primary_profile_id", null));
		// Checking the second row must uncheck the first and overwrite both the stored id and the
		// profile text that Model.parseProfile reads back.
		second.setChecked(true);
		assertFalse(first.isChecked());
		assertEquals("43", prefs().getString("primary_profile_id", null));
		assertEquals("Bob", Model.parseProfile(prefs().getString("primary_profile", null)).getFirstName());
		// Bob's row recycled for Alice shows her unchecked, keeps Bob stored, and checking it picks her.
		CheckBox recycled = listView.getAdapter().getView(0, (View) second.getParent(), listView).findViewById(R.id.primaryCheckBox);
		assertFalse(recycled.isChecked());
		assertEquals("43", prefs().getString("primary_profile_id", null));
		recycled.setChecked(true);
		assertEquals("Alice", Model.parseProfile(prefs().getString("primary_profile", null)).getFirstName());
		// A fresh row for Bob is checked and then unchecked; unchecking the primary row must
		// remove both keys rather than leave them set.
		second = listView.getAdapter().getView(1, null, listView).findViewById(R.id.primaryCheckBox);
		second.setChecked(true);
		second.setChecked(false);
		assertNull(prefs().getString("primary_profile_id", null));
		assertNull(prefs().getString("primary_profile", null));
	}
}
