package com.zalteria.apps.NFCMedic2.newsfeed2;

import android.os.Bundle;
import android.view.View;

/**
 * Shows a saved article from what was stored, so it reads offline.
 */
public class SavedArticleViewActivity extends ArticleViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(com.zalteria.apps.NFCMedic2.R.id.save).setVisibility(View.GONE);
    }
}
