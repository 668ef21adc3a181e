package com.zalteria.apps.NFCMedic2.newsfeed;

import android.graphics.Bitmap;

/**
 * An article saved for reading offline: when it was saved, its title, its URL and the site's icon.
 */
public class RssArticle {
	private final long savedTime;
	private final String title;
	private final String url;
	private final Bitmap favicon;

	public RssArticle(long savedTime, String title, String url, Bitmap favicon) {
		this.savedTime = savedTime;
		this.title = title;
		this.url = url;
		this.favicon = favicon;
	}

	public long getSavedTime() {
		return savedTime;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public Bitmap getFavicon() {
		return favicon;
	}
}
