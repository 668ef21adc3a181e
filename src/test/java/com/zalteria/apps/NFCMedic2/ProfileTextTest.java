/*
 * Checks that Model.getProfileText and Model.parseProfile agree on sampleProfile. The round trip
 * must keep every field, and the text must follow the rules for blood-group signs, phone numbers
 * and omitted sections. A location link is appended only when it is asked for and coordinates are
 * stored in the preferences.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.Model;

import org.junit.Test;

public class ProfileTextTest extends AppTestBase {

	@Test
	public void theTextReadsBackIntoTheFieldsItWrote() throws Exception {
		Profile written = sampleProfile();
		Profile read = Model.parseProfile(Model.getProfileText(context, written, false));
		// The list leaves out Country but includes NameContactTwo, which sampleProfile leaves
		// unset, so an unset field must also survive unchanged.
		for (String field : new String[]{"ProfileId", "FirstName", "LastName", "Photo", "Gender", "BloodGroup",
				"DatOfBirth", "Occupation", "Address", "Company", "Email", "ContactNumber", "Nationality", "TagNumbr",
				"Insurance", "InsuranceCompany", "InsuranceCardNumber", "DoctorsName", "DoctorsEmail",
				"DoctorsContactNumber", "DoctorsHospital", "NameContactOne", "EmailContactOne", "CellNumberContactOne",
				"HomeNumberContactOne", "RelationContactOne", "NameContactTwo", "HeartDiseases", "Hypertension",
				"JointDiseases", "BloodDiseases", "EndocrineDiseases", "LiverDiseases", "Diabetes", "Asthma", "Tumors",
				"Epilepsy", "Aspirin", "Anesthesia", "Sulfa", "Food", "FoodAllergie", "Medicine", "MedicineAllergies",
				"OtherAllergies", "Pregnant", "Treatment", "TreatmentDetails", "AdditionalInfo"}) {
			// The field name is the assertion message, so a failure names the field that did not
			// survive.
			assertEquals(field, Profile.class.getMethod("get" + field).invoke(written),
					Profile.class.getMethod("get" + field).invoke(read));
		}
	}

	@Test
	public void bloodGroupSignsAndEmptySectionsFollowTheTextRules() {
		Profile profile = sampleProfile();
		profile.setInsurance("NO");
		profile.setMedicine("NO");
		// Insurance "NO" drops the Insurance Info section, and Medicine "NO" with empty allergies
		// drops every mention of Medicine.
		profile.setMedicineAllergies("");
		// The number is stored with a leading plus, which must appear unchanged.
		profile.setCellNumberContactOne("+971501234567");
		String text = Model.getProfileText(context, profile, false);
		// The sample's "ABM" must be written as "AB-".
		assertTrue(text.contains("Blood Group :AB-\n"));
		assertTrue(text.contains("Contact 1 Contact Number :+971501234567\n"));
		assertFalse(text.contains("Insurance Info"));
		assertFalse(text.contains("Medicine"));
		Profile read = Model.parseProfile(text);
		assertEquals("NO", read.getInsurance());
		assertEquals("NO", read.getMedicine());
		// Parsing text without those sections still gives "NO" for both flags and an empty
		// insurance company.
		assertEquals("", read.getInsuranceCompany());
	}

	@Test
	public void emptyPersonalFieldsStayEmptyBesideTheOtherSectionsLabels() {
		Profile profile = sampleProfile();
		profile.setCompany("");
		profile.setEmail("");
		// With these fields empty, parsing must not read the next section's labels as their
		// values; each must come back as an empty string.
		profile.setContactNumber("");
		Profile read = Model.parseProfile(Model.getProfileText(context, profile, false));
		assertEquals("", read.getCompany());
		assertEquals("", read.getEmail());
		assertEquals("", read.getContactNumber());
	}

	@Test
	public void theLocationIsAddedOnlyWhenAskedAndKnown() {
		Profile profile = sampleProfile();
		// Asking for the location with no "lat" and "long" stored adds nothing.
		assertFalse(Model.getProfileText(context, profile, true).contains("Location"));
		prefs().edit().putString("lat", "25.2").putString("long", "55.27").commit();
		assertTrue(Model.getProfileText(context, profile, true).contains("http://maps.google.com/?q=25.2,55.27"));
		// Once coordinates are stored, the maps link is added only when the last argument is true.
		assertFalse(Model.getProfileText(context, profile, false).contains("Location"));
	}
}
