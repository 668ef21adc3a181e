/*
 * Settings screen backed by the application's shared preferences. It lets the user keep a list of
 * SOS phone numbers, stored as one comma-joined string, and choose screen orientation, UI
 * language, whether an ongoing notification icon is shown and whether SOS goes to the police.
 * onCreate first loads saved values into the widgets and only then attaches listeners. The
 * listeners save each choice and apply it at once; spinner changes also set the static isChanged
 * flag. onBackPressed turns that flag into a RESULT_OK result carrying a "changed" extra for the
 * calling activity.
 */
package com.zalteria.apps.NFCMedic2;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.adapters.OptionsListAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class OptionsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Preference key for the SOS numbers, saved as a single comma-separated string such as
     * "112,999".
     */
    public static final String SOS_LIST  = "sos_list";
    private ArrayList<String> items;
    private ListView sosNumberListView;
    private SharedPreferences sharedPreferences;
    private OptionsListAdapter optionsListAdapter;
    private Button addSosNumberButton;
    private Spinner orientationSpinner, languageSpinner;
    private int selectedLanguagePosition, selectedOrientationPosition;
    /**
     * Static, so it is shared across instances and outlives this activity; it is cleared only in
     * onBackPressed, and only when it was true.
     */
    public static boolean isChanged = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedPreferences = getApplicationSharedPreferences();
        setContentView(R.layout.activity_options);
        // The adapter is given this same list, so adding to items and then calling
        // notifyDataSetChanged refreshes the on-screen list without rebuilding the adapter.
        items = getSOSNumbers();
        optionsListAdapter = new OptionsListAdapter(this,items);
        sosNumberListView = (ListView)findViewById(R.id.sosNumberListView);
        sosNumberListView.setClickable(false);
        sosNumberListView.setAdapter(optionsListAdapter);
        orientationSpinner = (Spinner) findViewById(R.id.orientationSpinner);
        // The saved selection is restored before any listener is attached; the count guards in the
        // listeners below deal with the callback the spinner still delivers for this restored
        // item.
        setOrientationValue(orientationSpinner);
        languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        setLanguageValue(languageSpinner);
        CheckBox showFlashingIcon = (CheckBox) findViewById(R.id.showFlashingIcon);
        // Defaults are used when the key was never written: the icon is shown and SOS to police is
        // off.
        showFlashingIcon.setChecked(sharedPreferences.getBoolean("showFlashingIcon", true));
        // The listener is attached after setChecked, so restoring the saved state does not run
        // onCheckedChanged and does not repost or cancel the notification.
        showFlashingIcon.setOnCheckedChangeListener(this);
        CheckBox sendSOSToPolice = (CheckBox) findViewById(R.id.sendSOSToPolice);
        sendSOSToPolice.setChecked(sharedPreferences.getBoolean("sendSOSToPolice",false));
        sendSOSToPolice.setOnCheckedChangeListener(this);
        addSosNumberButton = (Button)findViewById(R.id.addSosNumberButton);
        addSosNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(OptionsActivity.this);

                alert.setTitle(getString(R.string.add_sos_number));
                alert.setMessage(getString(R.string.insert_sos_here));

                final EditText input = new EditText(OptionsActivity.this);
                // A number input type gives a numeric keypad, so typed numbers do not normally
                // contain the comma used as the stored separator.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setView(input);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String sosNumberString = input.getText().toString().trim();
                        // Input that is blank after trimming is ignored and nothing is saved.
                        if(!sosNumberString.equals("")) {
                            // The duplicate check is an exact string match against the in-memory
                            // list, so "0123" and "123" count as different numbers.
                            if (items.contains(sosNumberString)) {
                                Toast.makeText(OptionsActivity.this, sosNumberString + getString(R.string.is_exist), Toast.LENGTH_LONG).show();
                            } else {
                                // The new number is appended to the stored string rather than
                                // rebuilt from items. For example, stored "112" plus new "999"
                                // gives "112,999", and with nothing stored the result is just
                                // "999".
                                String sos_list = sharedPreferences.getString(SOS_LIST, null);
                                if (sos_list != null) {
                                    StringBuilder newSosList = new StringBuilder(sos_list);
                                    newSosList.append("," + sosNumberString);
                                    sos_list = newSosList.toString();
                                } else sos_list = sosNumberString;
                                // commit writes synchronously, so the preference is saved before
                                // the list and adapter show the new entry.
                                sharedPreferences.edit().putString(SOS_LIST, sos_list).commit();
                                items.add(sosNumberString);
                                optionsListAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        });
        // Records the restored position so the listener can tell the spinner's first automatic
        // callback from a real user choice.
        selectedOrientationPosition = orientationSpinner.getSelectedItemPosition();
        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int count = 0;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Acts only when this is not the first callback or the position differs from the
                // restored one. For example, with restored position 2, a first callback at 2 is
                // skipped and count becomes 1, so opening the screen does not mark anything as
                // changed.
                if(count>=1 || position!=selectedOrientationPosition){
                    // Positions 0 to 2 must stay in the same order as in setOrientationValue and
                    // the spinner's entries. Any other position writes nothing but still sets
                    // isChanged and reapplies the stored orientation.
                    if(position==0){
                        sharedPreferences.edit().putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).commit();
                    }else if(position == 1){
                        sharedPreferences.edit().putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).commit();
                    }else if(position == 2){
                        sharedPreferences.edit().putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR).commit();
                    }
                    selectedOrientationPosition = position;
                    isChanged = true;
                    // Reads the saved value back so the new orientation takes effect on this
                    // screen at once.
                    setRequestedOrientation(sharedPreferences.getInt("orientation",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                }
                count++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectedLanguagePosition = languageSpinner.getSelectedItemPosition();
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int count = 0;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same first-callback guard as the orientation spinner.
                if(count>=1 || position!=selectedLanguagePosition){
                    // Positions 0 to 10 map to language codes in the same order that
                    // setLanguageValue uses, and both must match the order of the spinner's
                    // entries.
                    if(position==0){
                        sharedPreferences.edit().putString("language", "ar").commit();
                        // Changes the locale used for resources loaded from now on; text already
                        // shown on this screen keeps its current language.
                        changeLocaleTo("ar");
                    }else if(position == 1){
                        sharedPreferences.edit().putString("language", "en").commit();
                        changeLocaleTo("en");
                    }else if(position == 2){
                        sharedPreferences.edit().putString("language", "tl").commit();
                        changeLocaleTo("tl");
                    }else if(position==3){
                        sharedPreferences.edit().putString("language", "zh").commit();
                        changeLocaleTo("zh");
                    }else if(position==4){
                        sharedPreferences.edit().putString("language", "pt").commit();
                        changeLocaleTo("pt");
                    }else if(position==5){
                        sharedPreferences.edit().putString("language", "es").commit();
                        changeLocaleTo("es");
                    }else if(position==6){
                        sharedPreferences.edit().putString("language", "ru").commit();
                        changeLocaleTo("ru");
                    }else if(position==7){
                        sharedPreferences.edit().putString("language", "fr").commit();
                        changeLocaleTo("fr");
                    }else if(position==8){
                        sharedPreferences.edit().putString("language", "ur").commit();
                        changeLocaleTo("ur");
                    }else if(position==9){
                        sharedPreferences.edit().putString("language", "fa").commit();
                        changeLocaleTo("fa");
                    }else if(position==10){
                        sharedPreferences.edit().putString("language", "hi").commit();
                        changeLocaleTo("hi");
                    }
                    selectedLanguagePosition = position;
                    // The language change is reported to the caller only through isChanged and the
                    // result set in onBackPressed.
                    isChanged = true;
                }
                count++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



    }

    /**
     * Maps the stored orientation constant back to a spinner index. An unknown value only calls
     * setSelected(false), which changes the view's selected state and leaves the spinner on its
     * current item.
     */
    private void setOrientationValue(Spinner spinner) {
        int value = sharedPreferences.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(value == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            spinner.setSelection(0);
        else if(value == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            spinner.setSelection(1);
        else if(value == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            spinner.setSelection(2);
        else
            spinner.setSelected(false);
    }

    private void setLanguageValue(Spinner spinner) {
        // With no saved language the value is "en", which selects index 1.
        String value = sharedPreferences.getString("language", "en");
        if(value.equals("ar"))
            spinner.setSelection(0);
        else if(value.equals("en"))
            spinner.setSelection(1);
        else if(value.equals("tl"))
            spinner.setSelection(2);
        else if(value.equals("zh"))
            spinner.setSelection(3);
        else if(value.equals("pt"))
            spinner.setSelection(4);
        else if(value.equals("es"))
            spinner.setSelection(5);
        else if(value.equals("ru"))
            spinner.setSelection(6);
        else if(value.equals("fr"))
            spinner.setSelection(7);
        else if(value.equals("ur"))
            spinner.setSelection(8);
        else if(value.equals("fa"))
            spinner.setSelection(9);
        else if(value.equals("hi"))
            spinner.setSelection(10);
        else
            spinner.setSelected(false);
    }

    private ArrayList<String> getSOSNumbers() {
         String sos_list = sharedPreferences.getString(SOS_LIST, null);
        // A missing key gives null, which becomes an empty list.
        return convertStringArrayToArrayList(sos_list);
    }

    private ArrayList<String> convertStringArrayToArrayList(String sos_list) {
        ArrayList<String> numbersList = new ArrayList<String>();
        if (sos_list != null) {
            // Splits the stored string on commas; for example, "112,999" gives the two entries
            // "112" and "999".
            String[] listArray = sos_list.split(",");
            for (String element : listArray) {
                numbersList.add(element);
            }
        }
        return numbersList;
    }

    @Override
    public void onBackPressed() {
        // The flag is reset before the activity finishes, because its static value would otherwise
        // carry over to the next time this screen opens.
        if(isChanged){
            isChanged = false;
            Intent intent = new Intent();
            intent.putExtra("changed", true);
            // The caller receives RESULT_OK with "changed" set to true. Without changes, the
            // default back handling returns with no result set, which an Android caller sees as
            // RESULT_CANCELED.
            setResult(RESULT_OK, intent);
            finish();
        }else
            super.onBackPressed();
    }

    private void changeLocaleTo(String language){
        // The Locale is built from a bare language code, and setDefault changes the default locale
        // for the whole process, not only for this screen.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updates the base context's resources so later string lookups use the new locale.
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One editor is used per callback and saved once at the end with apply, which writes
        // asynchronously, unlike the commit calls used elsewhere. A view id not listed in the
        // switch writes nothing.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (buttonView.getId()){
            case R.id.showFlashingIcon:
                editor.putBoolean("showFlashingIcon", isChecked) ;
                if(!isChecked){
                    NotificationManager nm = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification id 1 is the same id used by notify below, so this removes the
                    // icon that branch posts.
                    nm.cancel(1);
                }else{
                    // An ongoing notification that does not auto-cancel stays in the notification
                    // area until it is cancelled with id 1.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(false)
                            .setOngoing(true)
                            .setContentTitle(getString(R.string.notification_title));
                    NotificationManager nm = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    // getNotification is the older NotificationCompat method that builds the
                    // Notification object.
                    Notification notif = builder.getNotification();
                    nm.notify(1, notif);
                }
                break;
            case R.id.sendSOSToPolice:
                // Only the preference is saved here; no other action is taken when this box
                // changes.
                editor.putBoolean("sendSOSToPolice", isChecked);
                break;
        }
        editor.apply();
    }
}
