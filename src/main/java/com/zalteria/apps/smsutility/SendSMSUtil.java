/*
 * Sends text messages in one of two ways: directly through SmsManager, with broadcast receivers
 * reporting sent and delivered status, or by handing the number and text to a messaging app
 * through a view intent. A single shared instance comes from getInstance, which overwrites the
 * activity, context and sound asset name on every call, so these must be set before any send. For
 * several numbers through SmsManager, the comma-separated list is split and sent one number at a
 * time. The sent receiver counts the parts reported OK and moves on to the next number once every
 * part of the current one is confirmed. After the last number, or on any send error, the receivers
 * are unregistered and the activity is finished; success also plays a sound from assets.
 */
package com.zalteria.apps.smsutility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

public class SendSMSUtil {

	/**
	 * Action names used both for the pending intents and for the intent filters, so a receiver
	 * only hears broadcasts fired with the matching action.
	 */
	private static String SENT = "sent";
	private static String DELIVERED = "delivered";

	/**
	 * Shared instance handed out by getInstance; it holds all per-batch state below.
	 */
	private static SendSMSUtil sendSMSUtilObject = null;

	private String notificationSoundNameInAssets;
	private BroadcastReceiver sendBroadcastReceiver;
	private BroadcastReceiver deliveryBroadcastReceiver;
	private MediaPlayer mp;

	/**
	 * Index into numbers of the recipient currently being sent to, which is also the count of
	 * recipients already finished.
	 */
	private int mNumbersCountThatMessageSentTo;
	/**
	 * Message text kept so that sendNextMessage can resend the same text to each following number.
	 */
	private static String messageContent;
	private String[] numbers;
	/**
	 * Number of parts divideMessage produced for the current recipient; the sent receiver compares
	 * mMessageSentParts against it.
	 */
	private int mMessageSentTotalParts;
	private int mMessageSentParts;

	private Activity activity;
	private Context baseContext;

	/**
	 * Double-checked locking creates the instance once. The three fields are reassigned even when
	 * the instance already exists, so receivers and toasts use the latest caller's activity and
	 * context.
	 */
	public static SendSMSUtil getInstance(Activity activityObj,
			Context baseContextObj, String notificationSoundNameInAssetsObj) {
		if (sendSMSUtilObject == null) {
			synchronized (SendSMSUtil.class) {
				if (sendSMSUtilObject == null)
					sendSMSUtilObject = new SendSMSUtil();
			}
		}
		sendSMSUtilObject.activity = activityObj;
		sendSMSUtilObject.baseContext = baseContextObj;
		sendSMSUtilObject.notificationSoundNameInAssets = notificationSoundNameInAssetsObj;
		return sendSMSUtilObject;
	}

	private boolean mpIsPrepared = false;

