/*
 * Drives the newsfeed2 MainActivity against the server's default feed. It covers page-by-page
 * loading through list selection, refresh resetting the paging, switching language from the
 * drawer, opening and sharing articles, recreation, a failed refresh, the offline fallback to
 * DatabaseHandler, and saving an article for offline reading. The helpers read the feed ListView's
 * adapter, and most checks wait with waitUntil because loading happens in the background.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.newsfeed2.ArticleViewActivity;
import com.zalteria.apps.NFCMedic2.newsfeed2.DatabaseHandler;
import com.zalteria.apps.NFCMedic2.newsfeed2.MainActivity;
import com.zalteria.apps.NFCMedic2.newsfeed2.NewsFeedFragment;
import com.zalteria.apps.NFCMedic2.newsfeed2.SavedArticleViewActivity;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.WebSite;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NewsFeedTest extends AppTestBase {

	private static ListView feed(MainActivity main) {
		return main.findViewById(R.id.listview);
	}

	private static int rows(MainActivity main) {
		// -1 while no adapter is set, so a wait for a count cannot be satisfied by a list that has
		// not loaded yet.
		return feed(main).getAdapter() == null ? -1 : feed(main).getAdapter().getCount();
	}

	private static WebSite row(MainActivity main, int position) {
		return (WebSite) feed(main).getAdapter().getItem(position);
	}

	private static List<String> drawerItems(MainActivity main, int group) {
		ExpandableListView drawer = main.findViewById(R.id.navList);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < drawer.getExpandableListAdapter().getChildrenCount(group); i++) {
			// Each drawer child is a Map, and the shown label is under its "name" key.
			items.add(String.valueOf(((java.util.Map<?, ?>) drawer.getExpandableListAdapter().getChild(group, i)).get("name")));
		}
		return items;
	}

	/** No network: the device reports none and no server answers. */
	private void goOffline() {
		// With no active network the device reports itself offline; stopping the server also makes
		// any request that still goes out fail.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		server.stop();
	}

	@Test
	public void theFeedLoadsPageByPageInTheChosenLanguage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first load fills 20 rows.
		waitUntil(() -> rows(main) == 20);
		assertEquals("Hand washing: what to know", row(main, 0).getTitle());
		List<String> languages = List.of("English", "Français", "العربية");
		assertEquals(languages, drawerItems(main, 0));
		// The drawer's language group and the "Language" category stored through DatabaseHandler
		// must list the same three names in the same order.
		assertEquals(languages, new DatabaseHandler(context).getCategories("Language"));

		// Selecting the last loaded row, 19, starts the next load, which brings the count to 25.
		feed(main).setSelection(19);
		waitUntil(() -> rows(main) == 25);
		assertEquals("Emergency numbers: what to know", row(main, 24).getTitle());

		// After a refresh the pages load again from the first, and on past the second.
		NewsFeedFragment fragment = (NewsFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Keeping the old adapter lets the wait below require a new adapter. A count of 20 alone
		// could be matched before the refresh has replaced anything.
		Object paged = feed(main).getAdapter();
		fragment.onRefresh();
		waitUntil(() -> feed(main).getAdapter() != paged && rows(main) == 20);
		feed(main).setSelection(19);
		waitUntil(() -> rows(main) == 25);
		feed(main).setSelection(24);
		// The stored "from" value in the "Medic" preferences reaching 40 shows that a further page
		// was requested after the reload.
		waitUntil(() -> context.getSharedPreferences("Medic", Context.MODE_PRIVATE).getInt("from", -1) == 40);

		feed(main).performItemClick(null, 0, 0);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleViewActivity.class.getName(), article.getComponent().getClassName());
		// A click on row 0 passes the whole WebSite as the Serializable "website" extra, and its
		// link is that of the first English item.
		assertEquals("https://news.example/en/1", ((WebSite) article.getSerializableExtra("website")).getLink());
		feed(main).getOnItemLongClickListener().onItemLongClick(feed(main), null, 1, 1);
		// The long click starts a chooser; the wrapped share intent sits in EXTRA_INTENT and
		// carries the link of row 1 as EXTRA_TEXT.
		Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://news.example/en/2", shared.getStringExtra(Intent.EXTRA_TEXT));

		ExpandableListView drawer = main.findViewById(R.id.navList);
		drawer.expandGroup(0);
		// With group 0 expanded, flat position 0 is the group header and 1 and 2 are its first two
		// languages, so position 2 picks the French feed.
		drawer.performItemClick(null, 2, 2);
		waitUntil(() -> rows(main) == 3);
		assertEquals("Le sommeil", row(main, 0).getTitle());
		assertEquals("Dormir mieux en hiver, été comme hiver.", row(main, 0).getDescription());

		fragment = (NewsFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Object before = feed(main).getAdapter();
		fragment.onRefresh();
		waitUntil(() -> feed(main).getAdapter() != before && rows(main) == 3);
		// A refresh of a language feed puts the paging offset back to 0.
		assertEquals(0, context.getSharedPreferences("Medic", Context.MODE_PRIVATE).getInt("from", -1));
	}

	@Test
	public void aRecreatedFeedStartsAtTheNewestArticles() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> rows(controller.get()) == 20);
		feed(controller.get()).setSelection(19);
		waitUntil(() -> rows(controller.get()) == 25);
		// recreate runs only after the latest dialog has stopped showing.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		controller.recreate();
		// The recreated activity shows 20 rows again with the newest article first, not the 25
		// loaded before.
		waitUntil(() -> rows(controller.get()) == 20);
		assertEquals("Hand washing: what to know", row(controller.get(), 0).getTitle());
	}

	@Test
	public void aFailedRefreshSaysSoAndTheShownRowsStillOpen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> rows(main) == 20);
		// Stopping the server after the first page has loaded makes only the refresh fail.
		server.stop();
		((NewsFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
		String failure = context.getString(R.string.link_failure);
		waitUntil(() -> failure.equals(latestToast()));
		feed(main).performItemClick(null, 0, 0);
		// The rows shown before the failure keep their adapter and still open their articles.
		assertEquals("https://news.example/en/1",
				((WebSite) shadowOf(main).getNextStartedActivity().getSerializableExtra("website")).getLink());
	}

	@Test
	public void offlineTheFeedComesFromWhatWasStoredAndCategoriesFilterIt() {
		goOffline();
		MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView message = empty.findViewById(R.id.textView2);
		// With no network and nothing stored, the list is replaced by the visible message.
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("Sorry! We don't have anything saved for you.", message.getText().toString());

		DatabaseHandler db = new DatabaseHandler(context);
		db.addData("English");
		// Adding "English" twice must still give a single drawer entry, as the assertion below
		// expects.
		db.addData("English");
		db.saveSite(new WebSite("Sleep", "https://news.example/en/2", "health", "English", "Rest", "", "", 0));
		db.saveSite(new WebSite("Stocks", "https://news.example/en/9", "money", "English", "Trade", "", "", 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Offline, the two saved sites are the whole feed.
		assertEquals(2, rows(main));
		assertEquals(List.of("English"), drawerItems(main, 0));

		// The "CheckedCategories" preference takes effect on the next activity, which keeps only
		// the "health" site.
		context.getSharedPreferences("Medic", Context.MODE_PRIVATE).edit().putString("CheckedCategories", "health").commit();
		MainActivity filtered = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, rows(filtered));
		assertEquals("Sleep", row(filtered, 0).getTitle());
	}

	@Test
	public void aSavedArticleIsListedUnderSavedFeedsAndReadsOffline() {
		goOffline();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Group 0 is given no children, so it stays collapsed, and flat position 1 below is the
		// "Saved Feeds" header.
		main.addDrawerItems(List.of("Language", "Saved Feeds"), new java.util.HashMap<>());
		((ExpandableListView) main.findViewById(R.id.navList)).performItemClick(null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Sorry! You did not mark any article 'Save' for you.",
				((TextView) main.findViewById(R.id.textView2)).getText().toString());

		WebSite site = new WebSite("Sleep", "https://news.example/en/2", "health", "English", "Rest well", "Mon, 02 Dec 2026", "", 0);
		ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class,
				new Intent(context, ArticleViewActivity.class).putExtra("website", site)).setup().get();
		article.findViewById(R.id.save).performClick();
		assertEquals(context.getString(R.string.article_saved), latestToast());
		// Pausing and resuming the first activity is what makes it pick up the newly saved
		// article: the empty message goes and one row appears.
		controller.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.textView2).getVisibility());
		assertEquals(1, rows(main));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.addDrawerItems(List.of("Language", "Saved Feeds"), new java.util.HashMap<>());
		((ExpandableListView) again.findViewById(R.id.navList)).performItemClick(null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, rows(again));
		feed(again).performItemClick(null, 0, 0);
		Intent saved = shadowOf(again).getNextStartedActivity();
		assertEquals(SavedArticleViewActivity.class.getName(), saved.getComponent().getClassName());
		SavedArticleViewActivity reader = Robolectric.buildActivity(SavedArticleViewActivity.class, saved).setup().get();
		assertEquals("Rest well", ((TextView) reader.findViewById(R.id.description)).getText().toString());
		// In the saved-article reader the save button is hidden, and the stored site carries 1 as
		// its saved flag.
		assertEquals(View.GONE, reader.findViewById(R.id.save).getVisibility());
		assertTrue(new DatabaseHandler(context).getSavedSites().get(0).getIsSaved() == 1);
	}
}
