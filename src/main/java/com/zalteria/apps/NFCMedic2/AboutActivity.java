/*
 * Shows the about screen, with the orientation and language set by BaseActivity.
 */
package com.zalteria.apps.NFCMedic2;

import android.os.Bundle;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
