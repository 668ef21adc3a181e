/*
 * Keeps the device's latest position in the package-named shared preferences as longitude and
 * latitude strings under "long" and "lat". The constructor seeds them from the newer of the GPS
 * and network last known fixes. It then registers this object for GPS updates, and each
 * onLocationChanged overwrites the same two keys through saveLocation.
 */
package com.zalteria.apps.NFCMedic2.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the latest known location saved in the shared preferences 
 * 
 */
public class MyLocationListener implements LocationListener {
	
	private Context context;

	public MyLocationListener(Context context){
		
		this.context = context;
	      LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	      Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	      Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

	      long GPSLocationTime = 0;
	      if (null != locationGPS) { GPSLocationTime = locationGPS.getTime(); }

	      long NetLocationTime = 0;
	      if (null != locationNet) { NetLocationTime = locationNet.getTime(); }

	      Location location;
	      // A missing fix counts as time 0. On a tie, including when both fixes are missing, the
	      // network fix is chosen, and it may be null.
	      if ( 0 < GPSLocationTime - NetLocationTime ) {
	        location = locationGPS;
	      }
	      else {
	        location = locationNet;
	      }
	      
	      saveLocation(location);
	      
	      // Updates come at most every 5000 ms and only after 10 metres of movement.
	      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10.0f, this);
		
	}
	
	private void saveLocation(Location loc) {
	      // A null fix writes nothing, so earlier values stay in place.
	      if(loc != null) {
	        String lngStr =  loc.getLongitude() + "";
	        String latStr =  loc.getLatitude() + "";
	        String pkg = context.getPackageName();
	        SharedPreferences settings = context.getSharedPreferences(pkg, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString("long",lngStr);
	        editor.putString("lat",latStr);
	        editor.commit();
	      }
	}

	@Override
	public void onLocationChanged(Location loc) {
		saveLocation(loc);
	}
	@Override
	public void onProviderDisabled(String provider) { }
	@Override
	public void onProviderEnabled(String provider) { }
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }
}
