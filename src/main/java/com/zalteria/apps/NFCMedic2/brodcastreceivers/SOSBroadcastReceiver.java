/*
 * Watches screen on/off broadcasts and opens the stored primary profile in ProfileViewerActivity
 * when three arrive within a short window. onReceive ignores events during a call and stamps each
 * event with a time at seconds resolution. It then either seeds the counter or passes the stamp to
 * printDifference, which compares it with the saved start of the series. The count and that start
 * time live in the package-named shared preferences, so they survive between receiver instances.
 * onReceive sets the context, date format and preferences fields that printDifference reads, so
 * printDifference only works after onReceive.
 */
package com.zalteria.apps.NFCMedic2.brodcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.MyApplication;
import com.zalteria.apps.NFCMedic2.ProfileViewerActivity;
import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.model.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * Called when the screen is ON/OFF to open the SOS profile 
 * 
 */
public class SOSBroadcastReceiver extends BroadcastReceiver {
	
	private final String PRIMARY_PROFILE = "primary_profile"; 
	private final String PRIMARY_PROFILE_ID = "primary_profile_id"; 
	/**
	 * Holds the start time of the current series rather than the latest event; it is rewritten
	 * only when a series is seeded or restarted.
	 */
	private final String LAST_PRESS_DATE = "lastHomePressDate"; 
	private final String NUMBER_OF_PRESSING = "numberOfPressing"; 
	private Context context;
	private SimpleDateFormat simpleDateFormat;
	private SharedPreferences sharedPreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	
		this.context = context;
		Log.d("SOSBroadcastReceiver", "onReceive");
		Log.d("SOSBroadcastReceiver", "Call is "+isCallActive(context));
		
		String action = intent.getAction();
	    //Gets the last time the screen was turned on or off
	    //Saves it in the sharedpreference with the name lastHomePressDate
	    //Only done when screen on or off was called        
	    if(Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
	    	// Screen changes during a phone or VoIP call are not counted.
	    	if(!isCallActive(context))
	    	{
	    		Log.d("SOSBroadcastReceiver", "SCREEN is On Or OF");
		        Date date = new Date();
		        // Formatting drops milliseconds, so later differences are whole seconds: an event
		        // 2.75 s after the start gives 2000, not 2750.
		        simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd-M-yyyy", Locale.ENGLISH);
		        String currentDate = simpleDateFormat.format(date);
		        Log.e("SOS Receiver", "Receiver is called");
		
		        String pkg = context.getPackageName();
		        sharedPreferences = context.getSharedPreferences(pkg, Context.MODE_PRIVATE);
		        String lastDate = sharedPreferences.getString(LAST_PRESS_DATE, null);
		        
		        // On the very first event there is no stored time, so the series starts with a
		        // count of 1 at this moment.
		        if (lastDate != null){
		            printDifference(lastDate,currentDate);
		        }else{
		            SharedPreferences.Editor sharedPreferenceseditor = sharedPreferences.edit();
		            sharedPreferenceseditor.putInt(NUMBER_OF_PRESSING, 1);
		            sharedPreferenceseditor.putString(LAST_PRESS_DATE, currentDate);
		            sharedPreferenceseditor.commit();
		        }
	    	}
	    	
	    }
	    
	    
    }
    
    //Calculates the difference between past and present for pressing
    private void printDifference(String lastDate, String currentDate) {
        Date past;
        Date current;
        try {
            past = simpleDateFormat.parse(lastDate);
            current = simpleDateFormat.parse(currentDate);
            long difference = current.getTime() - past.getTime();
            Log.e("Difference", String.valueOf(difference));
            int numberOfPressing = sharedPreferences.getInt(NUMBER_OF_PRESSING, 0);
            Log.d("numberOfPressing", numberOfPressing + "");
            
            SharedPreferences.Editor sharedPreferenceseditor = sharedPreferences.edit();
            


            // This accepts 0 to 2999 ms, which at second resolution means 0, 1000 or 2000. A
            // negative value, for example after the clock was set back, falls to the restart
            // branch.
            if(difference < 3000 && difference > -1){

                    //if the button has been pressed 3 times and the difference between them is smaller 3s open the sos profile
                    if (numberOfPressing>1) {
                    	
                    	// The count drops to 0 and is committed before the launch. LAST_PRESS_DATE
                    	// stays unchanged, so more events inside the same window start counting up
                    	// again from 0.
                    	sharedPreferenceseditor.putInt(NUMBER_OF_PRESSING, 0);
                        sharedPreferenceseditor.commit();
                    	String profile = sharedPreferences.getString(PRIMARY_PROFILE, null);
        	    		// With no primary profile saved, the user gets a toast through
        	    		// MyApplication.baseContext instead of the viewer.
        	    		if(profile != null){
            				Model.parseProfile(profile);
        					String userId = sharedPreferences.getString("user_id", "");
        	    	        Intent i = new Intent(context, ProfileViewerActivity.class);
        	    	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	    	        i.putExtra("user_id", userId);
        	    	        i.putExtra("broadcast", true);
        					context.startActivity(i);
        	        		
        				      Log.d("SOS Status", "SOS Profile is Called");
        	        	} else {
        	        		Toast.makeText(MyApplication.baseContext, context.getString(R.string.no_profile_selected), Toast.LENGTH_LONG).show();
        			        Log.d("SOS Status", "No Profile is selected");
        	        	}
                    
                }else{
                    //increment if presstime is smaller 3 sek
                    numberOfPressing++;
                    sharedPreferenceseditor.putInt(NUMBER_OF_PRESSING, numberOfPressing);
                    sharedPreferenceseditor.commit();
                }

            }else{
                //start counting from beginning
                sharedPreferenceseditor.putInt(NUMBER_OF_PRESSING, 1);
                sharedPreferenceseditor.putString(LAST_PRESS_DATE,currentDate);
                sharedPreferenceseditor.commit();
            }
        } catch (ParseException e) {
            // A stored time that fails to parse only logs the error; the count and start time stay
            // as they were.
            e.printStackTrace();
        }
    }
    
    /*
     * Checks if a call is active
     */
    public boolean isCallActive(Context context){
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // True for both the telephony call mode and the communication mode used by voice or video
        // apps; every other mode returns false.
        if(manager.getMode()==AudioManager.MODE_IN_CALL || manager.getMode()==AudioManager.MODE_IN_COMMUNICATION){
            return true;
        }
        return false;
    }
}
