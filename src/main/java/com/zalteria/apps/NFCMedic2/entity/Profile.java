/*
 * Holds one person's profile as plain string fields: identity, contact, insurance, doctor, two
 * emergency contacts, and medical conditions and allergies. Every field defaults to an empty
 * string except the date of birth, so a fresh object returns no nulls. Setters store whatever they
 * get without checks, null included. The date-of-birth helpers split the stored year-month-day
 * string on its dashes, and the blood-group helper maps stored letters to signs.
 */
package com.zalteria.apps.NFCMedic2.entity;

/**
 * Profile class with all its attributes. 
 * In this class the profile is completely described.
 * 
 */
public class Profile
{
    /**
     * The two identifiers are independent strings; nothing in this class derives one from the
     * other or checks that either is set.
     */
    private String id = "";
    private String profileId = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * Free text with no fixed set of values. The same holds for every string field, since setters
     * store whatever they receive, null included.
     */
    private String gender = "";
    /**
     * Stored in a letter-coded form where P and M mark the sign. getBloodGroupText turns it into
     * the readable form.
     */
    private String bloodGroup = "";
    /**
     * This is the only non-empty default, so the date helpers work on a fresh object: "2000-01-01"
     * gives year 2000, month 1 and day 1. Any replacement must keep the year-month-day order with
     * two dashes for those helpers to split it.
     */
    private String datOfBirth = "2000-01-01";
    private String occupation = "";
    private String address = "";
    private String company = "";
    private String email = "";
    private String contactNumber = "";
    private String nationality = "";
    private String tagNumbr = "";
    private String photo = "";
    private String insurance = "";
    private String insuranceCompany = "";
    private String insuranceCardNumber = "";
    private String doctorsName = "";
    private String doctorsEmail = "";
    private String doctorsContactNumber = "";
    private String doctorsHospital = "";
    /**
     * The second contact below mirrors these five fields one for one. Code that copies or shows
     * one contact can treat the other the same way.
     */
    private String nameContactOne = "";
    private String emailContactOne = "";
    private String cellNumberContactOne = "";
    private String homeNumberContactOne = "";
    private String relationContactOne = "";
    private String nameContactTwo = "";
    private String emailContactTwo = "";
    private String cellNumberContactTwo = "";
    private String homeNumberContactTwo = "";
    private String relationContactTwo = "";
    /**
     * Medical conditions and allergies are held as strings rather than booleans. This class sets
     * no vocabulary for them, so the meaning of a value depends on the code that fills and reads
     * it.
     */
    private String heartDiseases = "";
    private String hypertension = "";
    private String jointDiseases = "";
    private String bloodDiseases = "";
    private String endocrineDiseases = "";
    private String liverDiseases = "";
    private String diabetes = "";
    private String asthma = "";
    private String tumors = "";
    private String epilepsy = "";
    private String aspirin = "";
    private String anesthesia = "";
    private String sulfa = "";
    private String food = "";
    private String foodAllergie = "";
    private String medicine = "";
    private String medicineAllergies = "";
    private String otherAllergies = "";
    private String pregnant = "";
    private String treatment = "";
    private String treatmentDetails = "";
    private String additionalInfo = "";
    /**
     * Kept separate from nationality, with no link between the two.
     */
    private String country  = "";


    
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProfileId() {
		return profileId;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBloodGroup() {
		return bloodGroup;
	}
	/**
	 * Takes the coded form. An already readable value such as "A+" also displays correctly, since
	 * getBloodGroupText leaves + and - untouched.
	 */
	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}
	/**
	 * Returns the raw string. The three int helpers at the end of the class parse pieces of this
	 * same value on every call.
	 */
	public String getDatOfBirth() {
		return datOfBirth;
	}
	/**
	 * No format check happens here. A value without two dashes, or with parts that are not digits,
	 * makes the int helpers throw later instead of this setter.
	 */
	public void setDatOfBirth(String datOfBirth) {
		this.datOfBirth = datOfBirth;
	}
	public String getOccupation() {
		return occupation;
	}
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getContactNumber() {
		
		// Phone numbers are stored and read as given: Model decodes the server's values once
		// before setting them, so a leading '+' stays.
		return contactNumber;
	}
	public void setContactNumber(String contactNumber) {
		
		// Stored as given, already decoded.
		this.contactNumber = contactNumber;
	}
	
	
	public String getNationality() {
		return nationality;
	}
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
	public String getTagNumbr() {
		return tagNumbr;
	}
	public void setTagNumbr(String tagNumbr) {
		this.tagNumbr = tagNumbr;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getInsurance() {
		return insurance;
	}
	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}
	public String getInsuranceCompany() {
		return insuranceCompany;
	}
	public void setInsuranceCompany(String insuranceCompany) {
		this.insuranceCompany = insuranceCompany;
	}
	public String getInsuranceCardNumber() {
		return insuranceCardNumber;
	}
	public void setInsuranceCardNumber(String insuranceCardNumber) {
		this.insuranceCardNumber = insuranceCardNumber;
	}
	public String getDoctorsName() {
		return doctorsName;
	}
	public void setDoctorsName(String doctorsName) {
		this.doctorsName = doctorsName;
	}
	public String getDoctorsEmail() {
		return doctorsEmail;
	}
	public void setDoctorsEmail(String doctorsEmail) {
		this.doctorsEmail = doctorsEmail;
	}
	public String getDoctorsContactNumber() {
		// Read as given, like the other phone numbers.
		return doctorsContactNumber;
	}
	public void setDoctorsContactNumber(String doctorsContactNumber) {
		this.doctorsContactNumber = doctorsContactNumber;
	}
	public String getDoctorsHospital() {
		return doctorsHospital;
	}
	public void setDoctorsHospital(String doctorsHospital) {
		this.doctorsHospital = doctorsHospital;
	}
	public String getNameContactOne() {
		return nameContactOne;
	}
	public void setNameContactOne(String nameContactOne) {
		this.nameContactOne = nameContactOne;
	}
	public String getEmailContactOne() {
		return emailContactOne;
	}
	public void setEmailContactOne(String emailContactOne) {
		this.emailContactOne = emailContactOne;
	}
	public String getCellNumberContactOne() {
		
		return cellNumberContactOne;
	}
	public void setCellNumberContactOne(String cellNumberContactOne) {
		this.cellNumberContactOne = cellNumberContactOne;
	}
	public String getHomeNumberContactOne() {
		
		return homeNumberContactOne;
	}
	public void setHomeNumberContactOne(String homeNumberContactOne) {
		this.homeNumberContactOne = homeNumberContactOne;
	}
	public String getRelationContactOne() {
		return relationContactOne;
	}
	public void setRelationContactOne(String relationContactOne) {
		this.relationContactOne = relationContactOne;
	}
	public String getNameContactTwo() {
		return nameContactTwo;
	}
	public void setNameContactTwo(String nameContactTwo) {
		this.nameContactTwo = nameContactTwo;
	}
	public String getEmailContactTwo() {
		return emailContactTwo;
	}
	public void setEmailContactTwo(String emailContactTwo) {
		this.emailContactTwo = emailContactTwo;
	}
	public String getCellNumberContactTwo() {
		
		return cellNumberContactTwo;
	}
	public void setCellNumberContactTwo(String cellNumberContactTwo) {
		this.cellNumberContactTwo = cellNumberContactTwo;
	}
	
	
	public String getHomeNumberContactTwo() {
		return homeNumberContactTwo;
	}
	public void setHomeNumberContactTwo(String homeNumberContactTwo) {
		this.homeNumberContactTwo = homeNumberContactTwo;
	}
	public String getRelationContactTwo() {
		return relationContactTwo;
	}
	public void setRelationContactTwo(String relationContactTwo) {
		this.relationContactTwo = relationContactTwo;
	}
	
	
	
	
	public String getHeartDiseases() {
		return heartDiseases;
	}
	public void setHeartDiseases(String heartDiseases) {
		this.heartDiseases = heartDiseases;
	}
	public String getHypertension() {
		return hypertension;
	}
	public void setHypertension(String hypertension) {
		this.hypertension = hypertension;
	}
	public String getJointDiseases() {
		return jointDiseases;
	}
	public void setJointDiseases(String jointDiseases) {
		this.jointDiseases = jointDiseases;
	}
	public String getBloodDiseases() {
		return bloodDiseases;
	}
	public void setBloodDiseases(String bloodDiseases) {
		this.bloodDiseases = bloodDiseases;
	}
	public String getEndocrineDiseases() {
		return endocrineDiseases;
	}
	public void setEndocrineDiseases(String endocrineDiseases) {
		this.endocrineDiseases = endocrineDiseases;
	}
	public String getLiverDiseases() {
		return liverDiseases;
	}
	public void setLiverDiseases(String liverDiseases) {
		this.liverDiseases = liverDiseases;
	}
	public String getDiabetes() {
		return diabetes;
	}
	public void setDiabetes(String diabetes) {
		this.diabetes = diabetes;
	}
	public String getAsthma() {
		return asthma;
	}
	public void setAsthma(String asthma) {
		this.asthma = asthma;
	}
	public String getTumors() {
		return tumors;
	}
	public void setTumors(String tumors) {
		this.tumors = tumors;
	}
	public String getEpilepsy() {
		return epilepsy;
	}
	public void setEpilepsy(String epilepsy) {
		this.epilepsy = epilepsy;
	}
	public String getAspirin() {
		return aspirin;
	}
	public void setAspirin(String aspirin) {
		this.aspirin = aspirin;
	}
	public String getAnesthesia() {
		return anesthesia;
	}
	public void setAnesthesia(String anesthesia) {
		this.anesthesia = anesthesia;
	}
	public String getSulfa() {
		return sulfa;
	}
	public void setSulfa(String sulfa) {
		this.sulfa = sulfa;
	}
	/**
	 * food and foodAllergie are separate fields, as are medicine and medicineAllergies; this class
	 * keeps no link within either pair.
	 */
	public String getFood() {
		return food;
	}
	public void setFood(String food) {
		this.food = food;
	}
	public String getFoodAllergie() {
		return foodAllergie;
	}
	public void setFoodAllergie(String foodAllergie) {
		this.foodAllergie = foodAllergie;
	}
	public String getMedicine() {
		return medicine;
	}
	public void setMedicine(String medicine) {
		this.medicine = medicine;
	}
	public String getMedicineAllergies() {
		return medicineAllergies;
	}
	public void setMedicineAllergies(String medicineAllergies) {
		this.medicineAllergies = medicineAllergies;
	}
	public String getOtherAllergies() {
		return otherAllergies;
	}
	public void setOtherAllergies(String otherAllergies) {
		this.otherAllergies = otherAllergies;
	}
	public String getPregnant() {
		return pregnant;
	}
	public void setPregnant(String pregnant) {
		this.pregnant = pregnant;
	}
	public String getTreatment() {
		return treatment;
	}
	public void setTreatment(String treatment) {
		this.treatment = treatment;
	}
	public String getTreatmentDetails() {
		return treatmentDetails;
	}
	public void setTreatmentDetails(String treatmentDetails) {
		this.treatmentDetails = treatmentDetails;
	}
	public String getAdditionalInfo() {
		return additionalInfo;
	}
	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	
	/**
	 * @return Day of Birth as Integer
	 */
	public int getDatOfBirthDay(){
		// Takes everything after the last dash: "1985-07-23" gives "23", which becomes 23, and
		// "01" becomes 1. With no dash at all, the whole string is parsed, and text that is not a
		// number throws NumberFormatException.
		String dayOfBirth = datOfBirth.substring( datOfBirth.lastIndexOf("-") + 1 );
		return Integer.parseInt(dayOfBirth);
	}
	
	/**
	 * @return Month of Birth as Integer
	 */
	public int getDatOfBirthMonth(){
		// Takes the text between the first and last dash: "1985-07-23" gives "07", which becomes
		// 7. With only one dash the start passes the end and substring throws. A null datOfBirth
		// throws NullPointerException in all three helpers.
		String monthOfBirth = datOfBirth.substring( datOfBirth.indexOf("-") + 1, datOfBirth.lastIndexOf("-") );
		return Integer.parseInt(monthOfBirth);
	}
	
	/**
	 * @return Year as Integer
	 */
	public int getDatOfBirthYear(){
		// Takes the text before the first dash: "1985-07-23" gives 1985. With no dash, indexOf
		// returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException, so an empty
		// datOfBirth fails here.
		String yearOfBirth = datOfBirth.substring(0 , datOfBirth.indexOf("-") );
		return Integer.parseInt( yearOfBirth);
	}
	
	/**
	 * @return Readable Blood Group Code
	 */
	public String getBloodGroupText(){
		// Every P becomes + and every M becomes -, in any position: "ABM" gives "AB-" and "0P"
		// gives "0+". Other letters pass through unchanged.
		return bloodGroup.replace('P', '+').replace('M', '-');
	}
	
}
