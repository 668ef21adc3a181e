/*
 * Lists the articles saved in the local database, narrowed to the categories checked in the
 * "Medic" preferences, and opens a tapped one in SavedArticleViewActivity. The list is rebuilt
 * from db.getSavedSites on every resume and on each swipe refresh; each rebuild replaces both
 * rssFeed and the adapter, and the tap handler reads rssFeed by position. The checked categories
 * are read once, when the view is created. The filter helpers all split their name lists on commas
 * and keep a row only when its field exactly equals a listed name.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.newsfeed2.adapter.ListViewAdapter2;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.Content;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.WebSite;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SavedFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private ListView listView;
    private ListViewAdapter2 adapter;
    private ProgressDialog pDialog;
    List<WebSite> rssFeed;
    /**
     * checkCategories is set only in onCreateView, so a change to the checked categories applies
     * only once the view is created again.
     */
    String checkLanguages,checkCategories;

    List<Content> linksList;
    List<Content> filteredLinksList;
    DatabaseHandler db;
    private TextView messageText;

    private SwipeRefreshLayout swipeRefreshLayout;
    boolean flag = false;
    SharedPreferences sp;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main, container, false);
        // CheckedCategories is a comma-separated list of names; an empty string means no filter.
        sp = getActivity().getSharedPreferences("Medic", Context.MODE_PRIVATE);
        checkCategories = sp.getString("CheckedCategories","");
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        messageText=(TextView)rootView.findViewById(R.id.textView2);
        swipeRefreshLayout.setOnRefreshListener(this);
        db = new DatabaseHandler(getActivity());
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent browserIntent = new Intent(getActivity(), SavedArticleViewActivity.class);
                // Reads rssFeed directly; both places that build the adapter build it from this
                // same list, so positions line up.
                browserIntent.putExtra("website", rssFeed.get(position));
                startActivity(browserIntent);
            }
        });

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the list reflects saves made while the fragment was not
        // shown. An empty store shows the message and hides the list; a later resume with saved
        // articles shows the list again.
        List<WebSite> rssfeedList = db.getSavedSites();
        if(rssfeedList.size()>0){
            if(!checkCategories.equals("")){
                rssFeed = getFilterFeedList(rssfeedList,checkCategories);
            }else{
                rssFeed=rssfeedList;
            }
            adapter = new ListViewAdapter2(getActivity(), rssFeed);
            listView.setAdapter(adapter);
            messageText.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }else{
            messageText.setText("Sorry! You did not mark any article 'Save' for you.");
            messageText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options-menu callbacks from its host activity.
        setHasOptionsMenu(true);

    }

    @Override
    public void onRefresh() {
        // Unlike onResume, an empty result still gets an adapter, and the visibility of the
        // message and the list stays as it was.
        List<WebSite> rssfeedList = db.getSavedSites();
        if(!checkCategories.equals("")){
            rssFeed = getFilterFeedList(rssfeedList,checkCategories);
        }else{
            rssFeed=rssfeedList;
        }
        adapter = new ListViewAdapter2(getActivity(), rssFeed);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Keeps sites in their order when the category exactly equals a listed name. Names are not
     * trimmed, so "News, Health" does not match "Health".
     */
    public List<WebSite> getFilterFeedList(List<WebSite> rssFeedLists, String checkCategory) {
        List<String> checkedList = Arrays.asList(checkCategory.split(","));
        List<WebSite> filteredfeedList = new ArrayList<WebSite>();
        for (int i = 0; i < rssFeedLists.size(); i++) {
            if (checkedList.contains(rssFeedLists.get(i).getRSSCategory())) {
                filteredfeedList.add(rssFeedLists.get(i));
            }
        }
        return filteredfeedList;
    }

    /**
     * Keeps items whose language equals one of the comma-separated names. The match is
     * case-sensitive: "English,Hindi" keeps an item in "Hindi" but not one in "hindi".
     */
    public List<Content> getLanguageFilterFeedList(List<Content> rssFeedLists, String checkCategory) {
        List<String> checkedList = Arrays.asList(checkCategory.split(","));
        List<Content> filteredfeedList = new ArrayList<Content>();
        for (int i = 0; i < rssFeedLists.size(); i++) {
            if (checkedList.contains(rssFeedLists.get(i).getLanguage())) {
                filteredfeedList.add(rssFeedLists.get(i));
            }
        }
        return filteredfeedList;
    }

    /**
     * A site is kept only when its category is in the first list and its language is in the
     * second. Categories "News" with languages "English" drop a "News" site in "Hindi".
     */
    public List<WebSite> getBothFilterFeedList(List<WebSite> rssFeedLists, String checkCategory, String checkLanguage) {
        List<String> checkedList = Arrays.asList(checkCategory.split(","));
        List<String> checkedLanguageList = Arrays.asList(checkLanguage.split(","));
        List<WebSite> filteredfeedList = new ArrayList<WebSite>();
        for (int i = 0; i < rssFeedLists.size(); i++) {
            if (checkedList.contains(rssFeedLists.get(i).getRSSCategory()) && checkedLanguageList.contains(rssFeedLists.get(i).getRSSLanguage())) {
                filteredfeedList.add(rssFeedLists.get(i));
            }
        }
        return filteredfeedList;
    }
}
