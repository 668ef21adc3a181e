/*
 * Hosts the feed fragments in one content frame, with a drawer of expandable groups.
 * addDrawerItems builds the drawer from group titles and their child names. A click on the "Saved
 * Feeds" group shows the saved articles. A click on any child stores that child's position and
 * shows a new feed fragment. Each switch replaces the current fragment and closes the drawer.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.zalteria.apps.NFCMedic2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The news feed screen: the feed, and a drawer to choose its language or the saved articles.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Groups are matched by this exact title text, so a title that differs in any way is treated
     * as a normal group.
     */
    private static final String SAVED_FEEDS = "Saved Feeds";
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only on first creation; after a restart the fragment manager brings back the current
        // fragment itself.
        if (savedInstanceState == null) {
            show(new NewsFeedFragment());
        }
    }

    private void show(Fragment fragment) {
        // replace removes the fragment that was showing, so only one is on screen at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        drawerLayout.closeDrawers();
    }

    /**
     * Groups follow the order of titles. A title with no entry in data becomes an empty group.
     */
    public void addDrawerItems(final List<String> titles, final Map<String, List<String>> data) {
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (String title : titles) {
            // The key "name" is what the adapter maps to text1 for both groups and children.
            groups.add(Collections.singletonMap("name", title));
            List<Map<String, String>> items = new ArrayList<>();
            List<String> names = data.get(title);
            if (names != null) {
                for (String name : names) {
                    items.add(Collections.singletonMap("name", name));
                }
            }
            children.add(items);
        }
        ExpandableListView drawerList = (ExpandableListView) findViewById(R.id.navList);
        drawerList.setAdapter(new SimpleExpandableListAdapter(this,
                groups, android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                children, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1}));
        drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (SAVED_FEEDS.equals(titles.get(groupPosition))) {
                    show(new SavedFeedFragment());
                    // Returning true consumes the click, so the Saved Feeds group opens the saved
                    // list instead of expanding. Other groups return false and expand normally.
                    return true;
                }
                return false;
            }
        });
        drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Stores the child's position within its group, not its name. For example, the
                // third child stores 2.
                getSharedPreferences("Medic", Context.MODE_PRIVATE).edit()
                        .putInt("CheckedLanguages", childPosition).apply();
                show(new NewsFeedFragment());
                return true;
            }
        });
    }
}
