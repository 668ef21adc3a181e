/*
 * Answers whether the device is online by passing its stored Context to Model.isOnline.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2.model;

import android.content.Context;

import com.zalteria.apps.NFCMedic2.model.Model;

public class ConnectionDetector {
    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return Model.isOnline(context);
    }
}
