/*
 * Android service that runs when started, allows no binding and counts power-key presses made
 * outside a phone or VoIP call. onKey formats each press time to the second and keeps it, with a
 * running count, in the SharedPreferences named after the package. printDifference compares each
 * new time with the stored one. After enough quick presses it plays an asset sound when an SOS
 * number is stored, or shows a toast otherwise. onKey uses the context and date format set in
 * onCreate, so onCreate must run first.
 */
package com.zalteria.apps.NFCMedic2.model;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.brodcastreceivers.SOSBroadcastReceiver;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyService extends Service implements View.OnKeyListener
{
	private final String LAST_HOMEPRESS_DATE = "lastHomePressDate";
	private final String NUMBER_OF_PRESSING = "numberOfPressing";
	
	private Context context;
	
	private SharedPreferences sharedPreferences;
	
	private SOSBroadcastReceiver sosBroadCastReceiver;
	
	private SimpleDateFormat simpleDateFormat;
	
	@Override
	public void onCreate() 
	{
		Log.e("Service", "is Created");
		context = getApplicationContext();
		// Locale.ENGLISH keeps the digits ASCII whatever the device locale, so strings written by
		// format parse back with the same formatter.
		simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd-M-yyyy", Locale.ENGLISH);
	}
	@Override
	public IBinder onBind(Intent intent) 
	{
		Log.e("Service", "is Called");
		
		// Returning null means no client can bind; the service runs only by being started.
		return null;
	}
	@Override
	public void onDestroy() {
		
		// Unregisters only when a receiver is held, since unregistering one that was never
		// registered throws IllegalArgumentException.
		if(sosBroadCastReceiver != null)
			unregisterReceiver(sosBroadCastReceiver);
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.e("Service", "is started");
		// START_STICKY asks the system to recreate the service after killing it, calling
		// onStartCommand again with a null intent.
		return START_STICKY;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean isHandled = false;
		// power key presses outside of a call are counted
		if(keyCode == KeyEvent.KEYCODE_POWER && !isCallActive(this))
		{
			Date currentDate = new Date();
			String stringCurrentDate = simpleDateFormat.format(currentDate);
			// printDifference reads this field, and it is only called below, after this
			// assignment.
			sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			
			// Null on the very first counted press, which starts the count at 1 with no
			// comparison.
			String lastPressdTime = sharedPreferences.getString(LAST_HOMEPRESS_DATE, null);
			if(lastPressdTime != null)
			{
				printDifference(lastPressdTime, stringCurrentDate);
			}
			else
			{
				sharedPreferences.edit().putInt(NUMBER_OF_PRESSING, 1).commit();
				sharedPreferences.edit().putString(LAST_HOMEPRESS_DATE, stringCurrentDate).commit();
			}
			
			// Only power-key presses are consumed; other keys return false so they pass on.
			isHandled = true;
		}
		return isHandled;
	}
	
	public boolean isCallActive(Context context)
	{
	    AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    // MODE_IN_COMMUNICATION covers VoIP and other audio calls, which MODE_IN_CALL alone
	    // misses.
	    return manager.getMode() == AudioManager.MODE_IN_CALL || manager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
	}
	
	// log the difference in dates (time) and count quick successive presses
	private void printDifference(String dateOne, String dateTwo)
	{
		long different = 0;
		try 
		{
			Date dateObjectOne = simpleDateFormat.parse(dateOne);
			Date dateObjectTwo = simpleDateFormat.parse(dateTwo);
			different = dateObjectTwo.getTime() - dateObjectOne.getTime();
			Log.e("Difference", String.valueOf(different));
			// With second-precision strings, only presses within the same formatted second pass
			// (difference 0); a one-second gap gives 1000. A slower press starts the count again.
			if(different < 500)
			{
				int numberOfPressing = sharedPreferences.getInt(NUMBER_OF_PRESSING, 0);
				// Trace: the first press stores count 1; a second in the same second raises it to
				// 2; a third sees 2 > 1 and fires, so three presses within one formatted second
				// trigger the alert.
				if(numberOfPressing > 1)
				{
					// The count goes back to 0 before playback, and the stored time is left
					// unchanged.
					sharedPreferences.edit().putInt(NUMBER_OF_PRESSING, 0).commit();
					// The key is the text of a string resource, and the number must already be
					// stored under it.
					String contactNumber = sharedPreferences.getString(context.getString(R.string.sos_0), null);
					if(contactNumber != null)
					{
						MediaPlayer player= new MediaPlayer();
						AssetFileDescriptor afd;
						try 
						{
							afd = context.getAssets().openFd("pinguin.mp3");
							
							player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							afd.close();
							// The player is local, so releasing it once playback ends frees its
							// resources.
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
							player.prepare();
							player.start();
						}
						catch (IllegalArgumentException e1) 
						{
							e1.printStackTrace();
						}
						catch (IllegalStateException e1) 
						{
							e1.printStackTrace();
						} 
						catch (IOException e1) 
						{
							e1.printStackTrace();
						}
					}
					else
					{
						Toast.makeText(context, getString(R.string.there_is_no_number), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					sharedPreferences.edit().putInt(NUMBER_OF_PRESSING, ++numberOfPressing).commit();
					// Stores this press's time, so the next press is measured from it.
					sharedPreferences.edit().putString(LAST_HOMEPRESS_DATE, dateTwo).commit();
				}
			}
			else
			{
				// Start counting again from 1 at this press's time.
				sharedPreferences.edit().putInt(NUMBER_OF_PRESSING, 1).commit();
				sharedPreferences.edit().putString(LAST_HOMEPRESS_DATE, dateTwo).commit();
			}
		} 
		catch (ParseException e) {
			// On a parse failure both the count and the stored time stay as they were.
			e.printStackTrace();
		}
	}
}
