/*
 * Shows one feed article passed as a serialized WebSite in the "website" extra. The image loads in
 * the background through the shared ImageLoader. The only listener is on Save, which stores the
 * article in DatabaseHandler so it can be read offline.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.newsfeed2.model.WebSite;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one article of the feed (extra "website"); Save keeps it for reading offline.
 */
public class ArticleViewActivity extends Activity implements View.OnClickListener {

    /**
     * Protected so a subclass can use the same article.
     */
    protected WebSite website;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // The starting Intent must carry this extra; without it the setText calls below fail.
        website = (WebSite) getIntent().getSerializableExtra("website");
        ((TextView) findViewById(R.id.title)).setText(website.getTitle());
        ((TextView) findViewById(R.id.date)).setText(website.getPubDate());
        ((TextView) findViewById(R.id.description)).setText(website.getDescription());
        ((TextView) findViewById(R.id.link)).setText(website.getLink());
        ImageLoader.getInstance().displayImage(website.getImageUrl(), (ImageView) findViewById(R.id.image));
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // saveSite replaces rows that share a link, so pressing Save twice still leaves one stored
        // article.
        new DatabaseHandler(this).saveSite(website);
        Toast.makeText(this, R.string.article_saved, Toast.LENGTH_SHORT).show();
    }
}
