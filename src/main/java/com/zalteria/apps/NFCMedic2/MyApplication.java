package com.zalteria.apps.NFCMedic2;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalteria.apps.NFCMedic2.brodcastreceivers.AlarmBroadcastReceiver;
import com.zalteria.apps.NFCMedic2.entity.MyLocationListener;
import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.MyService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds what the screens hand to each other (the profile being shown or edited, the open list)
 * and starts what runs in the background: the location listener, the power-key service and the
 * alarm that keeps the screen SOS receiver registered.
 */
public class MyApplication extends Application {

	public static Context baseContext;
	public static Profile profile;
	public ProfilesListActivity activity;

	private static final long ALARM_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	@Override
	public void onCreate() {
		super.onCreate();
		baseContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new MyLocationListener(this);
		startService(new Intent(this, MyService.class));
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(this, AlarmBroadcastReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				ALARM_INTERVAL, alarmIntent);
	}
}
