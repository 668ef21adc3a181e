/*
 * Loads one font from the app assets on first use and caches the Typeface in a static field, so
 * later calls, including setFont on any TextView, reuse it instead of reading the asset again.
 */
package com.zalteria.apps.NFCMedic2.model;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtil
{
	private static Typeface tf;
	public static Typeface getTypeFace(Context context)
	{
		if(tf == null)
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/Tanseek_M_Medium.otf");
		return tf;
	}
	public static void setFont(TextView textview)
	{
		textview.setTypeface(getTypeFace(textview.getContext()));
	}
}
