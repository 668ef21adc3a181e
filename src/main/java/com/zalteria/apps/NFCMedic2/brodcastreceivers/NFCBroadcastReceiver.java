/*
 * Opens NFCTAGReaderActivity for every broadcast it receives, whatever the action or extras.
 */
package com.zalteria.apps.NFCMedic2.brodcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalteria.apps.NFCMedic2.NFCTAGReaderActivity;

public class NFCBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NFCBroadcastReceiver", "onReceive");
		Intent i = new Intent(context, NFCTAGReaderActivity.class);
		// Needed because the receiver's context is not an activity, and starting an activity from
		// such a context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}
