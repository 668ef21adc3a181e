/*
 * Lists the articles saved to internal storage, newest first. The constructor reads every stored
 * article once, orders them by saved time and copies them into the adapter, so later changes to
 * storage only show up in a new adapter. getView fills each row with the saved time, the title (or
 * the URL when the title is empty) and the favicon if one was stored.
 */
package com.zalteria.apps.NFCMedic2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.newsfeed.InternalStorage;
import com.zalteria.apps.NFCMedic2.newsfeed.RssArticle;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RssOflineAdapter extends ArrayAdapter<RssArticle> {

	/**
	 * Describes a navigation entry by display name, URL and type flag, the same shape as
	 * RssListItemAdapter.Item without a language code.
	 */
	public static class Item {
		private String mDisplayName;
		private int mType;
		private String mUrl;

		public static int RSS_FEED = 0x00000001;
		public static int OFFLINE = 0x00000002;

		public Item(String displayName, String url, int type) {
			mDisplayName = displayName;
			mUrl = url;
			mType = type;
		}

		public String getUrl() {
			return mUrl;
		}

		public String getDisplayName() {
			return mDisplayName;
		}

		public int getType() {
			return mType;
		}
	}

	private final int resource;

	public RssOflineAdapter(Context context) {
		super(context, R.layout.rss_offline_list_item);
		List<RssArticle> articles = InternalStorage.readArticlesFromStorage(context);
		// Newest saved articles first
		Collections.sort(articles, new Comparator<RssArticle>() {
			@Override
			public int compare(RssArticle lhs, RssArticle rhs) {
				return Long.compare(lhs.getSavedTime(), rhs.getSavedTime());
			}
		});
		Collections.reverse(articles);
		// Copies the sorted articles into the adapter's own list after ordering, so the list order
		// is fixed at construction.
		addAll(articles);
		resource = R.layout.rss_offline_list_item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, parent, false);
		}

		RssArticle rssItem = getItem(position);

		if (rssItem != null) {
			LinearLayout rootContainer = (LinearLayout) v.findViewById(R.id.rootContainer);
			TextView titleTextView = (TextView) v.findViewById(R.id.textView);
			TextView timeTextView = (TextView) v.findViewById(R.id.time);
			ImageView favicon = (ImageView) v.findViewById(R.id.favicon);

			if (timeTextView != null) {
				// Formats the saved time as a medium date with a short time in the default locale.
				DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
				timeTextView.setText(dateFormat.format(new Date(rssItem.getSavedTime())));
			}

			if (titleTextView != null) {
				// An empty title falls back to the article URL; getTitle must not return null
				// here.
				titleTextView.setText(rssItem.getTitle().isEmpty() ? rssItem.getUrl() : rssItem.getTitle());
			}

			// The favicon is only set when the article has one; otherwise the image view is left
			// as it is.
			if (favicon != null && rssItem.getFavicon() != null) {
				favicon.setImageBitmap(rssItem.getFavicon());
			}
		}
		return v;
	}
}
