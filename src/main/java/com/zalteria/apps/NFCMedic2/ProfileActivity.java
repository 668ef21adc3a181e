/*
 * Edits one medical profile spread over the pages of a ViewPager and sends it to a remote service.
 * onCreate takes the shared profile from MyApplication, or a blank one, and hands it to
 * ProfilePagesAdapter. The save button runs scroll, then validateForm, then
 * checkIfTagNumberExistThenSave, which checks the typed tag remotely before saveProfile posts
 * every field from a background task. A photo from the camera or gallery is sent to the crop
 * screen through onActivityResult, and only a cropped result sets imageChanged, which lets
 * saveProfile upload it once the server returns a profile id. After a good save the profile list
 * is refreshed or started, and this screen finishes.
 */
package com.zalteria.apps.NFCMedic2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.adapters.ProfilePagesAdapter;
import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.JSONUtil;
import com.zalteria.apps.NFCMedic2.model.Model;
import com.zalteria.apps.NFCMedic2.model.RemoteListner;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * When the tag lookup reports exactly this text, error() treats the tag as free and saves
	 * instead of showing a message.
	 */
	private static final String NO_PROFILES_FOUND = "no profiles found";
	/**
	 * The three request codes differ so that onActivityResult can tell camera, gallery and crop
	 * results apart.
	 */
	protected static final int CAMERA_PIC_REQUEST = 123;
	private static final int REQUEST_CODE_CROP_IMAGE = 124;
	private static final int SELECT_PHOTO = 145;
	/**
	 * Profile being edited; saveProfile sends its id as p_id only when the id is non-empty, and
	 * its tag is compared during the tag check.
	 */
	private Profile profile;
	/**
	 * Read from the launching intent and only passed on to the pager adapter.
	 */
	private boolean nfcTag;
	private ViewPager pager;
	/**
	 * Becomes true only after a crop succeeds; saveProfile uploads selectedImageUrl only while it
	 * is true.
	 */
	private boolean imageChanged;
	/**
	 * Holds the camera or gallery URI first, then is replaced by the URI of the cropped file.
	 */
	private Uri selectedImageUrl;
	/**
	 * Shown for the tag check; every branch of checkIfTagNumberExistThenSave dismisses it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile2);
		// A blank Profile is used when no shared profile is set, so the adapter and saveProfile
		// always have an object to read.
		profile = MyApplication.profile;
		if (profile == null) {

			profile = new Profile();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pager = (ViewPager) findViewById(R.id.profilePages);
		// getExtras() is dereferenced directly, so the launching intent must carry extras;
		// saveProfile later reads user_id from the same extras.
		nfcTag = getIntent().getExtras().getBoolean("nfc", false);
		pager.setAdapter(new ProfilePagesAdapter(this, pager, profile, nfcTag));
		findViewById(R.id.save).setOnClickListener(this);
		// Without a login the save button is gone, so validation and upload cannot start from this
		// screen.
		if(!isLoggedIn()){
			findViewById(R.id.save).setVisibility(View.GONE);
		}
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.prevoius).setOnClickListener(this);
		imageChanged = false;
	}
	
	private boolean isLoggedIn() {
		// The flag lives in a private preferences file named after the package; a missing key
		// counts as logged out.
		String p = getPackageName();
		return getSharedPreferences(p, MODE_PRIVATE)
				.getBoolean("isLogedIn", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Setting the listener again on each focus gain only replaces the earlier one, so
			// repeats are harmless.
			findViewById(R.id.changePhoto).setOnClickListener(this);
		}
	}

	// Visits every page once so all form views exist, then returns to the current page
	private void scroll() {
		int current = pager.getCurrentItem();
		// Pages are visited from the last down to the first; with no pages the loop is skipped and
		// only the current item is set again.
		for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
			pager.setCurrentItem(i);
		}
		pager.setCurrentItem(current);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.prevoius:
			// On the first page this asks for item -1, which ViewPager clamps to 0.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			Log.i("Current Page", pager.getCurrentItem() + "");
			break;
		case R.id.save:
			// Every page must have been visited before validateForm and saveProfile look up their
			// views by id.
			scroll();
			if (validateForm()) {
				checkIfTagNumberExistThenSave();
			}
			break;
		case R.id.next:
			pager.setCurrentItem(pager.getCurrentItem() + 1);

			Log.i("Current Page", pager.getCurrentItem() + "");
			break;
		case R.id.changePhoto:

			AlertDialog.Builder getImageFrom = new AlertDialog.Builder(this);
			getImageFrom.setTitle(getString(R.string.select));
			// The index of each option here is the "which" value checked below: 0 opens the
			// camera, 1 the gallery.
			final CharSequence[] opsChars = {getString(R.string.take_picture), getString(R.string.choose_from_gallery)};
			
			getImageFrom
					.setItems(opsChars, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent cameraIntent = new Intent(
										android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(cameraIntent,
										CAMERA_PIC_REQUEST);
							} else if (which == 1) {
								Intent photoPickerIntent = new Intent(
										Intent.ACTION_PICK);
								photoPickerIntent.setType("image/*");
								startActivityForResult(photoPickerIntent,
										SELECT_PHOTO);
							} 
							// Any other index only closes the dialog.
							dialog.dismiss();
						}
					});
			getImageFrom.show();
			break;

		default:
			break;
		}

	}

	private boolean validateForm() {
		// Checks stop at the first failure, so only one toast shows; for example, an empty first
		// name is reported even when the email is also bad.
		boolean isValid = false;
		if (getTextViewValue(R.id.firstName).equals("")) {
			showError(getString(R.string.add_first_name));
		} else if (getTextViewValue(R.id.lastName).equals("")) {
			showError(getString(R.string.add_last_name));
		} else if (!isValidEmail(getTextViewValue(R.id.email))) {
			showError(getString(R.string.enter_valid_email));
		} else {
			String tagValue = getTextViewValue(R.id.tagNumber);
			// An empty tag is accepted; 1 to 7 characters are rejected; 8 or more must be all hex
			// digits, e.g. "0A1B2C3D" passes and "0A1B2C3G" fails.
			if((tagValue.length()>0&&tagValue.length()<8)||(tagValue.length()>=8&&!isHex(tagValue))){
				// A tag with the wrong format gets the same message as a tag that is already
				// taken.
				showError(getString(R.string.tag_is_exist));
			}else{
				isValid = true;
			}
		}
		return isValid;
	}
	
	private boolean isHex(String hex) {
		// Needs at least one character and has no upper limit on length; upper and lower case both
		// pass.
		return hex.matches("^[0-9a-fA-F]+$");
	}

	/**
	 * method is used for checking valid email id format.
	 * 
	 * @param target
	 *            : <code> CharSequence</code>:
	 * @return boolean: true for valid false for invalid
	 */
	public boolean isValidEmail(CharSequence target) {
		// A null target is rejected here, and an empty string fails the pattern, so a blank email
		// field never validates.
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * {@link Toast} is displayed for essential data if missed in any form
	 * 
	 * @param toastText
	 */
	private void showError(String toastText) {
		Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
	}

	private void saveProfile() {
		// The progress view is shown on the UI thread before the task starts, and onPostExecute
		// hides it again.
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				List<NameValuePair> requestParametersPairs = new ArrayList<NameValuePair>();
				
				// The user id comes from the launching intent here, while onPostExecute reads it
				// from preferences.
				requestParametersPairs.add(new BasicNameValuePair("user_id",
						getIntent().getExtras().getString("user_id")));

				// p_id is left out entirely for a profile without an id.
				if (!profile.getProfileId().equals("")) {
					requestParametersPairs.add(new BasicNameValuePair("p_id",
							(profile.getProfileId())));
				}

				requestParametersPairs.add(new BasicNameValuePair("firstname",
						getTextViewValue(R.id.firstName)));

				requestParametersPairs.add(new BasicNameValuePair("lastname",
						getTextViewValue(R.id.lastName)));

				requestParametersPairs.add(new BasicNameValuePair("gender",
						getGender()));

				requestParametersPairs.add(new BasicNameValuePair("bloodgroup",
						getBloodGroup()));

				// Sent as year-month-day without zero padding, for example "1990-1-5" for 5
				// January 1990.
				requestParametersPairs.add(new BasicNameValuePair("date",
						getDateOfPirth()));

				requestParametersPairs.add(new BasicNameValuePair("occupation",
						getTextViewValue(R.id.occupation)));

				requestParametersPairs.add(new BasicNameValuePair("address",
						getTextViewValue(R.id.address)));

				requestParametersPairs.add(new BasicNameValuePair("company",
						getTextViewValue(R.id.company)));

				requestParametersPairs.add(new BasicNameValuePair("email",
						getTextViewValue(R.id.email)));

				requestParametersPairs.add(new BasicNameValuePair(
						"contactnumber",
						getTextViewValue(R.id.contactNumber)));

				requestParametersPairs.add(new BasicNameValuePair(
						"nationality",
						getTextViewValue(R.id.nationality)));

				requestParametersPairs.add(new BasicNameValuePair("tagnumber",
						getTextViewValue(R.id.tagNumber)));

				// The stored photo name is sent only when the profile already has one; a newly
				// cropped image goes through the separate upload below.
				if (!profile.getPhoto().equals("")) {
					requestParametersPairs.add(new BasicNameValuePair("photo",
							(profile.getPhoto())));
				}

				requestParametersPairs.add(new BasicNameValuePair("insurance",
						getInsuranceValue()));

				requestParametersPairs.add(new BasicNameValuePair("inscompany",
						getTextViewValue(R.id.insuranceCompany)));

				requestParametersPairs.add(new BasicNameValuePair(
						"inscardnumber",
						getTextViewValue(R.id.cardNumber)));


				requestParametersPairs.add(new BasicNameValuePair(
						"doctorname",
						getTextViewValue(R.id.doctorName)));


				requestParametersPairs.add(new BasicNameValuePair(
						"doctoremail",
						getTextViewValue(R.id.doctorEmail)));


				requestParametersPairs.add(new BasicNameValuePair(
						"doctorcontactnumber",
						getTextViewValue(R.id.doctorContactNumber)));


				requestParametersPairs.add(new BasicNameValuePair(
						"doctorhospital",
						getTextViewValue(R.id.doctorHospital)));


				requestParametersPairs.add(new BasicNameValuePair(
						"namecontact1",
						getTextViewValue(R.id.contact1Name)));


				requestParametersPairs.add(new BasicNameValuePair(
						"emailcontact1",
						getTextViewValue(R.id.contact1Email)));


				requestParametersPairs.add(new BasicNameValuePair(
						"cellnumbercontact1",
						getTextViewValue(R.id.contact1ContactNumber)));


				requestParametersPairs.add(new BasicNameValuePair(
						"homenumbercontact1",
						getTextViewValue(R.id.contact1HomeNumber)));


				requestParametersPairs.add(new BasicNameValuePair(
						"relationcontact1",
						getTextViewValue(R.id.contact1Relation)));

				requestParametersPairs.add(new BasicNameValuePair(
						"namecontact2",
						getTextViewValue(R.id.contact2Name)));


				requestParametersPairs.add(new BasicNameValuePair(
						"emailcontact2",
						getTextViewValue(R.id.contact2Email)));


				requestParametersPairs.add(new BasicNameValuePair(
						"cellnumbercontact2",
						getTextViewValue(R.id.contact2ContactNumber)));


				requestParametersPairs.add(new BasicNameValuePair(
						"homenumbercontact2",
						getTextViewValue(R.id.contact2HomeNumber)));


				requestParametersPairs.add(new BasicNameValuePair(
						"relationcontact2",
						getTextViewValue(R.id.contact2Relation)));

				// Each checkbox is sent as "YES" or "NO" through getCheckBoxValue.
				requestParametersPairs.add(new BasicNameValuePair(
						"heartdiseases",
						getCheckBoxValue(R.id.heartDiseases)));

				requestParametersPairs.add(new BasicNameValuePair(
						"hypertension",
						getCheckBoxValue(R.id.hypertension)));

				requestParametersPairs.add(new BasicNameValuePair(
						"jointdiseases",
						getCheckBoxValue(R.id.jointDiseases)));

				requestParametersPairs.add(new BasicNameValuePair(
						"blooddiseases",
						getCheckBoxValue(R.id.bloodDiseases)));

				requestParametersPairs.add(new BasicNameValuePair(
						"endocrinediseases",
						getCheckBoxValue(R.id.endocrineDiseases)));

				requestParametersPairs.add(new BasicNameValuePair(
						"liverdiseases",
						getCheckBoxValue(R.id.liverDiseases)));

				
				requestParametersPairs.add(new BasicNameValuePair(
						"diabetes",
						getCheckBoxValue(R.id.diabetes)));

				requestParametersPairs.add(new BasicNameValuePair(
						"asthma",
						getCheckBoxValue(R.id.asthma)));

				requestParametersPairs.add(new BasicNameValuePair(
						"tumors",
						getCheckBoxValue(R.id.tumors)));

				requestParametersPairs.add(new BasicNameValuePair(
						"epilepsy",
						getCheckBoxValue(R.id.epilepsy)));

				requestParametersPairs.add(new BasicNameValuePair(
						"aspirin",
						getCheckBoxValue(R.id.aspirinDiseases)));

				requestParametersPairs.add(new BasicNameValuePair(
						"anesthesia",
						getCheckBoxValue(R.id.anesthesia)));

				requestParametersPairs.add(new BasicNameValuePair(
						"sulfa", 
						getCheckBoxValue(R.id.sulfa)));



				requestParametersPairs.add(new BasicNameValuePair(
						"food",
						getCheckBoxValue(R.id.food)));


				requestParametersPairs.add(new BasicNameValuePair(
						"foodallergies",
						getTextViewValue(R.id.foodAllergy)));



				requestParametersPairs.add(new BasicNameValuePair(
						"medicine",
						getCheckBoxValue(R.id.medicine)));


				requestParametersPairs.add(new BasicNameValuePair(
						"mallergies",
						getTextViewValue(R.id.medicineAllergy)));





				requestParametersPairs.add(new BasicNameValuePair(
						"oallergies",
						getTextViewValue(R.id.other)));



				requestParametersPairs.add(new BasicNameValuePair(
						"treatment",
						getCheckBoxValue(R.id.inAntTreatment)));


				requestParametersPairs.add(new BasicNameValuePair(
						"treatmentd",
						getTextViewValue(R.id.treatement)));


				requestParametersPairs.add(new BasicNameValuePair(
						"addinfo",
						getTextViewValue(R.id.aditionalInfo)));
				
				// The selected item of the country spinner is cast to String, so that spinner's
				// items must be strings.
				requestParametersPairs.add(new BasicNameValuePair("country",
						(String)((Spinner)findViewById(R.id.country)).getSelectedItem()));

				// The blocking network call runs on the background thread; its reply is parsed
				// below.
				String json = JSONUtil
						.downloadText(
								"https://www.profile-service.example/android/setprofile.php",
								requestParametersPairs);
				// If the reply is not JSON or has no "p_id", profileId stays "": nothing is uploaded
				// and onPostExecute reports the failure.
				String profileId = "";
				try {
					JSONObject jsonObject = new JSONObject(json);
					profileId = jsonObject.getString("p_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The upload runs on the same background thread after the id is known, so it
				// finishes before onPostExecute runs.
				if (imageChanged && !profileId.equals(""))
					Model.uploadImage(profileId, selectedImageUrl, ProfileActivity.this);
				return profileId;
			}

			@Override
			protected void onPostExecute(String profileId) {
				super.onPostExecute(profileId);
				findViewById(R.id.progress).setVisibility(View.GONE);
				// A failed save keeps the form open with what was typed.
				if (profileId.equals("")) {
					showError(getString(R.string.link_failure));
					return;
				}
				// A list screen registered on the application is refreshed in place; otherwise a
				// new list screen is started with the user id from preferences.
				if(((MyApplication)getApplication()).activity!=null){
					((MyApplication)getApplication()).activity.refresh();
				}else{
					Intent intent = new Intent(ProfileActivity.this, ProfilesListActivity.class);
					String p = getPackageName();
					String userId = getSharedPreferences(p, MODE_PRIVATE)
							.getString("user_id", "");
					intent.putExtra("user_id", userId);
					startActivity(intent);
				}
				// Reached only after a non-empty id, whichever list branch ran.
				finish();
			}
		}.execute();
	}

	protected String getInsuranceValue() {
		// Returns "NO" unless the yes button is checked, including when neither button is.
		return ((RadioButton) findViewById(R.id.insuranceYes)).isChecked() ? "YES"
				: "NO";
	}

	protected String getCheckBoxValue(int id) {
		return ((CheckBox) findViewById(id)).isChecked() ? "YES" : "NO";
	}

	protected String getDateOfPirth() {
		DatePicker datePicker = (DatePicker) findViewById(R.id.dateOfBirth);
		// DatePicker months start at 0, so 1 is added; month 0 becomes "1".
		String dateOfBirth = datePicker.getYear() + "-"
				+ (datePicker.getMonth() + 1) + "-"
				+ datePicker.getDayOfMonth();
		return dateOfBirth;
	}

	protected String getBloodGroup() {
		// Signs become letters, so "A+" is sent as "AP" and "O-" as "OM"; the spinner items must
		// be strings.
		return ((String) ((Spinner) findViewById(R.id.bloodGroup))
				.getSelectedItem()).replace("+", "P").replace("-", "M");
	}

	protected String getGender() {
		// Anything other than a checked male button, even no choice at all, is sent as "female".
		return ((RadioButton) findViewById(R.id.male)).isChecked() ? "male"
				: "female";
	}

	protected String getTextViewValue(int id) {
		// Trimming makes a field holding only spaces count as empty in validateForm.
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	protected void setTextViewValue(int id, String value) {
		((TextView) findViewById(id)).setText(value);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case CAMERA_PIC_REQUEST:
		// Camera and gallery results are handled alike; a cancelled result leaves selectedImageUrl
		// unchanged.
		case SELECT_PHOTO:

			if (resultCode == RESULT_OK) {
				selectedImageUrl = imageReturnedIntent.getData();
				// startCropImage does nothing when the returned intent carries no data URI.
				startCropImage();
			}
			break;
		case REQUEST_CODE_CROP_IMAGE:

			// If the crop returns no intent or no path, the exception is caught and the preview
			// and imageChanged stay as they were.
			try {

				String path = imageReturnedIntent.getStringExtra(CropImage.IMAGE_PATH);
				selectedImageUrl = Uri.fromFile(new File(path));
				((ImageView)findViewById(R.id.profileImage)).setImageURI(selectedImageUrl);
				// The only place that sets imageChanged, so an image that was picked but not
				// cropped is never uploaded.
				imageChanged = true;
			} catch (Exception e) {

			}

			break;
		}
	}

	private void startCropImage() {
		if (selectedImageUrl != null) {
			Intent intent = new Intent(this, CropImage.class);
			// The crop screen takes a file path, so the content URI is turned into a path first.
			intent.putExtra(CropImage.IMAGE_PATH, new File(
					getRealPathFromURI(selectedImageUrl)).getPath());
			intent.putExtra(CropImage.SCALE, true);

			// Output is 200 by 200 pixels, and the 2:2 aspect fixes the crop frame to a square.
			intent.putExtra(CropImage.OUTPUT_X, 200);
			intent.putExtra(CropImage.OUTPUT_Y, 200);

			intent.putExtra(CropImage.SCALE, true);
			intent.putExtra(CropImage.ASPECT_X, 2);
			intent.putExtra(CropImage.ASPECT_Y, 2);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		}
	}

	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		// With no cursor the URI's own path is used as it stands.
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			cursor.moveToFirst();
			// The file path is read from the DATA column of the first row, and the cursor is
			// closed before returning.
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String result = cursor.getString(idx);
			cursor.close();
			return result;
		}
	}

	private void checkIfTagNumberExistThenSave() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.check_tag_number));
		progressDialog.setMessage(getString(R.string.wait_a_moment));
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The tag is read again here, after validation, and the listener below captures this
		// value.
		final String tagNumberString = getTextViewValue(R.id.tagNumber);
		// An empty tag passed validation and needs no remote lookup, so it goes straight to
		// saving.
		if(!tagNumberString.equals("")){
		Model.getProfileByTagNumber(tagNumberString,
				new RemoteListner() {

					@Override
					public void responseReady(Object... response) {
						// Both outcomes go through error(): when the profile being edited keeps its
						// own tag, it is passed on as NO_PROFILES_FOUND, so it saves; a tag that
						// another profile holds shows the message.
						if(profile.getTagNumbr().equals(tagNumberString)){
							error(NO_PROFILES_FOUND);
						}else{
							error(getString(R.string.tag_is_exist));
						}
					}

					@Override
					public Context getContext() {
						return ProfileActivity.this;
					}

					@Override
					public void error(String errorString) {
						
						// Reached both from the lookup's own errors and from responseReady above;
						// only the sentinel text leads to a save.
						if (errorString.equals(NO_PROFILES_FOUND)) {
							saveProfile();
						} else {
							Toast.makeText(ProfileActivity.this,errorString,Toast.LENGTH_LONG)
									.show();
							// After a rejected tag the pager goes back to the first page.
							pager.setCurrentItem(0);
						}
						// saveProfile returns right after starting its task, so the dialog closes
						// at once and the progress view takes over.
						progressDialog.dismiss();
					}
				});
		}else{
			// Dismissed before saving so this dialog and the save progress view never show
			// together.
			progressDialog.dismiss();
			saveProfile();
		}
	}
}
