package com.zalteria.apps.NFCMedic2.model;

import android.content.Context;

/**
 * Results arrive through responseReady; failures arrive as a message through error.
 */
public interface RemoteListner {
	/**
	 * @param o the object arguments list
	 */
	public void responseReady(Object... o);

	/**
	 * will get an error exception msg 
	 */
	public void error(String msg);

	public Context getContext();
}
