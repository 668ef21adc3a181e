/*
 * Caches one SOS row's number text and its edit and delete icons.
 */
package com.zalteria.apps.NFCMedic2.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class OptionListItemHolder {

	
	public TextView sosNumberTextView;
	public ImageView editImageView;
	public ImageView deleteImageView;
}
