/*
 * Requests one page of feed articles in a given language by POSTing form fields through
 * JSONUtil.downloadText, and returns the raw reply text, or "" on any failure.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2;

import com.zalteria.apps.NFCMedic2.model.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Requests one page of the feed.
 */
public class HttpConn {

    public String getArticlesFromUrl(String url, String language, int from, int count) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("language", language));
        // Numbers are sent as decimal text, so from 20 with count 10 sends "from=20&count=10".
        params.add(new BasicNameValuePair("from", String.valueOf(from)));
        params.add(new BasicNameValuePair("count", String.valueOf(count)));
        return JSONUtil.downloadText(url, params);
    }
}
