/*
 * Static helpers that connect the app's screens to a remote profile service, NFC tags, SMS and
 * maps. Remote calls check connectivity with isOnline, post form pairs from an AsyncTask and
 * report back through the caller's RemoteListner: failures go to error and results go to
 * responseReady. getProfileText turns a Profile into labelled text, and parseProfile reads that
 * same text back through getProperity, so the two must use identical labels. resolveIntent feeds
 * NFC tag payloads into parseProfile and then shows a choice dialog. sendMutltipleSms reads SOS
 * numbers and the last saved coordinates from the package-named SharedPreferences, builds the text
 * with prepareMessage, and may also alert police when checkDubai places the point inside its
 * polygon.
 */
package com.zalteria.apps.NFCMedic2.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.MyApplication;
import com.zalteria.apps.NFCMedic2.ProfileViewerActivity;
import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.SOSActivity;
import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.tools.Point;
import com.zalteria.apps.NFCMedic2.tools.Polygon;
import com.zalteria.apps.smsutility.SendSMSUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, so callers never construct a Model. The state the methods share lives
 * outside it: in the SharedPreferences file named after the package (keys user_id, lat, long,
 * sos_list, sendSOSToPolice) and in the MyApplication instance.
 */
public class Model {
    static int firstTime = 0;

    /**
     * Check network connection.
     *
     * @return true or false
     */
    public static boolean isOnline(Context context) {
        // The connectivity service is looked up from whatever context the caller passes, usually
        // the listener's context.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Returns false when there is no active network at all (getActiveNetworkInfo gives null)
        // and also when one exists but is not connected. Every remote call below checks this first
        // and, on false, reports connection_error through the listener without starting a task.
        return (activeNetwork != null && activeNetwork.isConnected());

    }

    /**
     * login function
     *
     * @param userName
     * @param password
     * @param listner
     */
    public static void login(final String userName, final String password, final RemoteListner listner) {
        // The form pairs are built in a final local so the anonymous task below can capture them.
        final List<NameValuePair> requestParametersPairs = new ArrayList<>();
        requestParametersPairs.add(new BasicNameValuePair("username", userName));
        requestParametersPairs.add(new BasicNameValuePair("password", password));
        // Offline case: the listener gets connection_error at once, on the calling thread, and no
        // request is made.
        if (!isOnline(listner.getContext())) {
            listner.error(listner.getContext().getString(R.string.connection_error));
        } else {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // An empty string means no id was obtained; onPostExecute uses it to decide
                // whether to report success.
                private String userId = "";


                @Override
                protected Void doInBackground(Void... params) {
                    // The reply must be a JSON object with a user_id key. Any other body,
                    // including a plain error page, makes the JSONObject constructor or getString
                    // throw JSONException.
                    String json = JSONUtil.downloadText("https://www.medtag.example/android/login.php", requestParametersPairs);

                    try {
                        JSONObject jObject = new JSONObject(json);
                        userId = jObject.getString("user_id");
                    } catch (JSONException e) {
                        // On a parse failure the error is reported from inside doInBackground and
                        // userId stays empty, so onPostExecute adds no success callback
                        // afterwards. A reply whose user_id is itself empty produces neither
                        // callback.
                        listner.error(MyApplication.baseContext.getString(R.string.login_error_check));
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Success is delivered on the main thread only for a non-empty id. For
                    // example, a reply of {"user_id":"42"} calls responseReady("42").
                    if (!"".equals(userId)) {
                        listner.responseReady(userId);
                    }
                }
            };
            // Started with AsyncTask.execute directly, whereas getProfiles and
            // getProfileByTagNumber go through AsyncTaskExecuter.
            task.execute();
        }
    }

    /**
     * add new user function
     *
     * @param userName
     * @param password
     * @param email
     * @param phone
     * @param fullName
     * @param listner
     */
    public static void addNewUser(final String userName,
                                  final String password,
                                  final String email,
                                  final String phone,
                                  final String fullName,
                                  final RemoteListner listner) {

        // Same request-and-callback shape as login, but five form fields are posted to the
        // registration endpoint. On success the listener receives whatever the server returns as
        // user_id.
        final List<NameValuePair> requestParametersPairs = new ArrayList<>();
        requestParametersPairs.add(new BasicNameValuePair("username", userName));
        requestParametersPairs.add(new BasicNameValuePair("password", password));
        requestParametersPairs.add(new BasicNameValuePair("name", fullName));
        requestParametersPairs.add(new BasicNameValuePair("phone", phone));
        requestParametersPairs.add(new BasicNameValuePair("email", email));
        if (!isOnline(listner.getContext())) {
            listner.error(listner.getContext().getString(R.string.connection_error));
        } else {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                private String userId = "";

                @Override
                protected Void doInBackground(Void... params) {
                    String json = JSONUtil.downloadText("https://www.medtag.example/android/adduser.php", requestParametersPairs);

                    try {
                        JSONObject jObject = new JSONObject(json);
                        userId = jObject.getString("user_id");
                    } catch (JSONException e) {
                        // A reply that is not an object with user_id reports user_creation_error.
                        // As in login, no success callback follows, because userId is still empty.
                        listner.error(MyApplication.baseContext.getString(R.string.user_creation_error));
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (!"".equals(userId)) {
                        listner.responseReady(userId);
                    }
                    super.onPostExecute(result);
                }
            };
            task.execute();
        }
    }

