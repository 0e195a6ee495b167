/*
 * Shows one article's web page full-screen, taking its address and heading from the launching
 * Intent's "url" and "title" extras. onCreate inflates the layout and builds the custom action bar
 * from the same Intent. It then enables JavaScript in the WebView, turns file access off, and
 * loads the address.
 */
package edu.talvetra.YRYY;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class ArticleDisplayActivity extends ActionBarActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_display);


        webView = (WebView) findViewById(R.id.view);

        Intent it = getIntent();

        setupActionBar(it);

        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(it.getStringExtra("url"));
    }

    private void setupActionBar(Intent it) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.myactionbar);
        View actionbarView = actionBar.getCustomView();

        ((ImageButton) actionbarView.findViewById(R.id.left_imbt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whichever screen launched it.
                finish();
            }
        });

        ImageButton imageButton = (ImageButton) actionbarView.findViewById(R.id.right_imbt);
        imageButton.setImageResource(R.drawable.ic_share);
        // INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
        // puts it.
        imageButton.setVisibility(View.INVISIBLE);

        ((TextView) actionbarView.findViewById(R.id.title)).setText(it.getStringExtra("title"));

        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
        // and home icon are hidden and just the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
