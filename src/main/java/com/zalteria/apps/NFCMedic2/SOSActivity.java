package com.zalteria.apps.NFCMedic2;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * Flashes the screen, and the torch when the device has one, following the 1s and 0s in
 * pattern. Each character takes three steps: gap, on, off.
 */
public class SOSActivity extends BaseActivity {
	SurfaceTexture mPreviewTexture;
	Camera camera;
	Camera.Parameters cameraParameters;
	private Handler mHandler;
	
	int indexStep=0;
	RelativeLayout backgroundLayout;
	String pattern = "111000111";
	int stringIndex=0;
	Boolean hasFlash;
			
	/**
	 * Timing example for "111000111": a '1' stays lit for 50 ms, with 100 ms between '1's, and a
	 * '0' stays lit for 300 ms, with 400 ms before it. The first character of each loop waits 400
	 * ms, so with the 1000 ms end pause, 1400 ms pass between loops.
	 */
	Runnable flashTask = new Runnable() {
		@Override
		public void run() {			
			int delay=0;
		
				switch(indexStep){
				case 0:{
					indexStep++;
					
					// The index-0 test also keeps the lookback below from reading position -1.
					if(pattern.charAt(stringIndex)!='1' || stringIndex==0){
						delay += 400;										
					}
					else{
						delay += 100;
						// write space between dots when we change from 0 to 1
						if(pattern.charAt(stringIndex-1)=='0')delay += 300;
					}
			
					mHandler.postDelayed(flashTask,delay);
				}break;
					
				case 1:{
					indexStep++;
					 if(hasFlash){
						cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(cameraParameters);
						camera.startPreview();
					 }
					
					backgroundLayout.setBackgroundColor(Color.WHITE);
					
					if(pattern.charAt(stringIndex)=='1'){
						delay += 50; // 1 dot				
					}
					else{
						delay += 300; // 3 dots
					}
					mHandler.postDelayed(flashTask,delay);
				}break;
				
				case 2:{
					indexStep++;
					 if(hasFlash){
						cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(cameraParameters);
					 }
					backgroundLayout.setBackgroundColor(Color.BLACK);

					indexStep=0;
					
					if(stringIndex == pattern.length()-1){
						stringIndex=0;
						// Write space at the end of the word
						mHandler.postDelayed(flashTask,1000);
					}
					else{
						stringIndex++;
						mHandler.post(flashTask);
					}
				}break;					
			}
		}
		
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Every camera call is guarded by this flag, so devices without a flash only flash the
		// screen.
		hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		backgroundLayout = (RelativeLayout)findViewById(R.id.sos_background);
		if(hasFlash){ 
			// The preview needs a target to start, and this texture gives it one without a visible
			// view.
			mPreviewTexture = new SurfaceTexture(0);
		}
		mHandler = new Handler();
}
	
	@Override
	protected void onPause() {
		// Stops the loop before the camera is released, so no queued step touches a released
		// camera. onResume opens the camera again and restarts the loop.
		mHandler.removeCallbacks(flashTask);
		if(hasFlash){
			camera.stopPreview();
			camera.release();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is held and the loop runs only while the screen is shown.
		if(hasFlash){
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			cameraParameters = camera.getParameters(); 
			try {
				camera.setPreviewTexture(mPreviewTexture);
			} 
			catch (IOException e) { }
		}
		mHandler.postDelayed(flashTask, 100);
	}
	
}
