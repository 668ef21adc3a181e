/*
 * Defines shared string constants as public static finals, with no methods. Most are key names for
 * a user's personal, medical, allergy, insurance, doctor and emergency-contact fields, or for
 * account and app settings. Others are two-letter language codes, the start of a profile address
 * and an asset file name. Values are plain text, so a key matches other text only when the two are
 * equal character for character.
 */
package com.zalteria.apps.NFCMedic2.model;

public class Constants
{
	/**
	 * Unlike the keys below, this value is a marker phrase, not a field name.
	 */
	public static final String NO_AVAILABLE_LOCATION = "no_available_location";
	// this class will hold all the strings and json object names that will be used in the application
	public static final String NAME_TAG = "name"; 
	
	public static final String COMPANY_TAG = "company";
	
	public static final String BLOOD_GROUP_TAG = "bloodgroup";
	
	public static final String HEART_DISEASES_TAG = "heartdiseases";
	
	public static final String EPILEPSY_TAG = "epilepsy";	
	
	public static final String LIVER_DISEASES_TAG = "liverdiseases";
	
	public static final String TUMORS_TAG = "tumors";
	
	public static final String ENDOCRINEDISEASES_TAG = "endocrinediseases";
	
	public static final String BLOOD_DISEASES_TAG = "blooddiseases";
	
	public static final String ADD_INFO_TAG = "addinfo";
	
	public static final String INSURANCE_TAG = "insurance";
	
	public static final String INSCOMPANY_TAG = "inscompany";
	
	public static final String DOCTOR_NAME_TAG = "doctorname";
	
	public static final String DOCTOR_CONTACT_NUMBER_TAG = "doctorcontactnumber";

	public static final String DOCTOR_HOSPITAL_TAG = "doctorhospital";
	
	public static final String DOCTOR_EMAIL_TAG = "doctoremail";
	
	public static final String NATIONALITY = "nationality";
	
	/**
	 * The two emergency contacts use parallel keys that differ only in the trailing 1 or 2, so
	 * each field of the first contact has a same-shaped twin for the second.
	 */
	public static final String NAME_CONTACT_1_TAG = "namecontact1";
	
	public static final String RELATION_CONTACT_1_TAG = "relationcontact1";
	
	public static final String HOME_NUMBER_CONTACT_1_TAG = "homenumbercontact1";
	
	public static final String CELL_NUMBER_CONTACT_1_TAG = "cellnumbercontact1";

	public static final String EMAIL_CONTACT_1_TAG = "emailcontact1";

	public static final String NAME_CONTACT_2_TAG = "namecontact2";
	
	public static final String RELATION_CONTACT_2_TAG = "relationcontact2";
	
	public static final String HOME_NUMBER_CONTACT_2_TAG = "homenumbercontact2";
	
	public static final String CELL_NUMBER_CONTACT_2_TAG = "cellnumbercontact2";
	
	public static final String EMAIL_CONTACT_2_TAG = "emailcontact2";
	
	public static final String DATE = "date";
	
	public static final String OCCUPATION_TAG = "occupation";
	
	public static final String GENDER_TAG = "gender";
	
	public static final String COUNTRY_TAG = "country";
	
	public static final String ADDRESS_TAG = "address";
	
	public static final String CONTACT_NUMBER_TAG = "contactnumber";
	
	public static final String OALLERGIES_TAG = "oallergies";
	
	public static final String MALLERGIES_TAG = "mallergies";
	
	public static final String DIABETES_TAG = "diabetes";
	
	public static final String HYPERTENSION_TAG = "hypertension";
	
	public static final String SULFA_TAG = "sulfa";
	
	public static final String ANESTHESIA_TAG = "anesthesia";
	
	public static final String ASPIRIN_TAG = "aspirin";
	
	public static final String ASTHMA_TAG = "asthma";
	
	public static final String JOIN_DISEASES_TAG = "jointdiseases";
	
	public static final String MEDICINE_TAG = "medicine";
	
	public static final String FOOD_TAG = "food";
	
	public static final String FOODALLERGIES_TAG = "foodallergies";
	
	public static final String EMAIL_TAG = "email";
	
	public static final String PASSWORD_TAG = "password";
	
	public static final String USERNAME_TAG = "username";
	
	public static final String LOGIN_TAG = "login";
	
	public static final String USER_ID_TAG = "user_id";
	
	public static final String TAG_NUMBER_TAG = "tagnumber";
	
	public static final String FIRST_NAME_TAG = "firstname";
	
	public static final String LAST_NAME_TAG = "lastname";

	public static final String NFC_TAG = "nfc";

	public static final String LANGUAGE_TAG = "language";


	/**
	 * Two-letter ISO 639-1 language codes, the form Android's Locale takes for a language; the
	 * constant names describe the language, while the values hold only the code.
	 */
	public static final String FRENCH_TAG = "fr";
	
	public static final String FARSI_TAG = "fa";
	
	public static final String PORTUGUES_TAG = "pt";
	
	public static final String HINDI_TAG = "hi";

	public static final String SPANISH_TAG = "es";
	
	public static final String CHINESE_TAG = "zh";
	
	public static final String URDU_TAG = "ur";
	
	public static final String ARABIC_TAG = "ar";
	
	public static final String ENGLISH_TAG = "en";

	public static final String PHILIPPINE_TAG = "tl";

	public static final String RUSSIAN_TAG = "ru";

	/**
	 * Ends in the p_id query parameter with no value, the same text as PID_TAG, so appending a
	 * profile id completes the address.
	 */
	public static final String PROFILE_URL = "https://profiles.example/viewprofile.php?p_id=";
	
	public static final String CHANGED_TAG = "changed";
	
	public static final String PID_TAG = "p_id";
	

	/**
	 * These two values are camel case while the other keys are lower case; a key with a changed
	 * value stops matching anything written under the old one.
	 */
	public static final String TERMS_AGREED_TAG = "termsAgreed";
	
	public static final String IS_LOGED_IN_TAG = "isLogedIn";
	
	public static final String SCANNED_TAG = "scanned";
	
	public static final String BROADCAST_TAG = "broadcast";
	
	public static final String TREATMENT_TAG = "treatment";
	
	public static final String TREATMENTD_TAG = "treatmentd";
	
	public static final String ORIENTATION_TAG = "orientation";
	
	public static final String PHOTO_TAG = "photo";
	

	/**
	 * A file name with its extension, not a key.
	 */
	public static final String NOTIFICATION_SOUND_NAME = "notification_sound.mp3";
}
