/*
 * Stand-in for the simple-crop-image library (no registry serves it). Instead of letting the user
 * move a crop frame, it crops the centre of the image at IMAGE_PATH to ASPECT_X:ASPECT_Y, scales
 * that to OUTPUT_X x OUTPUT_Y, writes it to a new file and returns RESULT_OK with IMAGE_PATH set
 * to that file.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		Bitmap source = BitmapFactory.decodeFile(request.getStringExtra(IMAGE_PATH));
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = request.getIntExtra(ASPECT_X, 1);
		int aspectY = request.getIntExtra(ASPECT_Y, 1);
		int width = source.getWidth();
		int height = width * aspectY / aspectX;
		if (height > source.getHeight()) {
			height = source.getHeight();
			width = height * aspectX / aspectY;
		}
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, request.getIntExtra(OUTPUT_X, width),
				request.getIntExtra(OUTPUT_Y, height), true);
		try {
			File output = File.createTempFile("crop", ".jpg", getCacheDir());
			FileOutputStream out = new FileOutputStream(output);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, output.getPath()));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
