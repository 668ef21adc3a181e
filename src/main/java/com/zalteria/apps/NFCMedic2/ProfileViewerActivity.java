/*
 * Shows one medical profile as labelled rows grouped into titled sections, and keeps the window
 * visible over the lock screen with the display on. onCreate picks the profile, either the
 * in-memory one or the primary profile parsed from shared preferences, then fills the header and
 * calls addData. addData fills the container through addTitle and addKeyAndValue, which share the
 * parent and sectionTitle fields. onClick handles the edit, share and SOS buttons, and
 * onBackPressed can open the profiles list first when the screen came from an NFC launch.
 */
package com.zalteria.apps.NFCMedic2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.FontUtil;
import com.zalteria.apps.NFCMedic2.model.Model;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Serves as the click listener for the three buttons registered in onCreate, and onClick tells
 * them apart by view id.
 */
public class ProfileViewerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Chosen once in onCreate, then read by addData, shareProfile and the SOS confirmation.
     */
    private Profile profile;
    /**
     * The row container, assigned at the start of addData; addTitle and addKeyAndValue append to
     * it, so it must be set before either is called.
     */
    private ViewGroup parent;
    /**
     * Holds only the most recently added section header, because each addTitle call overwrites it.
     */
    private View sectionTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_viewer);

        String p = getPackageName();
        // Must be assigned before the profile lookup below and before isLoggedIn and isAgreed are
        // used further down.
        sharedPreferences = getSharedPreferences(p, MODE_PRIVATE);

        // Only the presence of the "broadcast" key matters, not its value; an intent with no
        // extras or without that key uses the in-memory profile.
        if(getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("broadcast")) {
            profile = MyApplication.profile;
        } else {
            profile = Model.parseProfile(sharedPreferences.getString(PRIMARY_PROFILE, null));
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ImageView imageView = (ImageView) findViewById(R.id.profileImage);

        // Neither branch above checks its result, so everything from here on depends on profile
        // being non-null.
        ImageLoader.getInstance().displayImage(profile.getPhoto(),imageView);
        TextView title = (TextView)findViewById(R.id.profileTextView);
        FontUtil.setFont(title);
        title.setText(profile.getFirstName() + " " + profile.getLastName());

        addData();

        // The edit button stays visible only when both the login flag and the terms flag are true;
        // otherwise it is hidden but still gets its listener below.
        if(!isLoggedIn() || !isAgreed()){
            findViewById(R.id.edit).setVisibility(View.GONE);
        }

        findViewById(R.id.edit).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.profileSOS).setOnClickListener(this);
        unlockScreen();

        // Defaults to false when there are no extras or no "nfc" key, so the edit and back paths
        // treat the screen as a normal launch.
        nfcTag = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("nfc", false);
    }

    /**
     * When true, the edit intent gets the "nfc" extra and back navigation opens the profiles list.
     */
    private boolean nfcTag;

    private boolean isAgreed(){
        // Reads the "termsAgreed" key from the preference file opened in onCreate; it is false
        // when the key is absent.
        return  sharedPreferences.getBoolean("termsAgreed", false);
    }

    // Show the profile over the lock screen and wake the display
    private void unlockScreen(){
        Window window = getWindow();
        // The flags are OR-ed into one mask, so the window shows over the keyguard and asks to
        // dismiss it; the next call also turns the display on and keeps it on while this window is
        // visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                 | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private boolean isLoggedIn(){
        // The key is spelled "isLogedIn" and must match that spelling exactly wherever the flag is
        // written; it defaults to false.
        return sharedPreferences.getBoolean("isLogedIn",false);
    }

    /**
     * Personal rows are added first with no header, then seven sections follow the same pattern:
     * add a title, add that section's rows, and remove the title if none were added.
     */
    private void addData(){
        parent = (ViewGroup)findViewById(R.id.dataContainer);
        addKeyAndValue(getString(R.string.gender), profile.getGender());
        addKeyAndValue(getString(R.string.blood_group), profile.getBloodGroupText());
        addKeyAndValue(getString(R.string.date_of_birth), profile.getDatOfBirth());
        addKeyAndValue(getString(R.string.occupation), profile.getOccupation());
        addKeyAndValue(getString(R.string.contact_number), profile.getContactNumber());
        addKeyAndValue(getString(R.string.email), profile.getEmail());
        addKeyAndValue(getString(R.string.address), profile.getAddress());
        addKeyAndValue(getString(R.string.company), profile.getCompany());
        addKeyAndValue(getString(R.string.nationality), profile.getNationality());
        addKeyAndValue(getString(R.string.country), profile.getCountry());
        addKeyAndValue(getString(R.string.tag_number), profile.getTagNumbr());

        // Counts the rows added to the current section; addKeyAndValue returns 1 for each row it
        // adds and 0 for each value it skips.
        int counter = 0;
        addTitle(getString(R.string.insurance_info), R.drawable.insurance_detail);
        counter=counter+addKeyAndValue(getString(R.string.insurance_company), profile.getInsuranceCompany());
        counter = counter + addKeyAndValue(getString(R.string.insurance_card_number), profile.getInsuranceCardNumber());
        // This still removes the insurance header, because addTitle has not run again since. For
        // example, an empty company and card number give 0 + 0 = 0, so the header is removed and
        // the section leaves nothing behind.
        if(counter==0)
            parent.removeView(sectionTitle);


        counter=0;
        addTitle(getString(R.string.doctor_info), R.drawable.doctor_insurance);
        counter=counter+addKeyAndValue(getString(R.string.name), profile.getDoctorsName());
        counter=counter+ addKeyAndValue(getString(R.string.email), profile.getDoctorsEmail());
        counter=counter+addKeyAndValue(getString(R.string.contact_number), profile.getDoctorsContactNumber());
        counter=counter+addKeyAndValue(getString(R.string.hospital), profile.getDoctorsHospital());
        if(counter==0)
            parent.removeView(sectionTitle);


        counter = 0;
        addTitle(getString(R.string.emergency_contacts_info_1), R.drawable.emergency_contact);
        counter = counter + addKeyAndValue(getString(R.string.name), profile.getNameContactOne());
        counter = counter + addKeyAndValue(getString(R.string.email), profile.getEmailContactOne());
        counter = counter + addKeyAndValue(getString(R.string.contact_number), profile.getCellNumberContactOne());
        counter = counter + addKeyAndValue(getString(R.string.home_number), profile.getHomeNumberContactOne());
        counter = counter + addKeyAndValue(getString(R.string.relation), profile.getRelationContactOne());
        if(counter==0)
            parent.removeView(sectionTitle);

        counter = 0;
        addTitle(getString(R.string.emergency_contacts_info_2), R.drawable.emergency_contact);
        counter = counter + addKeyAndValue(getString(R.string.name), profile.getNameContactTwo());
        counter = counter + addKeyAndValue(getString(R.string.email), profile.getEmailContactTwo());
        counter = counter + addKeyAndValue(getString(R.string.contact_number), profile.getCellNumberContactTwo());
        counter = counter + addKeyAndValue(getString(R.string.home_number), profile.getHomeNumberContactTwo());
        counter = counter + addKeyAndValue(getString(R.string.relation), profile.getRelationContactTwo());
        if(counter == 0)
            parent.removeView(sectionTitle);

        counter = 0;
        addTitle(getString(R.string.health_info), R.drawable.health_information);
        counter = counter+addKeyAndValue(getString(R.string.heart_diseases), profile.getHeartDiseases());
        counter = counter+addKeyAndValue(getString(R.string.hypertension), profile.getHypertension());
        counter = counter+addKeyAndValue(getString(R.string.joint_diseases), profile.getJointDiseases());
        counter = counter+addKeyAndValue(getString(R.string.blood_diseases), profile.getBloodDiseases());
        counter = counter+addKeyAndValue(getString(R.string.endocrine_diseases), profile.getEndocrineDiseases());
        counter = counter+addKeyAndValue(getString(R.string.liver_diseases), profile.getLiverDiseases());
        counter = counter+addKeyAndValue(getString(R.string.diabetes), profile.getDiabetes());
        counter = counter+addKeyAndValue(getString(R.string.asthma), profile.getAsthma());
        counter = counter+addKeyAndValue(getString(R.string.tumors), profile.getTumors());
        counter = counter+addKeyAndValue(getString(R.string.epilepsy), profile.getEpilepsy());
        if(counter==0)
            parent.removeView(sectionTitle);

        counter = 0;
        addTitle(getString(R.string.allergy_info), R.drawable.health_information);
        counter = counter+addKeyAndValue(getString(R.string.aspirin), profile.getAspirin());
        counter = counter+addKeyAndValue(getString(R.string.anesthesia), profile.getAnesthesia());
        counter = counter+addKeyAndValue(getString(R.string.sulfa), profile.getSulfa());
        counter = counter+addKeyAndValue(getString(R.string.food), profile.getFood());
        counter = counter+addKeyAndValue(getString(R.string.food_allergy), profile.getFoodAllergie());
        counter = counter+addKeyAndValue(getString(R.string.medicine), profile.getMedicine());
        counter = counter+addKeyAndValue(getString(R.string.medicine_allergy), profile.getMedicineAllergies());
        counter = counter+addKeyAndValue(getString(R.string.other_allergy), profile.getOtherAllergies());
        if(counter==0)
            parent.removeView(sectionTitle);


        counter=0;
        addTitle(getString(R.string.other_info), R.drawable.other);
        counter = counter + addKeyAndValue(getString(R.string.any_treatment), profile.getTreatment());
        counter = counter + addKeyAndValue(getString(R.string.treatment_details), profile.getTreatmentDetails());
        counter = counter + addKeyAndValue(getString(R.string.additional_info), profile.getAdditionalInfo());
        if(counter==0)
            parent.removeView(sectionTitle);


    }
    private void addTitle(String title, int resId){
        // Inflated with no root, then appended at the end of parent, so headers and rows appear in
        // call order; the field is overwritten on every call.
        sectionTitle = getLayoutInflater().inflate(R.layout.section_title, null);
        TextView tv = (TextView)sectionTitle.findViewById(R.id.title);
        tv.setText(title);
        ImageView icon = (ImageView)sectionTitle.findViewById(R.id.icon);
        icon.setImageResource(resId);
        parent.addView(sectionTitle);
    }
    private int addKeyAndValue(String key, String value){
        // Skips empty strings and the exact, case-sensitive text "NO", returning 0: "NO" gives no
        // row, while "Yes" or "no" gives a row and 1. A null value passes both checks and still
        // gets a row.
        if("".equals(value) || "NO".equals(value))
            return 0;
        View myLayout = getLayoutInflater().inflate(R.layout.key_value, null);
        TextView tv = (TextView)myLayout.findViewById(R.id.key);
        tv.setText(key);
        tv = (TextView)myLayout.findViewById(R.id.value);
        tv.setText(value);
        parent.addView(myLayout);
        return 1;
    }

    /**
     * Set in onCreate from the package-named file, opened in private mode.
     */
    SharedPreferences sharedPreferences;
    /**
     * Preference key holding the serialized primary profile that onCreate parses for broadcast
     * launches.
     */
    private final String PRIMARY_PROFILE = "primary_profile";

    @Override
    public void onClick(View v) {
        // Only edit, share and profileSOS register this listener, so the final else branch handles
        // the SOS button.
        if(v.getId() == R.id.edit){
            String p = getPackageName();
            // This local variable hides the field but opens the same package-named private file.
            SharedPreferences sharedPreferences = getSharedPreferences(p, MODE_PRIVATE);
            // Falls back to an empty string when no "user_id" has been stored, and that value is
            // still passed to ProfileActivity.
            String userId = sharedPreferences.getString("user_id", "");

            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("user_id", userId);
            // Passes the NFC launch state on, so the edit screen sees the same "nfc" flag this
            // screen received.
            if(nfcTag)
                intent.putExtra("nfc", true);
            startActivity(intent);
            // Finishing removes this viewer from the back stack, so leaving the editor does not
            // return to a stale view of the profile.
            finish();
        } else if(v.getId() == R.id.share) {
            shareProfile(profile);
        } else {
            // Asks for confirmation first; only the positive button sends the SOS messages, and
            // both buttons dismiss the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.send_sos_message))
                    .setMessage(getString(R.string.are_you_want_to_send_sos_message))
                    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Messages are tied to this profile's id; the outer class reference
                            // provides the context because this is an anonymous listener.
                            Model.sendMutltipleSms(ProfileViewerActivity.this, profile.getProfileId(), true);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    private void shareProfile(Profile profile){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is a viewer URL with the profile id appended as the p_id query
        // parameter.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://profiles.example/viewprofile.php?p_id="+profile.getProfileId());
        sendIntent.setType("text/plain");
        // Starts ACTION_SEND as plain text without an explicit chooser, so the system decides
        // which app handles it.
        startActivity(sendIntent);
    }

    @Override
    public void onBackPressed() {
        // When nfcTag is true the extras are known to be non-null, since onCreate only sets it
        // from them, so reading "user_id" here cannot fail on missing extras; the value may still
        // be null if that key is absent.
        if(nfcTag && isLoggedIn()){
            Intent intent = new Intent(this, ProfilesListActivity.class);
            intent.putExtra("user_id", getIntent().getExtras().getString("user_id"));
            startActivity(intent);
        }
        // Runs in both cases, so this activity still closes after the profiles list has been
        // started.
        super.onBackPressed();

    }
}
