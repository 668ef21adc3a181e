package com.zalteria.apps.NFCMedic2.model;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a profile photo as multipart form data ("p_id" and "image"). Called off the main
 * thread; the server then lists the image as the profile's "photo".
 */
public class ImageUploadUtility {

	private static final String UPLOAD_URL = "https://www.medtag.example/android/uploadimage.php";

	/**
	 * Sends a multipart POST with the field "p_id" and then the JPEG read from the Uri, and
	 * returns the server's reply as text. It must run off the main thread because it does network
	 * I/O.
	 */
	public static String uploadSingleImage(Uri imageUri, String profileId, Context context) {
		// The current millisecond count makes the boundary differ on each call.
		String boundary = "----NFCMedic" + System.currentTimeMillis();
		try {
			// serverUrl can redirect the request to the host named in the "nfcmedic.server"
			// property.
			HttpURLConnection connection = (HttpURLConnection) new URL(JSONUtil.serverUrl(UPLOAD_URL)).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			// The file name is the profile id plus ".jpg", for example "42.jpg" for profile 42.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"p_id\"\r\n\r\n"
					+ profileId + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + profileId
					+ ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// Streams the image straight into the request body. copy closes the input stream when
			// it is done.
			JSONUtil.copy(context.getContentResolver().openInputStream(imageUri), out);
			// A boundary ending in "--" marks the end of the last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return JSONUtil.readText(connection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			// Returns "" after any exception, so a caller cannot tell a failed upload from an
			// empty reply.
			return "";
		}
	}
}
