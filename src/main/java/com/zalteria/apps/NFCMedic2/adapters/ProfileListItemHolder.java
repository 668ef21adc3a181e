package com.zalteria.apps.NFCMedic2.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the row's views in the row tag so recycled rows skip the findViewById lookups.
 */
public class ProfileListItemHolder {

	public ImageView profileImageView;
	public CheckBox primaryCheckBox;
	public TextView titleTextView;

}
