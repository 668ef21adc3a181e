package com.zalteria.apps.NFCMedic2.model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Talks to the app's servers. The system property "nfcmedic.server" (a base such as
 * http://127.0.0.1:8080), when set, replaces the scheme and host of every server URL.
 */
public class JSONUtil {

	public static final String SERVER_PROPERTY = "nfcmedic.server";

	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	/**
	 * POSTs the pairs form-encoded and returns the body as UTF-8 text, or "" on any failure.
	 */
	public static String downloadText(String url, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return readText(connection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	static String readText(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(in, body);
		return body.toString("UTF-8");
	}

	/** Copies the stream to the end into out, then closes it. */
	static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
