/*
 * Shortens a long URL through the Google URL Shortener API client, using an API key read from the
 * app's string resources. The request runs synchronously on the calling thread and yields the
 * short URL, or null when it fails with an IOException.
 */
package com.zalteria.apps.NFCMedic2.utils;

import android.content.Context;
import android.os.StrictMode;

import com.zalteria.apps.NFCMedic2.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.services.urlshortener.Urlshortener;
import com.google.api.services.urlshortener.model.Url;

import java.io.IOException;

public class URLShortener {
    public static String ShortenURL(Context c, String longUrl){
        String GOOGLE_KEY = c.getResources().getString(R.string.google_api_key_shortener);
        String shortUrl = null;
        // Permitting everything lets the blocking network call below run even on the main thread;
        // the policy stays set on that thread after return.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

// Set the application name to the package name so that Google can identify
// the calling application.
        Urlshortener.Builder builder = new Urlshortener. Builder(AndroidHttp.newCompatibleTransport(), AndroidJsonFactory.getDefaultInstance(), null);

        builder.setApplicationName ("com.zalteria.apps.NFCMedic2");
        Urlshortener service = builder.build();
        Url url = new Url();
        url.setLongUrl(longUrl);
        Url u = new Url();
        try {
            u = service.url().insert(url).setKey(GOOGLE_KEY).execute();
            // The id field of the returned Url holds the shortened address.
            shortUrl = u.getId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Still null here if the request threw an IOException.
        return shortUrl;
    }
}
