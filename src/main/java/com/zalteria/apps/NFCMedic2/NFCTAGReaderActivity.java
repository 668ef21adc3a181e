package com.zalteria.apps.NFCMedic2;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.zalteria.apps.NFCMedic2.model.Model;

/**
 * Reads a profile from a discovered tag and offers to show it. Tags found while it is in front
 * come to it through foreground dispatch.
 */
public class NFCTAGReaderActivity extends BaseActivity implements Model.onViewProfileDismiss {

	private NfcAdapter nfcAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		Model.resolveIntent(getIntent(), this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Model.resolveIntent(intent, this, this);
	}

	@Override
	public void onDismiss() {
		finish();
	}
}
