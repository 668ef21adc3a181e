/*
 * Checks list adapters, the records SQLite helper and the WebSite date comparator by building each
 * one directly on the application context, with no activity around them. Views come from getView
 * with a detached FrameLayout as parent, and their text is read back.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.adapters.DonationBloodAdapter;
import com.zalteria.apps.NFCMedic2.adapters.RssListItemAdapter;
import com.zalteria.apps.NFCMedic2.adapters.RssOflineAdapter;
import com.zalteria.apps.NFCMedic2.model.QuranSQLiteUtil;
import com.zalteria.apps.NFCMedic2.newsfeed.InternalStorage;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.WebSite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ComponentsTest extends AppTestBase {

	/**
	 * Serves only as the parent argument to getView; it is never attached to a window.
	 */
	private final FrameLayout parent = new FrameLayout(context);

	@Test
	public void theFeedNamesListEndsWithSavedArticles() {
		RssListItemAdapter adapter = new RssListItemAdapter(context);
		// Twelve rows: position 1 is the first language and position 11, the last, is the
		// saved-articles entry.
		assertEquals(12, adapter.getCount());
		assertEquals("English", ((TextView) adapter.getView(1, null, parent)).getText().toString());
		assertEquals("Saved Articles", ((TextView) adapter.getView(11, null, parent)).getText().toString());
		assertEquals(RssListItemAdapter.Item.OFFLINE, adapter.getItem(11).getType());
	}

	@Test
	public void savedArticlesShowNewestFirstWithTitleOrUrlDateAndIcon() throws Exception {
		// Before the articles file exists the adapter has no rows.
		assertEquals(0, new RssOflineAdapter(context).getCount());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// NO_WRAP keeps the Base64 text on one line, so it does not split the newline-separated
		// record it is written into.
		String icon = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		// Each line is time, tab, title, tab, URL, with an optional tab and icon. Times are
		// written 1000, 3000, 2000 so that newest-first order (3000, 2000, 1000) differs from file
		// order. The 3000 line has an empty title and is the only one with an icon.
		Files.write(new File(context.getFilesDir(), InternalStorage.ARTICLES_FILE).toPath(),
				("1000\tOld\thttps://news.example/old\n3000\t\thttps://news.example/new\t" + icon + "\n2000\tMiddle\thttps://news.example/mid\n")
						.getBytes(StandardCharsets.UTF_8));
		RssOflineAdapter adapter = new RssOflineAdapter(context);
		assertEquals(3, adapter.getCount());
		android.view.View newest = adapter.getView(0, null, parent);
		// With an empty title the row shows the URL instead.
		assertEquals("https://news.example/new", ((TextView) newest.findViewById(R.id.textView)).getText().toString());
		// The time column is the stored milliseconds formatted as a medium date with a short time.
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(3000)),
				((TextView) newest.findViewById(R.id.time)).getText().toString());
		assertNotNull(((ImageView) newest.findViewById(R.id.favicon)).getDrawable());
		assertEquals("Middle", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.textView)).getText().toString());
		// Position 2 is the oldest line, time 1000, which has no icon field, so no drawable is
		// set.
		assertNull(((ImageView) adapter.getView(2, null, parent).findViewById(R.id.favicon)).getDrawable());
	}

	@Test
	public void bloodGroupRowsButTheFirstArePrefixed() {
		DonationBloodAdapter adapter = new DonationBloodAdapter(context, R.layout.blood_group_item,
				new String[]{"Choose", "A+", "O-"});
		assertEquals("Choose", ((TextView) adapter.getView(0, null, parent)).getText().toString());
		// Every row after position 0 gets the "Blood Group: " prefix; position 0 keeps its text as
		// given.
		assertEquals("Blood Group: O-", ((TextView) adapter.getView(2, null, parent)).getText().toString());
	}

	@Test
	public void theRecordsTableIsCreatedAndAnUpgradeRecreatesItEmpty() {
		SQLiteDatabase db = new QuranSQLiteUtil(context).getWritableDatabase();
		db.execSQL("INSERT INTO records (record_title, favourite) VALUES ('Al-Fatiha', 'no')");
		db.close();
		// Reopening the same database with version 2 is expected to run the upgrade path. The row
		// inserted above must be gone, while the table still has six columns.
		SQLiteDatabase upgraded = new QuranSQLiteUtil(context, "ALQURAN_ALKAREEM", null, 2).getWritableDatabase();
		Cursor rows = upgraded.rawQuery("SELECT * FROM records", null);
		assertEquals(0, rows.getCount());
		assertEquals(6, rows.getColumnCount());
		rows.close();
	}

	@Test
	public void sitesOrderByPublicationDate() {
		List<WebSite> sites = new ArrayList<>();
		// Each title is the date's three-letter day prefix, so the sorted order is readable; the
		// dates are given Wed, Mon, Tue.
		for (String date : new String[]{"Wed, 03 Dec 2026 11:00:00 GMT", "Mon, 01 Dec 2026 09:00:00 GMT", "Tue, 02 Dec 2026 10:00:00 GMT"}) {
			sites.add(new WebSite(date.substring(0, 3), "", "", "", "", date, "", 0));
		}
		Collections.sort(sites, new WebSite.DateComparator());
		List<String> days = new ArrayList<>();
		for (WebSite site : sites) days.add(site.getTitle());
		// The comparator must yield ascending dates: Mon, Tue, Wed.
		assertEquals(Arrays.asList("Mon", "Tue", "Wed"), days);
	}
}
