/*
 * Each test here runs against its own MedtagServer, built with MedtagServer.defaultFeed(); its URL
 * is published under JSONUtil.SERVER_PROPERTY before the test body runs and is cleared again
 * afterwards. The other helpers drive the app the way a user or the device would. They post forms
 * to the server and read the latest toast or click a dialog button once the main looper has
 * drained. They also build a fully filled Profile by reflection, open the profiles list, fake a
 * context-menu choice, and poll the main looper until background work shows a result.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AdapterView;


import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.JSONUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import medtag.MedtagServer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh stand-in server on 127.0.0.1, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Replaced before every test by startServer, so a subclass sees only the server of the test
	 * that is running.
	 */
	protected MedtagServer server;
	/**
	 * The Robolectric application, read when each test instance is created; prefs() and the
	 * subclasses build views and services from it.
	 */
	protected Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = new MedtagServer(0, MedtagServer.defaultFeed());
		// Set in @Before, so it is in place before any test builds an activity or calls post.
		System.setProperty(JSONUtil.SERVER_PROPERTY, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared after stopping so that the next test's startServer is the only source of the
		// URL. Subclasses that call server.stop() themselves still reach this second stop.
		System.clearProperty(JSONUtil.SERVER_PROPERTY);
	}

	/** POSTs a form to the stand-in server as the app does, e.g. to put users and profiles in it. */
	protected String post(String path, String... namesAndValues) {
		// The varargs alternate name and value: ("user_id", "1", "date", "1985-7-4") gives two
		// pairs. An odd count throws ArrayIndexOutOfBoundsException on the last name.
		List<NameValuePair> pairs = new ArrayList<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		// Sends to the same base URL the property holds and returns whatever JSONUtil.downloadText
		// returns for that form.
		return JSONUtil.downloadText(server.url() + path, pairs);
	}

	protected static String latestToast() {
		// Draining the looper first shows toasts that callbacks have posted but not yet run. When
		// no toast was shown the result is null, which NfcTest relies on.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * which is one of the DialogInterface button constants. The latest dialog must be an
	 * AlertDialog, or the cast throws ClassCastException.
	 */
	protected static void clickDialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Idling runs the work that the click handler posts, so callers can check its effect right
		// away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A profile with a value in every section but the second emergency contact. */
	protected static Profile sampleProfile() {
		Profile p = new Profile();
		String[][] values = {{"ProfileId", "42"}, {"FirstName", "Alice"}, {"LastName", "Smith"}, {"Gender", "female"},
				{"BloodGroup", "ABM"}, {"DatOfBirth", "1985-7-4"}, {"Occupation", "Nurse"}, {"Address", "1 Main St"},
				{"Company", "Clinic"}, {"Email", "alice@example.com"}, {"ContactNumber", "0501234567"},
				{"Nationality", "French"}, {"TagNumbr", "0A1B2C3D"}, {"Photo", "http://photos.example/42.jpg"},
				{"Insurance", "YES"}, {"InsuranceCompany", "Care"}, {"InsuranceCardNumber", "C-1"},
				{"DoctorsName", "Dr Who"}, {"DoctorsEmail", "who@example.com"}, {"DoctorsContactNumber", "0507654321"},
				{"DoctorsHospital", "City Hospital"}, {"NameContactOne", "Bob"}, {"EmailContactOne", "bob@example.com"},
				{"CellNumberContactOne", "0501111111"}, {"HomeNumberContactOne", "041111111"},
				{"RelationContactOne", "Brother"}, {"HeartDiseases", "YES"}, {"Hypertension", "NO"},
				{"JointDiseases", "NO"}, {"BloodDiseases", "NO"}, {"EndocrineDiseases", "NO"}, {"LiverDiseases", "NO"},
				{"Diabetes", "NO"}, {"Asthma", "YES"}, {"Tumors", "NO"}, {"Epilepsy", "NO"}, {"Aspirin", "YES"},
				{"Anesthesia", "NO"}, {"Sulfa", "NO"}, {"Food", "YES"}, {"FoodAllergie", "Nuts"}, {"Medicine", "YES"},
				{"MedicineAllergies", "Penicillin"}, {"OtherAllergies", "Dust"}, {"Pregnant", "NO"},
				{"Treatment", "YES"}, {"TreatmentDetails", "Insulin"}, {"AdditionalInfo", "Wears glasses"},
				{"Country", "France"}};
		// Each key names a setter, "set" + key taking one String; for example {"DatOfBirth",
		// "1985-7-4"} calls setDatOfBirth("1985-7-4").
		for (String[] value : values) {
			try {
				Profile.class.getMethod("set" + value[0], String.class).invoke(p, value[1]);
			} catch (ReflectiveOperationException e) {
				// A key with no matching setter fails the test instead of being skipped, so a
				// misspelt key cannot silently leave a field empty.
				throw new AssertionError(e);
			}
		}
		return p;
	}

	/** Opens the profiles list of the user, as login and the start do. */
	protected ActivityController<ProfilesListActivity> openList(String userId) {
		// setup() takes the activity through create, start and resume. The user id travels as the
		// String extra "user_id".
		return Robolectric.buildActivity(ProfilesListActivity.class,
				new Intent(context, ProfilesListActivity.class).putExtra("user_id", userId)).setup();
	}

	/** A context-menu choice on the row at the position, as a long press gives it. */
	protected static MenuItem contextItem(int id, int position) {
		// No target view is given, and the id is set equal to the position, so code reading either
		// the position or the id sees the same row.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		// The proxy answers only getItemId and getMenuInfo and returns null for every other
		// MenuItem method. A method with a primitive return type would therefore throw
		// NullPointerException when unboxed.
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
				(proxy, method, args) -> method.getName().equals("getItemId") ? (Object) id
						: method.getName().equals("getMenuInfo") ? info : null);
	}

	protected SharedPreferences prefs() {
		// This is the file named after the package, the same one Launcher writes isLogedIn and
		// user_id into.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, as the app's background tasks finish. */
	public static void waitUntil(BooleanSupplier condition) {
		// Gives background work ten seconds in all.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after each idle, so one that already holds returns after
			// the first pass.
			if (condition.getAsBoolean()) return;
			try {
				// The 20 ms pause lets background threads progress between idles; if the deadline
				// passes, the test fails with "timed out".
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
