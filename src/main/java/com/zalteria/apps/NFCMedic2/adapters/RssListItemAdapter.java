/*
 * Supplies the news navigation list: a fixed list of feed entries, one per language, followed by a
 * saved-articles entry. Every adapter instance shows that same static list, inflating
 * rss_list_item rows and filling each with the entry's display name. Each Item carries a type,
 * RSS_FEED or OFFLINE, plus a URL and language code, so code that handles a selection can tell a
 * feed from the saved-articles entry.
 */
package com.zalteria.apps.NFCMedic2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.R;

import java.util.ArrayList;

public class RssListItemAdapter extends ArrayAdapter<RssListItemAdapter.Item> {

	/**
	 * Built once for the class by an instance initializer on an anonymous ArrayList, in display
	 * order. The last entry is OFFLINE with an empty language code and an empty URL.
	 */
	private static ArrayList<Item> rss_nav_list = new ArrayList<Item>() {
		{
			add(new Item("العربية", "ar", "http://www.feedhost.example/#!arabic-1/a9hpn", Item.RSS_FEED));
			add(new Item("English", "en", "http://www.feedhost.example/#!english-1/t69s7", Item.RSS_FEED));
			add(new Item("Tagalog", "tl", "http://www.feedhost.example/#!tagalog/ukioc", Item.RSS_FEED));
			add(new Item("中国", "zh", "http://www.feedhost.example/#!chinese-1/yvtfh", Item.RSS_FEED));
			add(new Item("Portugues", "pt", "http://www.feedhost.example/#!portugues/kd0fw", Item.RSS_FEED));
			add(new Item("español", "es", "http://www.feedhost.example/#!spanish-1/xefe4", Item.RSS_FEED));
			add(new Item("русский", "ru", "http://www.feedhost.example/#!russian/zld99", Item.RSS_FEED));
			add(new Item("français", "fr", "http://www.feedhost.example/#!french-1/hfajb", Item.RSS_FEED));
			add(new Item("اردو", "ur", "http://www.feedhost.example/#!urdu/n56v9", Item.RSS_FEED));
			add(new Item("فارسی", "fa", "http://www.feedhost.example/#!farsi/mc6hy", Item.RSS_FEED));
			add(new Item("हिन्दी", "hi", "http://www.feedhost.example/#!hindi/iuaqi", Item.RSS_FEED));
			add(new Item("Saved Articles", "", "", Item.OFFLINE));
		}
	};

	private ArrayList<Item> objects;
	private final int resource;

	public RssListItemAdapter(Context context) {
		super(context, R.layout.rss_list_item, rss_nav_list);
		// objects is the same list handed to the superclass, so getView reads the same entries the
		// adapter counts.
		objects = rss_nav_list;
		resource = R.layout.rss_list_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one and inflates a new row only when
		// convertView is null.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, parent, false);
		}
		Item item = objects.get(position);

		if (item != null) {
			TextView titleTextView = (TextView) v.findViewById(R.id.textView);

			if (titleTextView != null) {
				titleTextView.setText(item.getDisplayName());
			}
		}
		return v;
	}

	/**
	 * Holds one navigation entry; its fields are set once in the constructor and only read
	 * afterwards.
	 */
	public static class Item {
		private String mDisplayName;
		private int mType;
		private String mUrl;
		private String mLangCode;

		/**
		 * Distinct flag values compared against getType to pick how a selected entry is handled.
		 */
		public static int RSS_FEED = 0x00000001;
		public static int OFFLINE = 0x00000002;

		public Item(String displayName, String language_code, String url, int type) {
			mDisplayName = displayName;
			mLangCode = language_code;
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

		public String getLangCode() {
			return mLangCode;
		}
	}
}
