/*
 * Builds the seven pages of an editable profile form for a ViewPager and fills each page from one
 * Profile. The constructor inflates every page up front, passes each to loadData by its index,
 * wraps it in a white ScrollView and keeps it in views. instantiateItem attaches these cached
 * pages and destroyItem leaves them alone, so the same widgets, and any edits the user makes, last
 * as long as the adapter. The last field of several pages registers this adapter as its editor
 * listener. Pressing Done there hides the keyboard and moves to the next page, or clicks the
 * activity's save button from the additional-info field.
 */
package com.zalteria.apps.NFCMedic2.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfilePagesAdapter extends PagerAdapter implements TextView.OnEditorActionListener {

	/**
	 * The order of this array defines page indexes. The switch in loadData maps 0 to 6 onto this
	 * same order, and getCount is its length, so reordering or adding a layout means updating
	 * loadData too.
	 */
	private int[] layouts = { R.layout.personal_info, R.layout.insurance_info,
			R.layout.doctors_info, R.layout.emergancy_contacts_info,
			R.layout.health_info, R.layout.allergy_info, R.layout.other_info };

	/**
	 * Holds one ScrollView per page, at the same index as its layout. It is filled once in the
	 * constructor and never rebuilt.
	 */
	private View[] views;
	private Activity activity;
	private Profile profile;
	private EditText tagNumberEditText;
	/**
	 * When true, loadPersonalInfo clears the tag number field and shows a toast instead of loading
	 * the stored tag number.
	 */
	private boolean scanned;
	/**
	 * Only read by onEditorAction, which runs after construction, to find and change the current
	 * page.
	 */
	private ViewPager pager;
	private boolean firstTime = true;

	/**
	 * activity, profile and scanned are assigned before the loop because each loadData call reads
	 * them while the page is being filled.
	 */
	public ProfilePagesAdapter(Activity activity, ViewPager pager,
			Profile profile, boolean scanned) {
		this.activity = activity;
		this.profile = profile;
		this.scanned = scanned;

		views = new View[layouts.length];
		LayoutInflater inflater = LayoutInflater.from(pager.getContext());
		for (int i = 0; i < layouts.length; ++i) {
			// Passing the pager as root with attachToRoot false gives the form layout parameters
			// for that parent without attaching it; the form is then placed inside the ScrollView
			// instead.
			ViewGroup view = (ViewGroup) inflater.inflate(layouts[i], pager,
					false);
			loadData(view, i);

			ScrollView scrollView = new ScrollView(pager.getContext());
			scrollView.setBackgroundColor(Color.WHITE);
			scrollView.addView(view);

			// The pager is given the ScrollView, not the inflated form, so isViewFromObject
			// compares against the wrapper.
			views[i] = scrollView;
			this.pager = pager;
		}
	}

	@Override
	public int getCount() {
		return layouts.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * addView throws if the cached page already has a parent. The exception is swallowed and the
	 * same view is returned, so calling this again for a position that is already attached returns
	 * the existing page.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		try {
			((ViewGroup) container).addView(views[position]);
		} catch (Exception e) {

		}
		return views[position];
	}

	// Pages are kept alive for the lifetime of the adapter
	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged treat every page as changed. The pager then calls
	 * destroyItem, which does nothing, and instantiateItem, which reattaches the cached view.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Dispatches by page index, matching the order of layouts; an index outside 0 to 6 leaves the
	 * page unfilled.
	 */
	private void loadData(ViewGroup view, int page) {
		switch (page) {
		case 0:
			loadPersonalInfo(view);
			break;
		case 1:
			loadInsurance(view);
			break;
		case 2:
			loadDoctorInfo(view);
			break;
		case 3:
			loadEmergancyContacts(view);
			break;
		case 4:
			loadHealthInfo(view);
			break;
		case 5:
			loadAlerrgyInfo(view);
			break;
		case 6:
			loadOtherInfo(view);
			break;
		}
	}

	/**
	 * Only the exact, case-sensitive value "YES" checks the box and reveals the details. Any other
	 * value leaves both as the layout defines them, and a null value would throw here.
	 */
	private void loadOtherInfo(final ViewGroup view) {
		if (profile.getTreatment().equals("YES")) {
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.inAntTreatment);
			checkBox.setChecked(true);
			view.findViewById(R.id.treatement).setVisibility(View.VISIBLE);
		}

		TextView treatment = (TextView) view.findViewById(R.id.treatement);
		// The details text is loaded even while the field is hidden, so it is already there if the
		// user later ticks the box.
		treatment.setText(profile.getTreatmentDetails());

		final CheckBox inAntTreatment = (CheckBox) view
				.findViewById(R.id.inAntTreatment);
		// The listener is attached after the initial setChecked. The layout hides the details
		// field, and a loaded YES shows it, so it follows the box from the start.
		inAntTreatment
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							view.findViewById(R.id.treatement).setVisibility(
									View.VISIBLE);
						} else {
							view.findViewById(R.id.treatement).setVisibility(
									View.GONE);
						}

					}
				});

		TextView additionalInfo = (TextView) view
				.findViewById(R.id.aditionalInfo);
		additionalInfo.setText(profile.getAdditionalInfo());
		// Done in this field goes to the save button rather than to a next page (see
		// onEditorAction).
		additionalInfo.setOnEditorActionListener(this);

	}

	/**
	 * Each allergy flag checks its box only on the exact value "YES". The food and medicine boxes
	 * also show their detail fields and keep them in step through listeners attached after the
	 * initial check.
	 */
	private void loadAlerrgyInfo(final ViewGroup view) {
		if (profile.getAspirin().equals("YES")) {
			CheckBox aspirinDiseases = (CheckBox) view
					.findViewById(R.id.aspirinDiseases);
			aspirinDiseases.setChecked(true);
		}

		if (profile.getAnesthesia().equals("YES")) {
			CheckBox anesthesia = (CheckBox) view.findViewById(R.id.anesthesia);
			anesthesia.setChecked(true);
		}

		if (profile.getSulfa().equals("YES")) {
			CheckBox sulfa = (CheckBox) view.findViewById(R.id.sulfa);
			sulfa.setChecked(true);
		}

		if (profile.getFood().equals("YES")) {
			CheckBox food = (CheckBox) view.findViewById(R.id.food);
			food.setChecked(true);
			view.findViewById(R.id.foodAllergy).setVisibility(View.VISIBLE);
		}

		TextView foodAlergy = (TextView) view.findViewById(R.id.foodAllergy);
		// As on the treatment page, the detail text is set whatever the box state, so unticking
		// and reticking food keeps the loaded text.
		foodAlergy.setText(profile.getFoodAllergie());

		final CheckBox food = (CheckBox) view.findViewById(R.id.food);
		// Attached after the initial check, as in loadOtherInfo; a box loaded checked has already
		// shown its text.
		food.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					view.findViewById(R.id.foodAllergy).setVisibility(
							View.VISIBLE);
				} else {
					view.findViewById(R.id.foodAllergy).setVisibility(View.GONE);
				}

			}
		});

		if (profile.getMedicine().equals("YES")) {
			CheckBox medicine = (CheckBox) view.findViewById(R.id.medicine);
			medicine.setChecked(true);
			view.findViewById(R.id.medicineAllergy).setVisibility(View.VISIBLE);
		}

		TextView medicineAllergy = (TextView) view
				.findViewById(R.id.medicineAllergy);
		medicineAllergy.setText(profile.getMedicineAllergies());

		final CheckBox medicine = (CheckBox) view.findViewById(R.id.medicine);
		medicine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					view.findViewById(R.id.medicineAllergy).setVisibility(
							View.VISIBLE);
				} else {
					view.findViewById(R.id.medicineAllergy).setVisibility(
							View.GONE);
				}

			}
		});

		TextView other = (TextView) view.findViewById(R.id.other);
		// This field gets only the Done listener and no text from the profile; Done here moves to
		// page 6.
		other.setOnEditorActionListener(this);
	}

	/**
	 * Ticks each health box whose profile flag is exactly "YES"; setChecked(true) on an already
	 * ticked box changes nothing. No field on this page gets the Done listener.
	 */
	private void loadHealthInfo(ViewGroup view) {
		if (profile.getHeartDiseases().equals("YES")) {
			CheckBox heartDiseases = (CheckBox) view
					.findViewById(R.id.heartDiseases);
			heartDiseases.setChecked(true);
		}

		if (profile.getTumors().equals("YES")) {
			CheckBox tumors = (CheckBox) view.findViewById(R.id.tumors);
			tumors.setChecked(true);
		}

		if (profile.getHypertension().equals("YES")) {
			CheckBox hypertension = (CheckBox) view
					.findViewById(R.id.hypertension);
			hypertension.setChecked(true);
		}

		if (profile.getJointDiseases().equals("YES")) {
			CheckBox jointDiseases = (CheckBox) view
					.findViewById(R.id.jointDiseases);
			jointDiseases.setChecked(true);
		}

		if (profile.getBloodDiseases().equals("YES")) {
			CheckBox bloodDiseases = (CheckBox) view
					.findViewById(R.id.bloodDiseases);
			bloodDiseases.setChecked(true);
		}

		if (profile.getEndocrineDiseases().equals("YES")) {
			CheckBox endocrineDiseases = (CheckBox) view
					.findViewById(R.id.endocrineDiseases);
			endocrineDiseases.setChecked(true);
		}

		if (profile.getLiverDiseases().equals("YES")) {
			CheckBox liverDiseases = (CheckBox) view
					.findViewById(R.id.liverDiseases);
			liverDiseases.setChecked(true);
		}

		if (profile.getDiabetes().equals("YES")) {
			CheckBox diabetes = (CheckBox) view.findViewById(R.id.diabetes);
			diabetes.setChecked(true);
		}

		if (profile.getAsthma().equals("YES")) {
			CheckBox asthma = (CheckBox) view.findViewById(R.id.asthma);
			asthma.setChecked(true);
		}

		if (profile.getAsthma().equals("YES")) {
			CheckBox asthma = (CheckBox) view
					.findViewById(R.id.asthma);
			asthma.setChecked(true);
		}

		if (profile.getTumors().equals("YES")) {
			CheckBox tumors = (CheckBox) view.findViewById(R.id.tumors);
			tumors.setChecked(true);
		}

		if (profile.getEpilepsy().equals("YES")) {
			CheckBox epilepsy = (CheckBox) view.findViewById(R.id.epilepsy);
			epilepsy.setChecked(true);
		}

	}

	/**
	 * Copies five fields for each of two contacts. Only the last field, the second contact's
	 * relation, carries the Done listener, so Done there advances from page 3 to page 4.
	 */
	private void loadEmergancyContacts(ViewGroup view) {

		TextView contact1Name = (TextView) view.findViewById(R.id.contact1Name);
		contact1Name.setText(profile.getNameContactOne());

		TextView contact1Email = (TextView) view
				.findViewById(R.id.contact1Email);
		contact1Email.setText(profile.getEmailContactOne());

		TextView contact1ContactNumber = (TextView) view
				.findViewById(R.id.contact1ContactNumber);
		contact1ContactNumber.setText(profile.getCellNumberContactOne());

		TextView contact1HomeNumber = (TextView) view
				.findViewById(R.id.contact1HomeNumber);
		contact1HomeNumber.setText(profile.getHomeNumberContactOne());

		TextView contact1Relation = (TextView) view
				.findViewById(R.id.contact1Relation);
		contact1Relation.setText(profile.getRelationContactOne());

		TextView contact2Name = (TextView) view.findViewById(R.id.contact2Name);
		contact2Name.setText(profile.getNameContactTwo());

		TextView contact2Email = (TextView) view
				.findViewById(R.id.contact2Email);
		contact2Email.setText(profile.getEmailContactTwo());

		TextView contact2ContactNumber = (TextView) view
				.findViewById(R.id.contact2ContactNumber);
		contact2ContactNumber.setText(profile.getCellNumberContactTwo());

		TextView contact2HomeNumber = (TextView) view
				.findViewById(R.id.contact2HomeNumber);
		contact2HomeNumber.setText(profile.getHomeNumberContactTwo());

		TextView contact2Relation = (TextView) view
				.findViewById(R.id.contact2Relation);
		contact2Relation.setText(profile.getRelationContactTwo());
		contact2Relation.setOnEditorActionListener(this);
	}

	/**
	 * Only the hospital field, the last on this page, takes the Done listener, which moves from
	 * page 2 to page 3.
	 */
	private void loadDoctorInfo(ViewGroup view) {
		TextView doctorName = (TextView) view.findViewById(R.id.doctorName);
		doctorName.setText(profile.getDoctorsName());

		TextView doctorContactNumber = (TextView) view
				.findViewById(R.id.doctorContactNumber);
		doctorContactNumber.setText(profile.getDoctorsContactNumber());

		TextView doctorEmail = (TextView) view.findViewById(R.id.doctorEmail);
		doctorEmail.setText(profile.getDoctorsEmail());

		TextView doctorHospital = (TextView) view
				.findViewById(R.id.doctorHospital);
		doctorHospital.setText(profile.getDoctorsHospital());
		doctorHospital.setOnEditorActionListener(this);
	}

	private void loadInsurance(ViewGroup view) {
		// Any value other than exactly "YES", including an empty string, selects No, so one of the
		// two radio buttons is always set.
		if (profile.getInsurance().equals("YES")) {
			RadioButton insurance = (RadioButton) view
					.findViewById(R.id.insuranceYes);
			insurance.setChecked(true);
		} else {
			RadioButton insurance = (RadioButton) view
					.findViewById(R.id.insuranceNo);
			insurance.setChecked(true);
		}

		TextView insuranceCompany = (TextView) view
				.findViewById(R.id.insuranceCompany);
		insuranceCompany.setText(profile.getInsuranceCompany());

		TextView cardNumber = (TextView) view.findViewById(R.id.cardNumber);
		// Done on the card number moves the pager from page 1 to page 2.
		cardNumber.setOnEditorActionListener(this);
		cardNumber.setText(profile.getInsuranceCardNumber());

	}

	private void loadPersonalInfo(ViewGroup view) {
		ImageView profileImage = (ImageView) view
				.findViewById(R.id.profileImage);
		ImageLoader.getInstance().displayImage(profile.getPhoto(),
				profileImage);

		TextView firstNameLabel = (TextView) view
				.findViewById(R.id.firstNameLabel);
		makeItMandatory(firstNameLabel);
		TextView firstName = (TextView) view.findViewById(R.id.firstName);
		firstName.setText(profile.getFirstName());

		TextView lastNameLabel = (TextView) view
				.findViewById(R.id.lastNameLabel);
		makeItMandatory(lastNameLabel);
		TextView lastName = (TextView) view.findViewById(R.id.lastName);
		lastName.setText(profile.getLastName());

		// Suggestions come from the same countries array that the country spinner is matched
		// against further down.
		AutoCompleteTextView nationalityACTextView = (AutoCompleteTextView) view
				.findViewById(R.id.nationality);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, activity.getResources()
						.getStringArray(R.array.countries));
		nationalityACTextView.setAdapter(adapter);

		TextView genderLabel = (TextView) view.findViewById(R.id.genderLabel);
		makeItMandatory(genderLabel);
		// Only the exact value "female" selects female; any other value, including an empty one,
		// selects male.
		if (profile.getGender().equals("female")) {
			RadioButton female = (RadioButton) view.findViewById(R.id.female);
			female.setChecked(true);
		} else {
			RadioButton male = (RadioButton) view.findViewById(R.id.male);
			male.setChecked(true);
		}

		TextView bloogGroupLabel = (TextView) view
				.findViewById(R.id.bloodGroupLabel);
		makeItMandatory(bloogGroupLabel);
		Spinner bloodGroup = (Spinner) view.findViewById(R.id.bloodGroup);
		// Maps stored codes to spinner positions: "unkown" in any letter case goes to 0, then AP
		// to ABP to 1 to 4 and AM to ABM to 5 to 8, so "OM" selects 7. An unmatched code leaves
		// the spinner at its current item, and the spinner's entries must follow this order.
		if (profile.getBloodGroup().equalsIgnoreCase("unkown")) {
			bloodGroup.setSelection(0);
		} else if (profile.getBloodGroup().equals("AP")) {
			bloodGroup.setSelection(1);
		} else if (profile.getBloodGroup().equals("BP")) {
			bloodGroup.setSelection(2);
		} else if (profile.getBloodGroup().equals("OP")) {
			bloodGroup.setSelection(3);
		} else if (profile.getBloodGroup().equals("ABP")) {
			bloodGroup.setSelection(4);
		} else if (profile.getBloodGroup().equals("AM")) {
			bloodGroup.setSelection(5);
		} else if (profile.getBloodGroup().equals("BM")) {
			bloodGroup.setSelection(6);
		} else if (profile.getBloodGroup().equals("OM")) {
			bloodGroup.setSelection(7);
		} else if (profile.getBloodGroup().equals("ABM")) {
			bloodGroup.setSelection(8);
		}

		TextView dateOfBirthLabel = (TextView) view
				.findViewById(R.id.dateOfBirthLabel);
		makeItMandatory(dateOfBirthLabel);
		DatePicker dateOfBirth = (DatePicker) view
				.findViewById(R.id.dateOfBirth);
		// DatePicker months are zero-based while the profile month is one-based, so a stored month
		// of 3 (March) is passed as 2.
		dateOfBirth.updateDate(profile.getDatOfBirthYear(),
				profile.getDatOfBirthMonth() - 1, profile.getDatOfBirthDay());

		TextView occupation = (TextView) view.findViewById(R.id.occupation);
		occupation.setText(profile.getOccupation());

		TextView address = (TextView) view.findViewById(R.id.address);
		address.setText(profile.getAddress());

		TextView email = (TextView) view.findViewById(R.id.email);

		TextView emailLabel = (TextView) view.findViewById(R.id.emailLabel);
		makeItMandatory(emailLabel);
		email.setText(profile.getEmail());

		TextView company = (TextView) view.findViewById(R.id.company);
		company.setText(profile.getCompany());

		// This finds the same widget as nationalityACTextView, so the stored nationality is shown
		// in the autocomplete field after its adapter is set.
		TextView nationality = (TextView) view.findViewById(R.id.nationality);
		nationality.setText(profile.getNationality());

		TextView contactNumber = (TextView) view
				.findViewById(R.id.contactNumber);
		contactNumber.setText(profile.getContactNumber());

		Spinner country = (Spinner) view.findViewById(R.id.country);
		String[] countires = view.getResources().getStringArray(
				R.array.countries);
		// Linear search for an exact match of the stored country. The index found is applied to
		// the spinner, so the spinner's entries must follow R.array.countries order. If nothing
		// matches, the selection stays where it was.
		for (int i = 0; i < countires.length; ++i) {
			if (countires[i].equals(profile.getCountry())) {
				country.setSelection(i);
				break;
			}
		}

		tagNumberEditText = (EditText) view.findViewById(R.id.tagNumber);
		// For a scanned profile, the tag number is shown empty and the user is told so by a long
		// toast, instead of showing the stored number.
		if (scanned) {
			tagNumberEditText.setText("");
			Toast.makeText(activity.getApplicationContext(),
					R.string.tag_number_removed, Toast.LENGTH_LONG).show();
		} else {
			tagNumberEditText.setText(profile.getTagNumbr());
		}
		// Done on the tag number moves from page 0 to page 1.
		tagNumberEditText.setOnEditorActionListener(this);
	}

	// Appends a red asterisk to the label
	private void makeItMandatory(TextView textView) {
		// The current label text is run through Html.fromHtml together with the suffix, so any
		// HTML-like characters in the label are parsed too, and each call adds another star. The
		// &#160; is a non-breaking space that keeps the star on the same line as the label's last
		// word.
		String text = textView.getText().toString();
		textView.setText(Html.fromHtml(text + "<font color=\"red\">&#160;*</font>"));
	}

	/**
	 * Reacts only to IME_ACTION_DONE and returns false for any other action, leaving it to the
	 * default handling. The keyboard is hidden using the field's window token before the page
	 * changes or the save runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (v.getId() == R.id.aditionalInfo) {
				// The save button is looked up in the activity's layout, not in a page, so the
				// activity must contain a view with that id.
				activity.findViewById(R.id.save).performClick();
			} else {
				// Advances one page, e.g. from 1 to 2 after Done on the card number; ViewPager
				// clamps a target past the last page.
				int c = pager.getCurrentItem();
				pager.setCurrentItem(c + 1);
			}
			handled = true;
		}
		return handled;
	}

}
