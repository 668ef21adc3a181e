/*
 * Shows a paged news feed fetched from a remote service, and falls back to articles stored in a
 * local database when offline. The "Medic" preferences act as shared state: "from" holds the row
 * offset of the next page, "CheckedLanguages" holds an index, and "checkLangCommaString" holds the
 * language list that the index points into. The first fetch starts in onActivityCreated, later
 * pages start from the list's scroll listener, and a swipe refresh starts over. Each fetch runs
 * through loadRSSFeed, which appends rows to rssFeed and fills the navigation drawer through
 * MainActivity.addDrawerItems.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.newsfeed2.adapter.ListViewAdapter2;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.ConnectionDetector;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.Content;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.WebSite;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives swipe-to-refresh gestures itself through onRefresh, which onCreateView registers.
 */
public class NewsFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private ListView listView;
    private ListViewAdapter2 adapter;
    private ProgressDialog pDialog;
    /**
     * Rows behind the adapter; each fetched page is appended here, and onRefresh or the offline
     * path swaps in a new list.
     */
    List<WebSite> rssFeed;
    MainActivity activity;
    RequestQueue mRequestQueue;
    ProgressBar progressBar;
    List<String> languagesList;
    List<String> nativeList;
    /**
     * Cached copy of the "from" preference; onScroll and doInBackground read it again, so a reset
     * to 0 made elsewhere takes effect.
     */
    int limfrom = 0;
    int to = 20;
    SharedPreferences sp;
    int checkLanguageIndex;
    String checkCategories;

    List<Content> linksList;
    List<Content> filteredLinksList;
    DatabaseHandler db;
    private TextView messageText;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a page is awaited. The scroll listener clears it once the row count grows past
     * previousTotal, and sets it again when it asks for the next page, so only one request is made
     * per growth of the list.
     */
    private boolean loading = true;
    private int visibleThreshold = 1;
    private int currentPage = 0;
    /**
     * Row count seen when the last page arrived; onRefresh sets it back to 0.
     */
    private int previousTotal = 0;
    boolean flag = false;
    String current_final_size = "";
    private Map<String, List<String>> mExpandableListData;
    private List<String> mExpandableListTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main, container, false);
        // The host must be a MainActivity, or the cast throws; the drawer updates go through this
        // reference.
        activity = (MainActivity)getActivity();
        // Every setting comes from the same private "Medic" file that loadRSSFeed and the scroll
        // listener write to.
        sp = getActivity().getSharedPreferences("Medic", Context.MODE_PRIVATE);
        // A comma-separated list of category names; an empty string means no filter, and only the
        // offline paths apply it.
        checkCategories = sp.getString("CheckedCategories","");
        // Index into the stored language list; doInBackground treats 0 as English.
        checkLanguageIndex = sp.getInt("CheckedLanguages",0);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        limfrom = sp.getInt("from",0);
        to = sp.getInt("to",20);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        messageText=(TextView)rootView.findViewById(R.id.textView2);
        swipeRefreshLayout.setOnRefreshListener(this);

        rssFeed = new ArrayList<WebSite>();
        db = new DatabaseHandler(getActivity());
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent browserIntent = new Intent(getActivity(), ArticleViewActivity.class);
                // The row is read from the list shown, which a refresh replaces only when its
                // first page arrives.
                browserIntent.putExtra("website", (WebSite) parent.getItemAtPosition(position));
                startActivity(browserIntent);

            }
        });

        // Shares the row's link as plain text through the system chooser; returning true consumes
        // the long press, so it is not also handled as a tap.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, ((WebSite) parent.getItemAtPosition(position)).getLink());
                startActivity(Intent.createChooser(intent, "Share"));
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Read again on every scroll so that a reset of "from" to 0 by onRefresh is seen
                // before the next page is asked for.
                limfrom = sp.getInt("from",0);
                to = sp.getInt("to",20);

                // Worked example: previousTotal is 0 and the first 20 rows arrive, so 20 > 0
                // clears loading and stores 20. Before any rows arrive totalItemCount is 0, so
                // loading stays true and no page is requested.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage++;
                    }
                }

                // Fetches when the rows below the visible ones number at most visibleThreshold.
                // With 20 rows, 8 visible and the first visible at 11: 20 - 8 = 12 <= 11 + 1, so
                // "from" goes from 0 to 20 and the next page starts.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    flag=false;
                    // Written before the task starts because doInBackground takes the offset from
                    // preferences, not from this field.
                    sp.edit().putInt("from", limfrom + 20).apply();
                    // Near the end of the list: fetch the next page in the background
                    new loadRSSFeed().execute();
                    loading = true;
                }
            }
        });

        // Loads a banner ad into the layout's ad view with a default request.
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("on activity created","Ok");
        ConnectionDetector connction = new ConnectionDetector(getActivity());
        // When online, fetch the first page, whatever offset an earlier view left. When offline,
        // rebuild the drawer and the list from local storage.
        if(connction.isConnectingToInternet()) {
            sp.edit().putInt("from",0).apply();
            new loadRSSFeed().execute(null, null, null);
        }else{
            Toast.makeText(getActivity(),"Please turn on internet to get latest changes!",Toast.LENGTH_SHORT).show();
            // The drawer's language group comes from categories stored under "Language"; if none
            // are stored, the drawer is left as it is.
            languagesList = db.getCategories("Language");
            if(languagesList!=null && languagesList.size()>0){
                mExpandableListData = new HashMap<>();
                mExpandableListData.put("Language",languagesList);
                mExpandableListTitle =new ArrayList<>();
                mExpandableListTitle.add("Language");
                mExpandableListTitle.add("Saved Feeds");
                activity.addDrawerItems(mExpandableListTitle,mExpandableListData);
            }
            // Stored sites are narrowed to the checked categories, if there are any; an empty
            // store hides the list and shows a message instead.
            List<WebSite> rssfeedList = db.getAllSites();
            if(rssfeedList.size()>0){
                if(!checkCategories.equals("")){
                    rssFeed = getFilterFeedList(rssfeedList,checkCategories);
                }else{
                    rssFeed=rssfeedList;
                }
                adapter = new ListViewAdapter2(getActivity(), rssFeed);
                listView.setAdapter(adapter);
            }else{
                messageText.setText("Sorry! We don't have anything saved for you.");
                messageText.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onRefresh() {
        ConnectionDetector connction = new ConnectionDetector(getActivity());
        // Resetting the offset and the count of rows seen makes a refresh start again from the
        // first page.
        sp.edit().putInt("from",0).apply();
        previousTotal = 0;
        if(connction.isConnectingToInternet()) {
            // A new empty list and a null adapter make loadRSSFeed build a fresh adapter when the
            // first page arrives; until then invalidateViews only redraws the rows of the old
            // adapter.
            rssFeed =new ArrayList<WebSite>();
            listView.invalidateViews();
            adapter = null;
            new loadRSSFeed().execute(null, null, null);
        }else{
            Toast.makeText(getActivity(),"Please turn on internet to get latest changes!",Toast.LENGTH_SHORT).show();
            // Same offline fallback as in onActivityCreated.
            languagesList = db.getCategories("Language");
            if(languagesList!=null && languagesList.size()>0){
                mExpandableListData = new HashMap<>();
                mExpandableListData.put("Language",languagesList);
                mExpandableListTitle =new ArrayList<>();
                mExpandableListTitle.add("Language");
                mExpandableListTitle.add("Saved Feeds");
                activity.addDrawerItems(mExpandableListTitle,mExpandableListData);
            }
            List<WebSite> rssfeedList = db.getAllSites();
            if(rssfeedList.size()>0){
                if(!checkCategories.equals("")){
                    rssFeed = getFilterFeedList(rssfeedList,checkCategories);
                }else{
                    rssFeed=rssfeedList;
                }
                adapter = new ListViewAdapter2(getActivity(), rssFeed);
                listView.setAdapter(adapter);
            }else{
                messageText.setText("Sorry! We don't have anything saved for you.");
                messageText.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }
        // The spinner stops at once on both paths; the online path shows its own progress dialog
        // instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Repairs text whose UTF-8 bytes were decoded as ISO-8859-1: each character is turned back
     * into its single byte, and the bytes are decoded as UTF-8. For example, "Ã©" gives bytes C3
     * A9, which decode to "é". Returns an empty string if a charset is unsupported; s must not be
     * null.
     */
    public String returnConvertedString(String s) {
        String result="";
        try {
            result = new String(s.getBytes("ISO8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Encodes with the platform's default charset and decodes the bytes as UTF-8, so with a UTF-8
     * default the text comes back unchanged. Returns an empty string if the charset is
     * unsupported.
     */
    public String returnTitleConvertedString(String s) {
        String result="";
        try {
            result = new String(s.getBytes(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps, in their order, the sites whose RSS category equals one of the comma-separated names.
     * Names are not trimmed, so "News, Health" matches "News" and " Health" but not "Health".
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
     * Background Async Task to get RSS data from URL
     * */
    class loadRSSFeed extends AsyncTask<String, String, String> {
        String indexS="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are reset on the main thread before the fetch. doInBackground may replace
            // languagesList with the stored list, and onPostExecute fills both from the response.
            nativeList =new ArrayList<>();
            languagesList=new ArrayList<>();
            // A modal dialog that can't be cancelled covers the screen until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Fetching RSS Information ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            String response = "";
            // Offset of the first row to fetch: 0 after onActivityCreated or onRefresh, then
            // raised by 20 per page by the scroll listener.
            limfrom = sp.getInt("from",0);
            Log.v("getting the number","number: "+limfrom);

            checkLanguageIndex = sp.getInt("CheckedLanguages",0);
            Log.v("checked index","index: "+checkLanguageIndex);
            String checkedLang ="";
            // Index 0 means English without reading the stored list. Otherwise the list is split
            // on commas with surrounding spaces removed: "English, Hindi, Tamil" with index 2
            // picks "Tamil". A list with a single entry falls back to English.
            if(checkLanguageIndex==0){
                checkedLang="English";

            }else{
                String commaSeperatedString = sp.getString("checkLangCommaString","English");
                languagesList = new ArrayList<>(Arrays.asList(commaSeperatedString.split("\\s*,\\s*")));
                Log.v("checked index","index: "+languagesList.size());
                if(languagesList.size()>1){
                    checkedLang = languagesList.get(checkLanguageIndex);
                }else{
                    checkedLang="English";
                }
            }
            // A failed request leaves response empty, so the JSON parse in onPostExecute throws
            // and the failure message shows.
            try {
                HttpConn hv = new HttpConn();
                // Asks for 20 rows starting at limfrom in the chosen language; 20 matches the step
                // the scroll listener adds to "from".
                response = hv.getArticlesFromUrl("http://rssadmin.example/rss/Api/rssnew.php", checkedLang, limfrom, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String args) {
            // Dismissed first so that the dialog closes whether parsing succeeds or fails.
            pDialog.dismiss();
            try {
                // Expected shape: element 0 holds the "lang" and "nativelang" arrays, and element
                // 1 holds the "articale" array. Any missing part throws and is caught at the end,
                // which skips every later section and says the feed could not be had.
                JSONArray jsonArray = new JSONArray(args);
                JSONObject langObject = jsonArray.getJSONObject(0);
                JSONArray languageArray =langObject.getJSONArray("lang");
                JSONArray navtiveLangJSONArray =langObject.getJSONArray("nativelang");
                // Server languages not yet in the list are appended after the stored ones, so
                // existing entries keep their positions. The joined result, such as
                // "English,Hindi", becomes the new checkLangCommaString that doInBackground
                // splits.
                if(languageArray!=null && languageArray.length()>0){
                    for (int j = 0; j < languageArray.length(); j++) {
                        String elanguage =languageArray.getString(j);
                        if(!languagesList.contains(elanguage)){
                            languagesList.add(elanguage);
                        }
                    }
                    if(languagesList.size()>0){
                        String comma_sepe_String = StringUtils.join(languagesList,',');
                        sp.edit().putString("checkLangCommaString",comma_sepe_String).apply();
                    }
                }

                // Each native name is repaired with returnConvertedString and kept once for this
                // response; each name new to this response is also passed to db.addData.
                if(navtiveLangJSONArray!=null){
                    for (int j = 0; j < navtiveLangJSONArray.length(); j++) {
                        String elanguage =returnConvertedString(navtiveLangJSONArray.getString(j));
                        if(!nativeList.contains(elanguage)){
                            nativeList.add(elanguage);
                            db.addData(elanguage);
                        }
                    }
                    // The drawer gets a "Language" group of native names and an empty "Saved
                    // Feeds" group.
                    mExpandableListData = new HashMap<>();
                    mExpandableListData.put("Language",nativeList);
                    mExpandableListData.put("Saved Feeds",new ArrayList<String>());
                    mExpandableListTitle =new ArrayList<>();
                    mExpandableListTitle.add("Language");
                    mExpandableListTitle.add("Saved Feeds");
                    activity.addDrawerItems(mExpandableListTitle,mExpandableListData);
                }

                JSONObject articleObject =jsonArray.getJSONObject(1);
                JSONArray articlesArray = articleObject.getJSONArray("articale");
                if(articlesArray!=null){
                    for (int j = 0; j < articlesArray.length(); j++) {
                        // Each article object needs lk_title, lk_date, lk_desc, lk_image, lk_link
                        // and lk_lang. A missing key throws, which ends the loop and skips the
                        // adapter update below.
                        WebSite responseItems = new WebSite();

                        // Only the title goes through returnTitleConvertedString. The description,
                        // link and language get the ISO-8859-1 repair, and the date and image URL
                        // are used as they come.
                        String title = returnTitleConvertedString(articlesArray.getJSONObject(j).getString("lk_title"));
                        responseItems.setTitle(title);
                        responseItems.setPubDate(articlesArray.getJSONObject(j).getString("lk_date"));
                        String description = returnConvertedString(articlesArray.getJSONObject(j).getString("lk_desc"));
                        responseItems.setDescription(description);
                        responseItems.setImageUrl(articlesArray.getJSONObject(j).getString("lk_image"));
                        String http_link =returnConvertedString(articlesArray.getJSONObject(j).getString("lk_link"));
                        responseItems.setLink(http_link);
                        String langConverted =returnConvertedString(articlesArray.getJSONObject(j).getString("lk_lang"));
                        responseItems.setRSSLanguage(langConverted);
                        responseItems.setImageUrl(articlesArray.getJSONObject(j).getString("lk_image"));
                        // Appended, so each page extends the rows already shown instead of
                        // replacing them.
                        rssFeed.add(responseItems);
                    }
                    // An existing adapter is only told that rows were added. When onRefresh or the
                    // first load left it null, a new one is built over rssFeed and set on the
                    // list.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter = new ListViewAdapter2(getActivity(), rssFeed);
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.link_failure, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
