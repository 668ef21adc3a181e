/*
 * Full-screen, title-less dialog showing the NFC share layout; ProfilesListActivity opens it while
 * waiting for a tag and wires its cancel button.
 */
package com.zalteria.apps.NFCMedic2;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class ShareNFCDialog extends Dialog{

	public ShareNFCDialog(Context context) {
		super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.nfc_share_dialog);
	}
	

}