	private void prepaareMediaPlayer() {
		mp = new MediaPlayer();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mpIsPrepared = true;
				playNotificationSound();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		try {
			AssetFileDescriptor fd = activity.getAssets().openFd(
					notificationSoundNameInAssets);
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
					fd.getLength());
			fd.close();
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendSmsUsingSmsManager(String numberToSendTo, String messageToSend) {
		try {
			// Single-recipient path: every call builds its own pending intents and registers two
			// fresh receivers.
			Intent sentIntent = new Intent(SENT);
			/*
			 * Create a PendingIntent object using getBroadcast(Context, int,
			 * Intent, int)
			 */
			PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0,
					sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Request code 0 with FLAG_UPDATE_CURRENT means a pending intent with the same action
			// is reused and its extras are replaced, not duplicated.
			Intent deliveryIntent = new Intent(DELIVERED);

			PendingIntent deliverPI = PendingIntent.getBroadcast(activity, 0,
					deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// ---when the SMS has been sent---
			activity.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String mGenericMessage = "";
					// There is no default branch, so an unlisted result code is toasted and logged
					// as an empty string.
					switch (getResultCode()) {
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						mGenericMessage = "Transmission failed";
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						mGenericMessage = "Radio off";
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						mGenericMessage = "No PDU defined";
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						mGenericMessage = "No service";
						break;
					case Activity.RESULT_OK:
						mGenericMessage = "Transmission successful";
						;
						break;
					}
					Toast.makeText(baseContext, mGenericMessage,
							Toast.LENGTH_LONG).show();
					Log.d("Sending Status", mGenericMessage);
					// Each call registers its own receivers, so each one stops after its report.
					context.unregisterReceiver(this);
				}
			}, new IntentFilter(SENT));

			// ---when the SMS has been delivered---
			activity.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String mGenericMessage = "";
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						mGenericMessage = "Delivered successfully";
						break;
					default:
						mGenericMessage = "Failed to Deliver";
						break;
					}
					Toast.makeText(baseContext, mGenericMessage,
							Toast.LENGTH_LONG).show();
					Log.d("Delivering Status", mGenericMessage);
					context.unregisterReceiver(this);
				}
			}, new IntentFilter(DELIVERED));

			SmsManager smsManager = SmsManager.getDefault();
			// A null service-centre address makes SmsManager use the default one; sentPI fires
			// when the radio reports, deliverPI when the recipient's delivery report comes back.
			smsManager.sendTextMessage(numberToSendTo, null, messageToSend,
					sentPI, deliverPI);
		} catch (Exception e) {
			Toast.makeText(activity, "SMS faild, please try again.",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void sendSmsUsingBuiltInApps(String numberToSendTo,
			String messageToSend) {
		// The "address" and "sms_body" extras are the keys messaging apps read to prefill the
		// recipient and the text.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setData(Uri.parse("smsto:"));
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", numberToSendTo);
		smsIntent.putExtra("sms_body", messageToSend);

		try {
			// Window flags are set first so the composer can appear over the lock screen and wake
			// the display.
			unlockScreen();
			activity.startActivity(smsIntent);
			Log.i("Sending SMS", "Finished");
		} catch (ActivityNotFoundException ex) {
			Log.i("Sending SMS", "Failed");
		}
	}

	public void sendSmsUsingBuiltInAppsToMultipleNumbers(
			ArrayList<String> numbersArray, String messageToSend) {
		// Joins the list with commas, e.g. ["111", "222", "333"] becomes "111,222,333". The list
		// must not be empty, since get(0) is read unconditionally.
		int numbersCount = numbersArray.size();
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(numbersArray.get(0));
		for (int i = 1; i < numbersCount; i++) {
			String strTemp = numbersArray.get(i);
			strBuilder.append("," + strTemp);
		}
		sendSmsUsingBuiltInApps(strBuilder.toString(), messageToSend);
	}

	private void unlockScreen() {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/************************/
	/** Logic Of Sms Manager */
	/************************/

	public void sendSmsUsingSmsManagerToMultipleNumbers(
			String numbersCommaSeparated, String message) {
		Log.i("nfc_msg", message);
		Toast.makeText(baseContext, "message is being sent...",
				Toast.LENGTH_LONG).show();
		// Split without trimming, so "111, 222" yields "111" and " 222" with the space kept.
		numbers = numbersCommaSeparated.split(",");
		messageContent = message;
		// Receivers are registered before the first send so that the first part's sent report is
		// not missed.
		registerBroadcastReceivers();
		mNumbersCountThatMessageSentTo = 0;
		sendSMS(numbers[mNumbersCountThatMessageSentTo], message);
	}

	private void sendSMS(String phoneNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
		// if message length is too long messages are divided
		ArrayList<String> messages = sms.divideMessage(message);
		// divideMessage splits text longer than one SMS into several parts; a short text gives one
		// part, so one OK report finishes that recipient.
		mMessageSentTotalParts = messages.size();
		Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

		// One pending intent with flags 0 is shared by all parts, so the sent receiver gets one
		// broadcast per part and counts them.
		PendingIntent sentPI = PendingIntent.getBroadcast(baseContext, 0,
				new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(baseContext, 0,
				new Intent(DELIVERED), 0);

		for (int j = 0; j < mMessageSentTotalParts; j++) {
			sentIntents.add(sentPI);
			deliveryIntents.add(deliveredPI);
		}
		// Reset before each recipient so the part count starts again from zero.
		mMessageSentParts = 0;
		try {
			sms.sendMultipartTextMessage(phoneNumber, null, messages,
					sentIntents, deliveryIntents);
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(activity, "SMS faild, please try again.",
					Toast.LENGTH_LONG).show();
			// A thrown send stops the whole batch: the receivers are removed and the activity is
			// finished.
			unregisterBroadcastReceivers();
		}
	}

	/**
	 * Returns whether numbers remain. As a side effect, at the end it unregisters the receivers,
	 * which also finishes the activity.
	 */
	private boolean thereAreSmsToSend() {
		boolean toReturn = false;
		if (mNumbersCountThatMessageSentTo < numbers.length) {
			toReturn = true;
		} else {
			unregisterBroadcastReceivers();
			toReturn = false;
		}
		return toReturn;
	}

	/**
	 * Called from the sent receiver only after every part of the current recipient was reported
	 * OK.
	 */
	private void sendNextMessage() {
		if (thereAreSmsToSend()) {
			sendSMS(numbers[mNumbersCountThatMessageSentTo], messageContent);
		} else {
			Toast.makeText(baseContext, "All SMS have been sent",
					Toast.LENGTH_SHORT).show();
			playNotificationSound();
		}
	}

	/**
	 * An existing player is rewound if it is still playing, then restarted. Otherwise a player is
	 * built from the asset, prepared synchronously and started; errors are only printed.
	 */
	private void playNotificationSound() {
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.seekTo(0);
			}
			mp.start();
		} else {
			mp = new MediaPlayer();
			try {
				AssetFileDescriptor fd = activity.getAssets().openFd(
						notificationSoundNameInAssets);
				mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getLength());
				fd.close();
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void registerBroadcastReceivers() {
		// ---when the SMS has been sent---
		sendBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String mGenericMessage = "";
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					mGenericMessage = "Transmission successful";
					Log.i("nfc_msg", mGenericMessage);
					// With 2 parts, the first OK report makes the count 1; the second makes it 2,
					// which equals the total, so the index advances and the next number is sent.
					mMessageSentParts++;
					if (mMessageSentParts == mMessageSentTotalParts) {
						mNumbersCountThatMessageSentTo++;
						sendNextMessage();
					}
					break;
				// Each failure code ends the whole batch, so the remaining numbers are never sent.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					mGenericMessage = "Transmission failed";
					try {
						unregisterBroadcastReceivers();
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					}
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					mGenericMessage = "Radio off";
					unregisterBroadcastReceivers();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					mGenericMessage = "No PDU defined";
					unregisterBroadcastReceivers();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					mGenericMessage = "No service";
					unregisterBroadcastReceivers();
					break;
				}
				Toast.makeText(context, mGenericMessage, Toast.LENGTH_LONG).show();
				Log.d("Sending Status", mGenericMessage);
			}
		};
		try {
			// Registration errors are caught and logged rather than stopping the send.
			activity.registerReceiver(sendBroadcastReceiver, new IntentFilter(
					SENT));
			Log.i("sendBroadcastReceiver", "registered");
		} catch (IllegalArgumentException ieae) {
			Log.i("sendBroadcastReceiver", "registered previously");
		}

		// ---when the SMS has been delivered---
		deliveryBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String mGenericMessage = "";
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					mGenericMessage = "Delivered successfully";
					break;
				default:
					mGenericMessage = "Failed to Deliver";
					break;
				}
				Toast.makeText(context, mGenericMessage, Toast.LENGTH_LONG).show();
				Log.d("Delivering Status", mGenericMessage);
			}
		};
		try {
			activity.registerReceiver(deliveryBroadcastReceiver,
					new IntentFilter(DELIVERED));
			Log.i("deliveryBroadcastReceiver", "registered");
		} catch (IllegalArgumentException ieae) {
			Log.i("deliveryBroadcastReceiver", "registered previously");
		}
	}

	/**
	 * Each unregister is guarded on its own, so a missing send receiver does not prevent removal
	 * of the delivery receiver.
	 */
	private void unregisterBroadcastReceivers() {
		try {
			activity.unregisterReceiver(sendBroadcastReceiver);
		} catch (IllegalArgumentException ieae) {
			Log.i("sendBroadcastReceiver", "not registered previously");
		}
		try {
			activity.unregisterReceiver(deliveryBroadcastReceiver);
		} catch (IllegalArgumentException ieae) {
			Log.i("deliveryBroadcastReceiver", "not registered previously");
		}
		Log.d("Receivers", "Unregistered");
		// Finishing the activity ends the batch screen both on completion and on any failure path
		// that reaches here.
		activity.finish();
	}
}
