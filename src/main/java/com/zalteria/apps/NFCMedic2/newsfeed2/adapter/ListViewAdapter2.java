/*
 * Adapts a list of WebSite items to feed rows with title, date and image. Item ids are list
 * positions, so callers can index the list with the position they get back.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.WebSite;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shows the articles in list order, so a row's position indexes the list directly.
 */
public class ListViewAdapter2 extends BaseAdapter {
    private final Context context;
    /**
     * Holds the list by reference; if the list changes, notifyDataSetChanged must be called for
     * the rows to update.
     */
    private final List<WebSite> sites;

    public ListViewAdapter2(Context context, List<WebSite> sites) {
        this.context = context;
        this.sites = sites;
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Object getItem(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay valid only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; otherwise the old row is refilled below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
        }
        WebSite site = sites.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(site.getTitle());
        ((TextView) convertView.findViewById(R.id.date)).setText(site.getPubDate());
        // Loads the image in the background. A recycled row is given the new URL, so it shows this
        // article's image.
        ImageLoader.getInstance().displayImage(site.getImageUrl(), (ImageView) convertView.findViewById(R.id.image));
        return convertView;
    }
}
