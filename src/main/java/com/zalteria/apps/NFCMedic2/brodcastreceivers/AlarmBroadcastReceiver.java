/*
 * Re-arms screen on/off listening each time a broadcast arrives: any SOSBroadcastReceiver
 * registered on an earlier call is unregistered, and a new one is registered on the application
 * context for ACTION_SCREEN_ON and ACTION_SCREEN_OFF. The static field keeps that instance for the
 * next call. It then posts an ongoing notification unless the stored preference turns it off.
 */
package com.zalteria.apps.NFCMedic2.brodcastreceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalteria.apps.NFCMedic2.R;

/**
 * Sets the screen OFF/ON Receiver 
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Static so that a later onReceive can unregister the exact instance an earlier call
	 * registered.
	 */
	public static SOSBroadcastReceiver sosBroadcastReceiver;
	public static NFCBroadcastReceiver nfcBroadcastReceiver;

	@Override
    public void onReceive(Context context, Intent intent) {
		
		Log.d("AlarmBroadcast", "Called");

		// Without this step each call would add another listener, and every screen change would be
		// counted once per registered copy.
		if(sosBroadcastReceiver != null){
			
			context.getApplicationContext().unregisterReceiver(sosBroadcastReceiver);
			
		}
		
		sosBroadcastReceiver = new SOSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		context.getApplicationContext().registerReceiver(sosBroadcastReceiver, intentFilter);
		 
		
	    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	    // Defaults to true, so the notification shows unless the flag was stored as false.
	    boolean showIcon = sharedPreferences.getBoolean("showFlashingIcon", true);
	    if(showIcon){
	      NotificationCompat.Builder builder =  new NotificationCompat.Builder(context)
	                .setSmallIcon(R.drawable.notification)
	                .setWhen(System.currentTimeMillis())
	                .setAutoCancel(false)
	                .setOngoing(true) //Non Removeable
	                .setContentTitle(context.getString(R.string.notification_title));

	        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification notif = builder.getNotification();
	        
	        // The fixed id 1 means repeated calls replace one notification instead of adding more.
	        nm.notify(1, notif);
	    }
		
    }
}
