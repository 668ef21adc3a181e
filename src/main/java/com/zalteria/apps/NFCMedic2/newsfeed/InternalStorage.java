package com.zalteria.apps.NFCMedic2.newsfeed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the saved articles from the file "saved_articles" in the app's internal storage: one
 * article a line, "savedTime TAB title TAB url", with the favicon as base64 PNG in an optional
 * fourth column.
 */
public class InternalStorage {

	public static final String ARTICLES_FILE = "saved_articles";

	public static List<RssArticle> readArticlesFromStorage(Context context) {
		List<RssArticle> articles = new ArrayList<>();
		File file = new File(context.getFilesDir(), ARTICLES_FILE);
		if (!file.exists()) {
			return articles;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			for (String line; (line = reader.readLine()) != null; ) {
				String[] fields = line.split("\t", -1);
				if (fields.length < 3) continue;
				Bitmap favicon = null;
				if (fields.length > 3 && !fields[3].isEmpty()) {
					byte[] png = Base64.decode(fields[3], Base64.DEFAULT);
					favicon = BitmapFactory.decodeByteArray(png, 0, png.length);
				}
				articles.add(new RssArticle(Long.parseLong(fields[0]), fields[1], fields[2], favicon));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return articles;
	}
}