    /**
     * get profiles function
     *
     * @param userId
     * @param listner
     */
    public static void getProfiles(final String userId, final RemoteListner listner) {

        final List<NameValuePair> requestParametersPairs = new ArrayList<>();
        requestParametersPairs.add(new BasicNameValuePair("user_id", userId));
        if (!isOnline(listner.getContext())) {
            listner.error(listner.getContext().getString(R.string.connection_error));
        } else {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // Filled in doInBackground and handed over in onPostExecute; it is the only data
                // passed between the two halves of the task.
                private ArrayList<Profile> profilesList;

                @Override
                protected Void doInBackground(Void... params) {
                    String json = JSONUtil.downloadText("https://www.medtag.example/android/getprofiles.php", requestParametersPairs);

                    // The list is created before parsing, so onPostExecute always has a non-null
                    // list to deliver, even when parsing fails on the very first element.
                    profilesList = new ArrayList<>();

                    try {

                        // The reply must be a JSON array of flat objects. Each key below is read
                        // with getString, which throws if the key is missing, so one incomplete
                        // object stops the loop at that index.
                        JSONArray jsonArray = new JSONArray(json);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Profile profile = new Profile();
                            // Every value arrives URL-encoded and is decoded with the one-argument
                            // URLDecoder.decode, which uses the platform default charset. For
                            // example, "Ann+Lee%2C" becomes "Ann Lee,".
                            profile.setProfileId(URLDecoder.decode((jsonObject.getString("p_id"))));
                            profile.setFirstName(URLDecoder.decode((jsonObject.getString("firstName"))));
                            profile.setLastName(URLDecoder.decode((jsonObject.getString("lastName"))));
                            profile.setGender(URLDecoder.decode((jsonObject.getString("gender"))));
                            profile.setBloodGroup(URLDecoder.decode(jsonObject.getString("bloodGroup")));
                            profile.setDatOfBirth(URLDecoder.decode((jsonObject.getString("datOfBirth"))));
                            profile.setOccupation(URLDecoder.decode((jsonObject.getString("occupation"))));
                            profile.setAddress(URLDecoder.decode((jsonObject.getString("address"))));
                            profile.setCompany(URLDecoder.decode((jsonObject.getString("company"))));
                            profile.setEmail(URLDecoder.decode((jsonObject.getString("email"))));
                            profile.setContactNumber(URLDecoder.decode((jsonObject.getString("contactNumber"))));
                            profile.setNationality(URLDecoder.decode((jsonObject.getString("nationality"))));
                            profile.setTagNumbr(URLDecoder.decode((jsonObject.getString("tagnumber"))));
                            profile.setPhoto(URLDecoder.decode((jsonObject.getString("photo"))));
                            profile.setInsurance(URLDecoder.decode((jsonObject.getString("insurance"))));
                            profile.setInsuranceCompany(URLDecoder.decode((jsonObject.getString("insuranceCompany"))));
                            profile.setInsuranceCardNumber(URLDecoder.decode((jsonObject.getString("insuranceCardNumber"))));
                            profile.setDoctorsName(URLDecoder.decode((jsonObject.getString("doctorsName"))));
                            profile.setDoctorsEmail(URLDecoder.decode((jsonObject.getString("doctorsEmail"))));
                            profile.setDoctorsContactNumber(URLDecoder.decode((jsonObject.getString("doctorsContactNumber"))));
                            profile.setDoctorsHospital(URLDecoder.decode((jsonObject.getString("doctorsHospital"))));

                            profile.setNameContactOne(URLDecoder.decode((jsonObject.getString("nameContactOne"))));
                            profile.setEmailContactOne(URLDecoder.decode((jsonObject.getString("emailContactOne"))));
                            profile.setCellNumberContactOne(URLDecoder.decode((jsonObject.getString("cellNumberContactOne"))));
                            profile.setHomeNumberContactOne(URLDecoder.decode((jsonObject.getString("homeNumberContactOne"))));
                            profile.setRelationContactOne(URLDecoder.decode((jsonObject.getString("relationContactOne"))));

                            profile.setNameContactTwo(URLDecoder.decode((jsonObject.getString("nameContactTwo"))));
                            profile.setEmailContactTwo(URLDecoder.decode((jsonObject.getString("emailContactTwo"))));
                            profile.setCellNumberContactTwo(URLDecoder.decode((jsonObject.getString("cellNumberContactTwo"))));
                            profile.setHomeNumberContactTwo(URLDecoder.decode((jsonObject.getString("homeNumberContactTwo"))));
                            profile.setRelationContactTwo(URLDecoder.decode((jsonObject.getString("relationContactTwo"))));

                            profile.setHeartDiseases(URLDecoder.decode((jsonObject.getString("heartDiseases"))));
                            profile.setHypertension(URLDecoder.decode((jsonObject.getString("hypertension"))));
                            profile.setJointDiseases(URLDecoder.decode((jsonObject.getString("jointDiseases"))));
                            profile.setBloodDiseases(URLDecoder.decode((jsonObject.getString("bloodDiseases"))));
                            profile.setEndocrineDiseases(URLDecoder.decode((jsonObject.getString("endocrineDiseases"))));
                            profile.setLiverDiseases(URLDecoder.decode((jsonObject.getString("liverDiseases"))));
                            profile.setDiabetes(URLDecoder.decode((jsonObject.getString("diabetes"))));
                            profile.setAsthma(URLDecoder.decode((jsonObject.getString("asthma"))));
                            profile.setTumors(URLDecoder.decode((jsonObject.getString("tumors"))));
                            profile.setEpilepsy(URLDecoder.decode((jsonObject.getString("epilepsy"))));

                            profile.setAspirin(URLDecoder.decode((jsonObject.getString("aspirin"))));
                            profile.setAnesthesia(URLDecoder.decode((jsonObject.getString("anesthesia"))));
                            profile.setSulfa(URLDecoder.decode((jsonObject.getString("sulfa"))));
                            profile.setFood(URLDecoder.decode((jsonObject.getString("food"))));
                            profile.setFoodAllergie(URLDecoder.decode((jsonObject.getString("foodAllergies"))));
                            profile.setMedicine(URLDecoder.decode((jsonObject.getString("medicine"))));
                            profile.setMedicineAllergies(URLDecoder.decode((jsonObject.getString("medicineAllergies"))));
                            profile.setOtherAllergies(URLDecoder.decode((jsonObject.getString("otherAllergies"))));


                            profile.setPregnant(URLDecoder.decode((jsonObject.getString("pregnant"))));

                            profile.setTreatment(URLDecoder.decode((jsonObject.getString("treatment"))));
                            profile.setTreatmentDetails(URLDecoder.decode((jsonObject.getString("treatmentDetails"))));
                            profile.setAdditionalInfo(URLDecoder.decode((jsonObject.getString("additionalInfo"))));
                            profile.setCountry(URLDecoder.decode((jsonObject.getString("country"))));

                            // Profiles are appended in the server's array order. A failure at
                            // index i leaves profiles 0 to i-1 in the list.
                            profilesList.add(profile);

                        }

                    } catch (JSONException e) {
                        // A parse failure reports link_failure here, but onPostExecute still calls
                        // responseReady afterwards with whatever was parsed. A listener can
                        // therefore see an error followed by a possibly empty or partial list.
                        listner.error(MyApplication.baseContext.getString(R.string.link_failure));
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Called unconditionally, so an empty server array gives the listener an empty
                    // list rather than an error.
                    listner.responseReady(profilesList);
                    super.onPostExecute(result);
                }
            };
            // Handed to the AsyncTaskExecuter singleton instead of being started with execute.
            AsyncTaskExecuter.getInstance().execute(task);
        }
    }

    /**
     * Builds the text representation of a profile
     *
     * @param profileObject
     * @param addLocation
     */
    public static String getProfileText(Context context, Profile profileObject, boolean addLocation) {

        // The labels written here are exactly the ones parseProfile searches for. Any change to a
        // label, its spacing or its trailing newline must be mirrored there, or the value read
        // back from a tag comes out empty. Every value line ends in a newline, which getProperity
        // relies on to find where a value stops.
        String info = "\nProfile ID\n------------------\n";

        info += "Profile ID: " + profileObject.getProfileId();


        info += "\nPersonal Info \n------------------\n";

        info += "First Name :" + profileObject.getFirstName() + "\n";
        info += "Last Name :" + profileObject.getLastName() + "\n";

        // The picture line is guarded by the gender null check. The photo value sits on its own
        // line after "Picture:\n ", and parseProfile trims the padding spaces back off.
        if (profileObject.getGender() != null) {

            info += "Picture:\n " + profileObject.getPhoto() + " \n";
        }


        if (profileObject.getGender() != null) {
            info += "Gender :" + profileObject.getGender() + "\n";
        }
        if (profileObject.getBloodGroup() != null) {

            // Blood groups are stored with the letters P and M for the sign and shown with + and
            // -. For example, stored "ABM" becomes "AB-" and "OP" becomes "O+"; parseProfile
            // applies the reverse replacement.
            String temp = ("" + profileObject.getBloodGroup()).replace("P", "+").replace("M", "-");
            info += "Blood Group :" + temp + "\n";
        }
        // From here on the getters are called without a null check, so these fields must be
        // non-null. A value that is empty or only spaces drops its line completely.
        if (!profileObject.getDatOfBirth().trim().equals("")) {

            info += "Date of birth :" + profileObject.getDatOfBirth() + "\n";
        }
        if (!profileObject.getOccupation().trim().equals("")) {

            info += "Occupation :" + profileObject.getOccupation() + "\n";
        }

        if (!profileObject.getAddress().trim().equals("")) {

            info += "Address :" + profileObject.getAddress() + "\n";
        }

        if (!profileObject.getCompany().trim().equals("")) {

            info += "Company :" + profileObject.getCompany() + "\n";
        }

        if (!profileObject.getEmail().trim().equals("")) {

            info += "Email :" + profileObject.getEmail() + "\n";
        }
        if (!profileObject.getContactNumber().trim().equals("")) {

            info += "Contact Number :" + profileObject.getContactNumber() + "\n";
        }
        if (!profileObject.getNationality().trim().equals("")) {

            info += "Nationality :" + profileObject.getNationality() + "\n";
        }

        if (!profileObject.getTagNumbr().trim().equals("")) {

            info += "Tag Numbr :" + profileObject.getTagNumbr() + "\n";
        }

        // Only the exact value YES (after trimming) adds the insurance block. parseProfile sets
        // the insurance flag from the presence of the "Insurance Info" heading alone, so the flag
        // survives a round trip through a tag.
        if (profileObject.getInsurance().trim().equals("YES")) {
            info += "\nInsurance Info\n-------------------\n";
            info += "Insurance Company :" + profileObject.getInsuranceCompany() + "\n";
            info += "Insurance Card Number:" + profileObject.getInsuranceCardNumber() + "\n\n";
        }

        // The doctor block depends on the name alone. With a name, all four lines are written even
        // when the other values are empty; without one, none are.
        if (!profileObject.getDoctorsName().trim().equals("")) {
            info += "\nDoctor's Info\n-------------------\n";
            info += "Doctor's Name :" + profileObject.getDoctorsName() + "\n";
            info += "Doctor's Email :" + profileObject.getDoctorsEmail() + "\n";
            info += "Doctor's Contact Number :" + profileObject.getDoctorsContactNumber() + "\n";
            info += "Doctor's Hospital :" + profileObject.getDoctorsHospital() + "\n\n";

        }
        // Each emergency contact is written only when its name is non-blank. The two blocks use
        // the same heading text, so the output may contain that heading twice.
        if (!profileObject.getNameContactOne().trim().equals("")) {
            info += "\nEmergency Contacts Info \n------------------- \n";
            info += "Contact 1 Name :" + profileObject.getNameContactOne() + "\n";
            info += "Contact 1 Email :" + profileObject.getEmailContactOne() + "\n";
            info += "Contact 1 Contact Number :" + profileObject.getCellNumberContactOne() + "\n";
            info += "Contact 1 Home Number :" + profileObject.getHomeNumberContactOne() + "\n";
            info += "Contact 1 Relation :" + profileObject.getRelationContactOne() + "\n\n";
        }
        if (!profileObject.getNameContactTwo().trim().equals("")) {
            info += "\nEmergency Contacts Info \n-------------------\n";
            info += "Contact 2 Name :" + profileObject.getNameContactTwo() + "\n";
            info += "Contact 2 Email :" + profileObject.getEmailContactTwo() + "\n";
            info += "Contact 2 Contact Number :" + profileObject.getCellNumberContactTwo() + "\n";
            info += "Contact 2 Home Number :" + profileObject.getHomeNumberContactTwo() + "\n";
            info += "Contact 2 Relation :" + profileObject.getRelationContactTwo() + "\n\n";
        }
        // anotherInfo collects one section at a time. It is attached with its heading only if it
        // ended up non-blank, and it is reset after each attached section so the next section
        // starts empty.
        String anotherInfo = "";
        // A flag counts only when it is exactly YES after trimming; "yes", "NO" and an empty value
        // are all left out.
        if (profileObject.getHeartDiseases().trim().equals("YES")) {
            anotherInfo += "Heart Diseases :Yes" + "\n";
        }
        if (profileObject.getHypertension().trim().equals("YES")) {
            anotherInfo += "Hypertension :Yes" + "\n";
        }
        if (profileObject.getJointDiseases().trim().equals("YES")) {
            anotherInfo += "Joint Diseases :Yes" + "\n";

        }
        if (profileObject.getBloodDiseases().trim().equals("YES")) {
            anotherInfo += "Blood Diseases :Yes" + "\n";

        }
        if (profileObject.getEndocrineDiseases().trim().equals("YES")) {
            anotherInfo += "Endocrine Diseases :Yes" + "\n";

        }
        if (profileObject.getLiverDiseases().trim().equals("YES")) {
            anotherInfo += "Liver Diseases :Yes" + "\n";

        }
        if (profileObject.getDiabetes().trim().equals("YES")) {
            anotherInfo += "Diabetes :Yes" + "\n";

        }
        if (profileObject.getAsthma().trim().equals("YES")) {
            anotherInfo += "Asthma :Yes" + "\n";

        }
        if (profileObject.getTumors().trim().equals("YES")) {
            anotherInfo += "Tumors :Yes" + "\n";
        }
        if (profileObject.getEpilepsy().trim().equals("YES")) {
            anotherInfo += "Epilepsy :Yes" + "\n";

        }

        if (!anotherInfo.trim().equals("")) {
            info += "\nHealth Info \n--------------\n" + anotherInfo;
            anotherInfo = "";
        }

        if (profileObject.getAspirin().trim().equals("YES")) {
            anotherInfo += "Aspirin :Yes" + "\n";

        }
        if (profileObject.getAnesthesia().trim().equals("YES")) {
            anotherInfo += "Anesthesia :Yes" + "\n";

        }
        if (profileObject.getSulfa().trim().equals("YES")) {
            anotherInfo += "Sulfa :Yes" + "\n";
        }
        // The text "Food :Yes" is written exactly this way so that parseProfile can match it
        // without also matching the "Food Allergies Details" label.
        if (profileObject.getFood().trim().equals("YES")) {
            anotherInfo += "Food :Yes" + "\n";
        }
        // Free-text allergy details are written whenever they are non-blank, independent of the
        // Food and Medicine flags.
        if (!profileObject.getFoodAllergie().trim().equals("")) {
            anotherInfo += "Food Allergies Details :" + profileObject.getFoodAllergie() + "\n";
        }
        if (profileObject.getMedicine().trim().equals("YES")) {
            anotherInfo += "Medicine :Yes" + "\n";
        }
        if (!profileObject.getMedicineAllergies().trim().equals("")) {
            // The double space inside this label is matched literally by parseProfile.
            anotherInfo += "Medicine Allergies  Details :" + profileObject.getMedicineAllergies() + "\n";

        }
        if (!profileObject.getOtherAllergies().trim().equals("")) {
            anotherInfo += "Other Allergies :" + profileObject.getOtherAllergies() + "\n";
        }
        if (!anotherInfo.trim().equals("")) {
            info += "\nAllergy Info \n--------------\n" + anotherInfo;
            anotherInfo = "";
        }
        // The last section mixes two flags with two free-text fields. No reset follows it, because
        // only the location block can still be appended.
        if (profileObject.getPregnant().trim().equals("YES")) {
            anotherInfo += "Pregnant :Yes" + "\n";
        }
        if (profileObject.getTreatment().trim().equals("YES")) {
            anotherInfo += "On any treatment :Yes" + "\n";
        }
        if (!profileObject.getTreatmentDetails().trim().equals("")) {
            anotherInfo += "Treatment Details :" + profileObject.getTreatmentDetails() + "\n";
        }
        if (!profileObject.getAdditionalInfo().trim().equals("")) {
            anotherInfo += "Additional Information :" + profileObject.getAdditionalInfo() + "\n";
        }
        if (!anotherInfo.trim().equals("")) {
            info += "\nOther Info \n--------------\n" + anotherInfo;
        }


        // The location is the last pair saved under lat and long in the package-named preferences,
        // not a live fix. "-1" is the nothing-saved value, and only lat is tested before the map
        // link is appended.
        if (addLocation) {
            //get last location.
            String p = context.getPackageName();
            SharedPreferences settings = context
                    .getSharedPreferences(p, Context.MODE_PRIVATE);
            String longitude = settings.getString("long", "-1");
            String lat = settings.getString("lat", "-1");

            if (!lat.equals("-1"))

                info += "\nLocation \n--------------\nhttp://maps.google.com/?q="
                        + lat + "," + longitude + "  \n";

        }

        return info;
    }

    /**
     * delete profile function
     *
     * @param profileId
     * @param userId
     * @param listner
     */
    public static void delete(final String profileId, final String userId, final RemoteListner listner) {
        // Unlike the other remote calls, the form pairs here are built only after the connectivity
        // check passes.
        if (!isOnline(listner.getContext())) {
            listner.error(listner.getContext().getString(R.string.connection_error));
        } else {
            final List<NameValuePair> requestParametersPairs = new ArrayList<>();
            requestParametersPairs.add(new BasicNameValuePair("user_id", userId));
            requestParametersPairs.add(new BasicNameValuePair("p_id", profileId));
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // The response body is discarded; whether the deletion succeeded is not
                    // inspected.
                    JSONUtil.downloadText("https://www.medtag.example/android/deleteprofiles.php", requestParametersPairs);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // After the request finishes, the same listener is passed to getProfiles, so
                    // the caller's responseReady receives the refreshed profile list rather than a
                    // delete result. If the device went offline in between, connection_error
                    // arrives instead.
                    Model.getProfiles(userId, listner);
                    super.onPostExecute(result);
                }
            };
            task.execute();
        }

    }

    /**
     * Uploads the given image for the profile.
     *
     * @param profileId
     * @param imageUrl
     */
    public static void uploadImage(final String profileId, Uri imageUrl, Context context) {
        // Delegates entirely to ImageUploadUtility, with the arguments reordered to uri, profile
        // id, context.
        ImageUploadUtility.uploadSingleImage(imageUrl, profileId, context);
    }

    /**
     * get profile object by parsing profile text read from an NFC tag
     *
     * @param profileText
     */
    public static Profile parseProfile(String profileText) {
        // Reverses getProfileText. Text fields are found by their labels with getProperity, and
        // flags are set from whether a label appears anywhere in the text. Anything not found
        // becomes an empty string or NO.
        Profile profileObject = new Profile();
        profileObject.setProfileId(getProperity(profileText, "Profile ID: "));

        // getProperity returns the rest of the line after the label. For text containing "First
        // Name :Ann\nLast Name :Lee\n", the label "First Name :" yields "Ann".
        profileObject.setFirstName(getProperity(profileText, "First Name :"));
        if (profileObject.getFirstName().equals(""))

            profileObject.setFirstName(getProperity(profileText, "first name :"));
        profileObject.setLastName(getProperity(profileText, "Last Name :"));
        // The value after "Picture:\n" is the whole next line, which getProfileText padded with a
        // space on each side, hence the trim.
        profileObject.setPhoto(getProperity(profileText, "Picture:\n").trim());
        profileObject.setGender(getProperity(profileText, "Gender :"));
        // Converts the displayed sign back to the stored letters, for example "O+" becomes "OP".
        // An absent label gives "" and stays "".
        profileObject.setBloodGroup(getProperity(profileText, "Blood Group :").replace("+", "P").replace("-", "M"));
        profileObject.setDatOfBirth(getProperity(profileText, "Date of birth :"));
        profileObject.setOccupation(getProperity(profileText, "Occupation :"));
        profileObject.setAddress(getProperity(profileText, "Address :"));
        // The leading newline makes this match only a line that starts with "Company :". If the
        // personal company line was left out, the search does not fall through to "Insurance
        // Company :". Email and Contact Number below use the same newline to avoid the doctor and
        // contact labels.
        profileObject.setCompany(getProperity(profileText, "\nCompany :"));
        profileObject.setEmail(getProperity(profileText, "\nEmail :"));
        profileObject.setContactNumber(getProperity(profileText, "\nContact Number :"));
        profileObject.setNationality(getProperity(profileText, "Nationality :"));
        profileObject.setTagNumbr(getProperity(profileText, "Tag Numbr :"));
        // Insurance is YES whenever the "Insurance Info" heading occurs, which matches
        // getProfileText writing that heading only for YES.
        profileObject.setInsurance(profileText.indexOf("Insurance Info") == -1 ? "NO" : "YES");

        // Looked up even when insurance is NO, in which case both values come back as empty
        // strings.
        profileObject.setInsuranceCompany(getProperity(profileText, "Insurance Company :"));
        profileObject.setInsuranceCardNumber(getProperity(profileText, "Insurance Card Number:"));
        // doctors info
        profileObject.setDoctorsName(getProperity(profileText, "Doctor's Name :"));
        profileObject.setDoctorsEmail(getProperity(profileText, "Doctor's Email :"));
        profileObject.setDoctorsContactNumber(getProperity(profileText, "Doctor's Contact Number :"));
        profileObject.setDoctorsHospital(getProperity(profileText, "Doctor's Hospital :"));

        profileObject.setNameContactOne(getProperity(profileText, "Contact 1 Name :"));
        profileObject.setEmailContactOne(getProperity(profileText, "Contact 1 Email :"));
        profileObject.setCellNumberContactOne(getProperity(profileText, "Contact 1 Contact Number :"));
        profileObject.setHomeNumberContactOne(getProperity(profileText, "Contact 1 Home Number :"));
        profileObject.setRelationContactOne(getProperity(profileText, "Contact 1 Relation :"));

        profileObject.setNameContactTwo(getProperity(profileText, "Contact 2 Name :"));
        profileObject.setEmailContactTwo(getProperity(profileText, "Contact 2 Email :"));
        profileObject.setHomeNumberContactTwo(getProperity(profileText, "Contact 2 Home Number :"));
        profileObject.setCellNumberContactTwo(getProperity(profileText, "Contact 2 Contact Number :"));
        profileObject.setRelationContactTwo(getProperity(profileText, "Contact 2 Relation :"));

        // Each health flag is YES when its label text appears anywhere in the payload, compared
        // case-sensitively, including inside free-text values such as Additional Information.
        // Otherwise it is NO.
        profileObject.setHeartDiseases(profileText.indexOf("Heart Diseases") == -1 ? "NO" : "YES");
        profileObject.setHypertension(profileText.indexOf("Hypertension") == -1 ? "NO" : "YES");
        profileObject.setJointDiseases(profileText.indexOf("Joint Diseases") == -1 ? "NO" : "YES");
        profileObject.setBloodDiseases(profileText.indexOf("Blood Diseases") == -1 ? "NO" : "YES");
        profileObject.setEndocrineDiseases(profileText.indexOf("Endocrine Diseases") == -1 ? "NO" : "YES");
        profileObject.setLiverDiseases(profileText.indexOf("Liver Diseases") == -1 ? "NO" : "YES");
        profileObject.setDiabetes(profileText.indexOf("Diabetes") == -1 ? "NO" : "YES");
        profileObject.setAsthma(profileText.indexOf("Asthma") == -1 ? "NO" : "YES");
        profileObject.setTumors(profileText.indexOf("Tumors") == -1 ? "NO" : "YES");
        profileObject.setEpilepsy(profileText.indexOf("Epilepsy") == -1 ? "NO" : "YES");

        profileObject.setAspirin(profileText.indexOf("Aspirin") == -1 ? "NO" : "YES");
        profileObject.setAnesthesia(profileText.indexOf("Anesthesia") == -1 ? "NO" : "YES");
        profileObject.setSulfa(profileText.indexOf("Sulfa") == -1 ? "NO" : "YES");
        // Matched with ":Yes" included, because the bare word "Food" also appears in "Food
        // Allergies Details".
        profileObject.setFood(profileText.indexOf("Food :Yes") == -1 ? "NO" : "YES");


        profileObject.setFoodAllergie(getProperity(profileText, "Food Allergies Details :"));
        profileObject.setMedicine(getProperity(profileText, "Medicine :") == "" ? "NO" : "YES");

        profileObject.setMedicineAllergies(getProperity(profileText, "Medicine Allergies  Details :"));
        profileObject.setOtherAllergies(getProperity(profileText, "Other Allergies :"));

        // Pregnant and treatment use the same presence test as the health flags. "On any
        // treatment" is the text written for the treatment flag, and the separate details line
        // does not contain it.
        profileObject.setPregnant(profileText.indexOf("Pregnant") == -1 ? "NO" : "YES");
        profileObject.setTreatment(profileText.indexOf("On any treatment") == -1 ? "NO" : "YES");


        // These free-text values are read only up to their first newline, so multi-line details
        // come back truncated to their first line.
        profileObject.setTreatmentDetails(getProperity(profileText, "Treatment Details :"));
        profileObject.setAdditionalInfo(getProperity(profileText, "Additional Information :"));

        return profileObject;

    }


    // Returns the text after the given label up to the end of its line, or "" if the label is absent
    private static String getProperity(String text, String label) {
        String s;
        // The label is searched case-insensitively, and only the first occurrence in the text is
        // used.
        if (text.toLowerCase().indexOf(label.toLowerCase()) == -1) {
            s = "";
        } else {
            // pos points just past the label. For text "x\nGender :F\n" and label "Gender :", the
            // label starts at index 2, pos is 10, and the value is "F".
            int pos = (text.toLowerCase().indexOf(label.toLowerCase()) + label.length());
            // A newline must follow the value. The substring ends at the first newline after pos;
            // if there is none, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            s = text.substring(pos, text.indexOf("\n", pos));
        }
        return s;
    }

    /**
     * parse profile from nfc tag
     *
     * @param intent
     * @param context
     */
    public static void resolveIntent(final Intent intent, final Context context) {
        // Same as the three-argument form with no dismiss callback.
        resolveIntent(intent, context, null);
    }

    /**
     * parse profile from nfc tag
     *
     * @param intent
     * @param context
     */
    public static void resolveIntent(final Intent intent, final Context context, final onViewProfileDismiss callback) {
        NdefMessage[] msgs;
        String action = intent.getAction();
        // Any of the three NFC discovery actions is accepted. Other actions, or a tag intent
        // without NDEF messages, return without showing anything or calling the callback.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                // The parcelables are cast one by one into a typed array, although only the first
                // is used.
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }

                // Only the first record of the first message is read. Its payload bytes become a
                // String in the platform default charset and are expected to be the labelled text
                // produced by getProfileText.
                NdefMessage message = msgs[0];
                NdefRecord record = message.getRecords()[0];

                String profileStr = new String(record.getPayload());
                Profile profile;
                Log.d("oxb", "message before: " + profileStr.length());
                try {
                    Log.d("oxb", "message after: " + profileStr.length());
                    Log.d("oxb", profileStr);
                    profile = parseProfile(profileStr);
                } catch (Exception e) {
                    profile = parseProfile(profileStr);
                }
                // The context must be an Activity, because it is cast to reach the Application.
                // The parsed profile is stored on MyApplication.profile before the dialog appears,
                // so it is already in place whichever option is chosen.
                MyApplication application = (MyApplication) ((Activity) context).getApplication();
                application.profile = profile;
                showViewProfileDialog(context, profile, callback);
            }
        }
    }

    /**
     * Shows two items. Index 0 opens ProfileViewerActivity with nfc=true and the saved user_id (an
     * empty string if none was saved). Index 1 opens the profile's web page in a browser, keyed by
     * its profile id.
     */
    private static void showViewProfileDialog(final Context context, final Profile profile, final onViewProfileDismiss callback) {
        String p = context.getPackageName();
        SharedPreferences settings = context.getSharedPreferences(p, Context.MODE_PRIVATE);
        final String userId = settings.getString("user_id", "");
        final Intent profileIntent = new Intent(context, ProfileViewerActivity.class);
        profileIntent.putExtra("user_id",userId);
        profileIntent.putExtra("nfc", true);
        profileIntent.putExtra("user_id", userId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        SpannableStringBuilder viewOnlineProfileStr = new SpannableStringBuilder();
        Drawable webIcon = context.getResources().getDrawable(R.drawable.ic_web_grey600_24dp);
        // ImageSpan draws the drawable within its bounds, so the bounds are set to the icon's
        // intrinsic size first.
        webIcon.setBounds(0, 0, webIcon.getIntrinsicWidth(), webIcon.getIntrinsicHeight());
        // Each item label starts with three spaces. The ImageSpan over index 0 to 1 replaces the
        // first space with the icon, and the other two separate it from the text.
        String imageSting = "   ";
        viewOnlineProfileStr.append(imageSting);
        viewOnlineProfileStr.append(context.getString(R.string.view_online_profile));
        viewOnlineProfileStr.setSpan(new ImageSpan(webIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder readProfileFromNfcStr = new SpannableStringBuilder();
        Drawable nfcIcon = context.getResources().getDrawable(R.drawable.ic_nfc_variant_grey600_24dp);
        nfcIcon.setBounds(0, 0, nfcIcon.getIntrinsicWidth(), nfcIcon.getIntrinsicHeight());
        readProfileFromNfcStr.append(imageSting);
        readProfileFromNfcStr.append(context.getString(R.string.view_from_nfc));
        readProfileFromNfcStr.setSpan(new ImageSpan(nfcIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(R.string.view_profile)
                .setItems(new CharSequence[]{readProfileFromNfcStr,viewOnlineProfileStr}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            context.startActivity(profileIntent);
                        } else if(which == 1){
                            // Only the profile id read from the tag is needed for the web view;
                            // the rest of the parsed profile is not sent.
                            String url = "https://medtag.example/viewprofile.php?p_id="+profile.getProfileId();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);
                        }
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Fires on every dismissal, whether an item was chosen or the dialog was
                // cancelled, but only when a callback was supplied.
                if (callback != null)
                    callback.onDismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Prepare the SOS message, optionally with the last known location
     *
     * @param profileId
     */
    public static String prepareMessage(Context context, String profileId, SharedPreferences sharedPreferences, boolean withLocation) {

        // These are the last coordinates saved in preferences; "-1" means none were saved.
        String longitude = sharedPreferences.getString("long", "-1");
        String lat = sharedPreferences.getString("lat", "-1");

        // The base text is a fixed header plus the web profile link for profileId. It is returned
        // unchanged when withLocation is false.
        String message = "(NFC MEDIC SOS message)\n";
        message += "https://medtag.example/viewprofile.php?p_id=" + profileId;


        Log.d("oxb", "hi-" + lat + ":" + longitude);
        // When location is wanted there are three outcomes. Both coordinates saved gives the text
        // plus a map link. Nothing saved and GPS off shows the enable-GPS prompt and returns null.
        // Nothing saved and GPS on returns the marker "no_available_location", which
        // sendMutltipleSms turns into a choice dialog.
        if (withLocation) {
            if (!lat.equals("-1") && !longitude.equals("-1")) {
                message += "\n\nLocation \n--------------\n" + "http://maps.google.com/?q=" + lat + "," + longitude + "  \n";
            } else {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    buildAlertMessageNoGps(context);
                    // null tells sendMutltipleSms to send nothing; the user is left with the GPS
                    // settings prompt instead.
                    message = null;
                } else {
                    message = "no_available_location";
                }
            }
        }


        return message;
    }


    // Tells whether the point lies inside the Dubai boundary polygon, only when police SOS is enabled
    private static boolean checkDubai(float lng, float lat, SharedPreferences sharedPreferences) {
        boolean insideDubai = false;
        // The point test runs only when the sendSOSToPolice preference is on; otherwise the result
        // is false wherever the point is.
        if (sharedPreferences.getBoolean("sendSOSToPolice", false)) {
            // Each pair goes into a Point in the same order as the tested Point(lng, lat), so its
            // first number is compared with lng and its second with lat. Vertices are added in
            // table order, and that order defines the polygon's edges.
            float[][] points = new float[][]{{56.204124f, 24.823769f}, {56.201054f, 24.785122f}, {56.182304f, 24.780806f}, {56.17984f, 24.77899f}, {56.17827f, 24.778397f}, {56.177464f, 24.77638f}, {56.17654f, 24.772263f}, {56.173508f, 24.770464f}, {56.166443f, 24.766754f}, {56.158253f, 24.762653f}, {56.155033f, 24.760662f}, {56.15359f, 24.75925f}, {56.15175f, 24.754028f}, {56.149918f, 24.745445f}, {56.144333f, 24.741556f}, {56.136417f, 24.738916f}, {56.12975f, 24.736778f}, {56.119556f, 24.734278f}, {56.107166f, 24.735584f}, {56.10366f, 24.73602f}, {56.10366f, 24.73602f}, {56.097557f, 24.736778f}, {56.088806f, 24.736166f}, {56.08267f, 24.737972f}, {56.07638f, 24.739452f}, {55.09792f, 25.525068f}, {55.189785f, 25.45274f}, {55.21991f, 25.432394f}, {55.243f, 25.41747f}, {55.26222f, 25.40281f}, {55.27797f, 25.388542f}, {55.292053f, 25.375874f}, {55.30162f, 25.363464f}, {55.30939f, 25.35059f}, {55.32982f, 25.34004f}, {55.348328f, 25.332422f}, {55.354782f, 25.327597f}, {55.3552f, 25.32682f}, {55.355167f, 25.325802f}, {55.354053f, 25.31975f}, {55.350395f, 25.31626f}, {55.349194f, 25.313242f}, {55.354557f, 25.307404f}, {55.35872f, 25.303263f}, {55.362755f, 25.29785f}, {55.371284f, 25.29685f}, {55.37418f, 25.296589f}, {55.378235f, 25.298267f}, {55.383945f, 25.301464f}, {55.384716f, 25.301895f}, {55.385918f, 25.302332f}, {55.39421f, 25.29918f}, {55.45724f, 25.275354f}, {55.48309f, 25.265726f}, {55.49817f, 25.25985f}, {55.518898f, 25.25201f}, {55.563446f, 25.23451f}, {55.61732f, 25.212772f}, {55.620975f, 25.207771f}, {55.634438f, 25.144722f}, {55.644997f, 25.094997f}, {55.649437f, 25.078331f}, {55.658333f, 25.054722f}, {55.65944f, 25.048332f}, {55.657494f, 25.042221f}, {55.652496f, 25.035275f}, {55.647217f, 25.029999f}, {55.632774f, 25.019722f}, {55.62639f, 25.013332f}, {55.620552f, 25.001942f}, {55.616386f, 24.991108f}, {55.61583f, 24.98f}, {55.618332f, 24.969166f}, {55.623604f, 24.958054f}, {55.63833f, 24.942497f}, {55.644722f, 24.938889f}, {55.65055f, 24.933887f}, {55.653885f, 24.928608f}, {55.65555f, 24.914997f}, {55.662216f, 24.8975f}, {55.65944f, 24.872776f}, {55.661385f, 24.85722f}, {55.66694f, 24.827774f}, {55.671104f, 24.812496f}, {55.67694f, 24.80111f}, {55.679443f, 24.788887f}, {55.68194f, 24.769444f}, {55.68194f, 24.748608f}, {55.67492f, 24.738943f}, {56.105553f, 24.820274f}, {56.09944f, 24.804443f}, {56.092773f, 24.791386f}, {56.088882f, 24.780552f}, {56.08111f, 24.770275f}, {56.078606f, 24.765f}, {56.074715f, 24.751389f}, {56.074165f, 24.744999f}, {56.07638f, 24.739452f}, {56.105553f, 24.820274f}, {56.111107f, 24.820831f}, {56.117218f, 24.823608f}, {56.12416f, 24.824718f}, {56.142494f, 24.822777f}, {56.158333f, 24.825554f}, {56.166664f, 24.82611f}, {56.17694f, 24.824997f}, {56.204124f, 24.823769f}, {55.67492f, 24.738943f}, {55.66742f, 24.730335f}, {55.655754f, 24.724224f}, {55.64492f, 24.72117f}, {55.620193f, 24.719225f}, {55.60772f, 24.71823f}, {55.569805f, 24.717527f}, {55.5338f, 24.716904f}, {55.52791f, 24.716908f}, {55.523617f, 24.716888f}, {55.514996f, 24.716911f}, {55.50841f, 24.716904f}, {55.500473f, 24.652023f}, {55.486305f, 24.645077f}, {55.465195f, 24.637857f}, {55.43853f, 24.633415f}, {55.39631f, 24.63147f}, {55.332138f, 24.634804f}, {55.32103f, 24.633137f}, {55.307976f, 24.628138f}, {55.29464f, 24.624529f}, {55.230476f, 24.623693f}, {55.203255f, 24.62536f}, {55.176476f, 24.644445f}, {55.159233f, 24.663836f}, {55.14991f, 24.71933f}, {55.130714f, 24.751574f}, {55.106987f, 24.788843f}, {55.0857f, 24.799505f}, {55.05533f, 24.836771f}, {55.035374f, 24.855814f}, {55.023834f, 24.868265f}, {55.00808f, 24.876001f}, {54.93979f, 24.89628f}, {54.93988f, 24.89774f}, {54.912155f, 24.90703f}, {54.900455f, 24.913013f}, {54.715397f, 25.069338f}, {54.715397f, 25.069338f}, {54.723186f, 25.079226f}, {54.7433f, 25.098766f}, {54.764248f, 25.114313f}, {54.774593f, 25.130108f}, {54.792397f, 25.153967f}, {54.820976f, 25.181934f}, {54.85637f, 25.205849f}, {54.904423f, 25.226068f}, {54.90621f, 25.242199f}, {54.910637f, 25.265257f}, {54.916286f, 25.285126f}, {54.929455f, 25.318054f}, {54.94758f, 25.351786f}, {54.969105f, 25.379757f}, {54.9958f, 25.404377f}, {55.010548f, 25.41438f}, {55.019985f, 25.43684f}, {55.038315f, 25.467287f}, {55.05523f, 25.487349f}, {55.067947f, 25.50062f}, {55.096924f, 25.52444f}, {55.09792f, 25.525068f}};
            Polygon.Builder polygonBuilder = new Polygon.Builder();
            int i = 0;
            while (i < points.length) {
                polygonBuilder.addVertex(new Point(points[i][0], points[i][1]));
                i++;
            }
            Polygon polygon = polygonBuilder.build();
            // With no saved location the caller passes -1 for both coordinates, and that point is
            // tested like any other.
            insideDubai = polygon.contains(new Point(lng, lat));
        }
        return insideDubai;
    }

    private static void sendMessageDubaiPolice(Activity activity, SharedPreferences sharedPreferences, String profileId) {

        String longitude = sharedPreferences.getString("long", "-1");
        String lat = sharedPreferences.getString("lat", "-1");
        // A semicolon-separated record with lat before longitude, the opposite order from the map
        // links, followed by a fixed tag and the profile id.
        String message = "AMB; " + lat + "; " + longitude + "; NFCMedic; " + profileId;
        Log.d("oxb", message);
        // Sent to the fixed number through the helper's direct multi-number path, so no compose
        // screen is shown for this message.
        SendSMSUtil.getInstance(activity, MyApplication.baseContext,
                "notification_sound.mp3").sendSmsUsingSmsManagerToMultipleNumbers("0550000000", message);
    }

    private static void buildAlertMessageNoGps(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The prompt cannot be closed with back or an outside tap, so the user must choose. Yes
        // opens the system location settings and No closes the prompt; in both cases no SOS
        // message has been sent.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Entry point for SOS texts. It reads the saved numbers and location, decides on the police
     * alert, builds the message, and picks how to send it depending on whether the lock screen is
     * showing.
     */
    public static void sendMutltipleSms(final Activity activity, String profileId, boolean withLocation) {
        String p = activity.getPackageName();
        SharedPreferences sharedPreferences = activity.getSharedPreferences(p, Context.MODE_PRIVATE);

        // null means no numbers were ever saved. Otherwise the string is passed unchanged as the
        // recipient list to the SMS helper.
        String sos_numbers = sharedPreferences.getString("sos_list", null);

        // The saved strings are parsed as floats, defaulting to -1. A stored value that is not a
        // number makes parseFloat throw NumberFormatException before anything is sent.
        boolean inDubai = checkDubai((Float.parseFloat(sharedPreferences.getString("long", "-1"))),
                (Float.parseFloat(sharedPreferences.getString("lat", "-1"))), sharedPreferences);

        // With no numbers saved, the user is told so, and the police alert is still sent, but only
        // when the caller asked for location.
        if (sos_numbers == null) {
            Toast.makeText(activity, activity.getString(R.string.there_is_no_number), Toast.LENGTH_LONG)
                    .show();
            if (inDubai && withLocation) {
                sendMessageDubaiPolice(activity, sharedPreferences, profileId);
            }
        } else {
            KeyguardManager km = (KeyguardManager) activity
                    .getSystemService(Context.KEYGUARD_SERVICE);
            // True while the lock screen is showing. This decides both whether a dialog can be
            // answered and which sending path is used.
            boolean locked = km.inKeyguardRestrictedInputMode();
            String message = prepareMessage(activity, profileId, sharedPreferences, withLocation);
            // Locked, no one can answer the no-location dialog, so the message goes without it.
            if (locked && "no_available_location".equals(message)) message = prepareMessage(activity, profileId, sharedPreferences, false);
            // Unlocked with no saved location: the user chooses. The positive button calls this
            // method again with withLocation false, which skips the location branch in
            // prepareMessage and sends. The negative button only closes the dialog.
            if (message != null && message.equals("no_available_location") && (locked == false)) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.no_location_title)
                        .setMessage(R.string.no_location_message)
                        .setPositiveButton(R.string.send_without_location, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The recursive call re-reads preferences and the lock state, but
                                // because withLocation is now false, no location is added even if
                                // one has been saved in the meantime.
                                Model.sendMutltipleSms(activity, profileId, false);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.send_with_location, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create().show();
            } else if (message != null) {
                // Unlike the no-numbers branch, the police alert here is sent whenever the point
                // is inside, whether or not withLocation was set.
                if (inDubai) {
                    sendMessageDubaiPolice(activity, sharedPreferences, profileId);
                }
                // While locked, the message goes straight out through the multi-number path. When
                // unlocked, it is passed to the helper's built-in-apps path instead.
                if (locked) {
                    SendSMSUtil.getInstance(activity, MyApplication.baseContext,
                            "notification_sound.mp3").sendSmsUsingSmsManagerToMultipleNumbers(sos_numbers, message);
                } else {
                    SendSMSUtil.getInstance(activity, MyApplication.baseContext,
                            "notification_sound.mp3").sendSmsUsingBuiltInApps(sos_numbers, message);

                }
            }
        }
    }


    /**
     * get profile by tag number
     *
     * @param tagNumber
     * @param listner
     */
    public static void getProfileByTagNumber(final String tagNumber, final RemoteListner listner) {
        final List<NameValuePair> requestParametersPairs = new ArrayList<>();
        requestParametersPairs.add(new BasicNameValuePair("tagNumber", tagNumber));
        if (!isOnline(listner.getContext())) {
            listner.error(listner.getContext().getString(R.string.connection_error));
        } else {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                // Stays null unless an array reply is parsed. onPostExecute uses it together with
                // the returned string to choose one of three outcomes.
                private Profile profile = null;

                @Override
                protected String doInBackground(Void... params) {
                    String json = JSONUtil.downloadText("https://medtag.example/android/getprofilebytagnumber.php", requestParametersPairs);
                    try {
                        // The reply is classified by its first character. An object may carry an
                        // error message, an array carries the profile as its first element, and
                        // anything else ends with a null result.
                        if (json.startsWith("{")) {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("error")){
                                // The server's error text becomes the task result and reaches
                                // listner.error unchanged.
                                return jsonObject.getString("error");
                            }
                        } else if (json.startsWith("[")) {

                            // Only index 0 is read. An empty array throws JSONException here,
                            // which is caught and ends in link_failure.
                            JSONObject jsonObject = (new JSONArray(json)).getJSONObject(0);
                            Log.d("Result", json);
                            // The profile is assigned before its fields are read, so a missing key
                            // part-way through leaves a partly filled, non-null profile.
                            profile = new Profile();
                            profile.setProfileId(URLDecoder.decode((jsonObject.getString("p_id"))));
                            profile.setFirstName(URLDecoder.decode((jsonObject.getString("firstName"))));
                            profile.setLastName(URLDecoder.decode((jsonObject.getString("lastName"))));
                            profile.setGender(URLDecoder.decode((jsonObject.getString("gender"))));
                            profile.setBloodGroup(URLDecoder.decode(jsonObject.getString("bloodGroup")));
                            profile.setDatOfBirth(URLDecoder.decode((jsonObject.getString("datOfBirth"))));
                            profile.setOccupation(URLDecoder.decode((jsonObject.getString("occupation"))));
                            profile.setAddress(URLDecoder.decode((jsonObject.getString("address"))));
                            profile.setCompany(URLDecoder.decode((jsonObject.getString("company"))));
                            profile.setEmail(URLDecoder.decode((jsonObject.getString("email"))));
                            profile.setContactNumber(URLDecoder.decode((jsonObject.getString("contactNumber"))));
                            profile.setNationality(URLDecoder.decode((jsonObject.getString("nationality"))));
                            profile.setTagNumbr(URLDecoder.decode((jsonObject.getString("tagnumber"))));
                            profile.setPhoto(URLDecoder.decode((jsonObject.getString("photo"))));
                            profile.setInsurance(URLDecoder.decode((jsonObject.getString("insurance"))));
                            profile.setInsuranceCompany(URLDecoder.decode((jsonObject.getString("insuranceCompany"))));
                            profile.setInsuranceCardNumber(URLDecoder.decode((jsonObject.getString("insuranceCardNumber"))));
                            profile.setDoctorsName(URLDecoder.decode((jsonObject.getString("doctorsName"))));
                            profile.setDoctorsEmail(URLDecoder.decode((jsonObject.getString("doctorsEmail"))));
                            profile.setDoctorsContactNumber(URLDecoder.decode((jsonObject.getString("doctorsContactNumber"))));
                            profile.setDoctorsHospital(URLDecoder.decode((jsonObject.getString("doctorsHospital"))));

                            profile.setNameContactOne(URLDecoder.decode((jsonObject.getString("nameContactOne"))));
                            profile.setEmailContactOne(URLDecoder.decode((jsonObject.getString("emailContactOne"))));
                            profile.setCellNumberContactOne(URLDecoder.decode((jsonObject.getString("cellNumberContactOne"))));
                            profile.setHomeNumberContactOne(URLDecoder.decode((jsonObject.getString("homeNumberContactOne"))));
                            profile.setRelationContactOne(URLDecoder.decode((jsonObject.getString("relationContactOne"))));

                            profile.setNameContactTwo(URLDecoder.decode((jsonObject.getString("nameContactTwo"))));
                            profile.setEmailContactTwo(URLDecoder.decode((jsonObject.getString("emailContactTwo"))));
                            profile.setCellNumberContactTwo(URLDecoder.decode((jsonObject.getString("cellNumberContactTwo"))));
                            profile.setHomeNumberContactTwo(URLDecoder.decode((jsonObject.getString("homeNumberContactTwo"))));
                            profile.setRelationContactTwo(URLDecoder.decode((jsonObject.getString("relationContactTwo"))));

                            profile.setHeartDiseases(URLDecoder.decode((jsonObject.getString("heartDiseases"))));
                            profile.setHypertension(URLDecoder.decode((jsonObject.getString("hypertension"))));
                            profile.setJointDiseases(URLDecoder.decode((jsonObject.getString("jointDiseases"))));
                            profile.setBloodDiseases(URLDecoder.decode((jsonObject.getString("bloodDiseases"))));
                            profile.setEndocrineDiseases(URLDecoder.decode((jsonObject.getString("endocrineDiseases"))));
                            profile.setLiverDiseases(URLDecoder.decode((jsonObject.getString("liverDiseases"))));
                            profile.setDiabetes(URLDecoder.decode((jsonObject.getString("diabetes"))));
                            profile.setAsthma(URLDecoder.decode((jsonObject.getString("asthma"))));
                            profile.setTumors(URLDecoder.decode((jsonObject.getString("tumors"))));
                            profile.setEpilepsy(URLDecoder.decode((jsonObject.getString("epilepsy"))));

                            profile.setAspirin(URLDecoder.decode((jsonObject.getString("aspirin"))));
                            profile.setAnesthesia(URLDecoder.decode((jsonObject.getString("anesthesia"))));
                            profile.setSulfa(URLDecoder.decode((jsonObject.getString("sulfa"))));
                            profile.setFood(URLDecoder.decode((jsonObject.getString("food"))));
                            profile.setFoodAllergie(URLDecoder.decode((jsonObject.getString("foodAllergies"))));
                            profile.setMedicine(URLDecoder.decode((jsonObject.getString("medicine"))));
                            profile.setMedicineAllergies(URLDecoder.decode((jsonObject.getString("medicineAllergies"))));
                            profile.setOtherAllergies(URLDecoder.decode((jsonObject.getString("otherAllergies"))));


                            profile.setPregnant(URLDecoder.decode((jsonObject.getString("pregnant"))));

                            profile.setTreatment(URLDecoder.decode((jsonObject.getString("treatment"))));
                            profile.setTreatmentDetails(URLDecoder.decode((jsonObject.getString("treatmentDetails"))));
                            profile.setAdditionalInfo(URLDecoder.decode((jsonObject.getString("additionalInfo"))));
                            profile.setCountry(URLDecoder.decode((jsonObject.getString("country"))));

                        }
                    } catch (JSONException e) {
                        // After a caught exception the method still returns null. If profile was
                        // already created, onPostExecute delivers it as a success with only the
                        // fields read before the failure.
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // No error text and no profile (a non-JSON reply, an object without error, or
                    // a failure before the profile was created) gives link_failure. An error text
                    // alone is passed on as is; for example, {"error":"not found"} becomes
                    // error("not found"). Otherwise the profile is delivered.
                    if (result == null && profile == null) {
                        listner.error(MyApplication.baseContext.getString(R.string.link_failure));
                    } else if (profile == null) {
                        listner.error(result);
                    } else {
                        listner.responseReady(profile);
                    }
                }
            };
            // Uses executeStringResult because this task's result type is String, unlike the Void
            // tasks above.
            AsyncTaskExecuter.getInstance().executeStringResult(task);
        }
    }

    /**
     * open google maps to handle Hospital
     *
     * @param c
     */
    public static void openHospitalsMap(Context c) {

        // "geo:0,0" with a q term asks the maps app to search for the term around the user rather
        // than at a fixed point. setPackage limits the intent to the Google Maps app, so
        // startActivity throws ActivityNotFoundException when that app is missing.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + "hospital");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        c.startActivity(mapIntent);
    }

    /**
     * open google maps to handle pharmaceutical
     *
     * @param c
     */
    public static void openPharmaciesMap(Context c) {

        // Same intent shape as openHospitalsMap, with pharmacy as the search term and the same
        // dependence on the maps app being installed.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + "pharmacy");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        c.startActivity(mapIntent);
    }

    /**
     * start flash SOS activity
     *
     * @param c
     */
    public static void startFlashSOS(Context c) {

        // Explicit intent with no extras; SOSActivity receives nothing from this call.
        Intent intent = new Intent(c, SOSActivity.class);
        c.startActivity(intent);


    }

    /**
     * Passed to resolveIntent and invoked from the view-profile dialog's dismiss listener after
     * the dialog closes, for any reason.
     */
    public interface onViewProfileDismiss {
        void onDismiss();
    }
}
