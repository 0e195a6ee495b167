/*
 * Lists the articles of one type, taken from the "article_type_id" extra, and opens a tapped
 * article with its url and title. The full list loads as in the type screen: Article.retrieveAll
 * runs on the worker thread, and the UI thread copies the result into library. Every getView call
 * posts a picture download to the worker. The bitmap is set on the UI thread only if the
 * ImageView's tag still holds the same item.
 */
package edu.talvetra.YRYY;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArtileListActivity extends ActionBarActivity {

    ListView articles;
    /**
     * A separate list that the result is copied into, so adding here does not change Article's
     * cached list.
     */
    List<Article> library = new ArrayList<>();
    ArrayAdapter<Article> viewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artile_list);

        final Intent it = getIntent();
        setupActionBar(it);

        articles = (ListView) findViewById(R.id.articles);

        viewAdapter = new ArrayAdapter<Article>(this, R.layout.articleview, library) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Utils.ViewHolder viewHolder = Utils.GetViewHolder(getContext(), convertView, parent, R.layout.articleview);


                TextView title = (TextView) viewHolder.getView(R.id.title);
                TextView author = (TextView) viewHolder.getView(R.id.author);
                TextView date = (TextView) viewHolder.getView(R.id.date);
                final ImageView imageView = (ImageView) viewHolder.getView(R.id.image);

                // The same item object is used for the tag and for the later tag check, so the
                // comparison is by identity.
                final Article item = getItem(position);
                imageView.setTag(item); // a reused row takes only the picture of its latest item
                title.setText(item.title);
                author.setText(item.author);
                // Show only the date part of the creation timestamp
                if (item.creation.length() > 10) {
                    // A creation longer than ten characters shows only its first ten; one of ten
                    // or fewer characters is shown whole.
                    date.setText(item.creation.substring(0, 10));
                } else {
                    date.setText(item.creation);
                }
                // A download is posted on every bind, including when a row is rebound during
                // scrolling, since no bitmap is kept here.
                WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = Utils.downloadBitmap(ArtileListActivity.this, item.pic);
                        WorkThread.sWorkThread.mUIHandler.obtainMessage(-1, new Runnable() {
                            @Override
                            public void run() {
                                // A row shows item A, scrolls, and is rebound to B, so its tag
                                // becomes B; when A's download arrives the tag no longer equals A
                                // and the bitmap is dropped.
                                if (imageView.getTag() == item) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }).sendToTarget();
                    }
                }).sendToTarget();

                return viewHolder.getConvertView();
            }
        };

        articles.setAdapter(viewAdapter);
        articles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click with no row view does nothing.
                if (view != null) {
                    Article article = library.get(position);
                    Intent it = new Intent(view.getContext(), ArticleDisplayActivity.class);
                    it.putExtra("url", article.url);
                    it.putExtra("title", article.title);
                    startActivity(it);
                }
            }
        });

        WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable() {
            @Override
            public void run() {
                // The intent is final so this runnable can read the type id from it on the worker
                // thread.
                final List<Article> result = Article.retrieveAll(it.getStringExtra("article_type_id"));
                if (!result.isEmpty()) {
                    WorkThread.sWorkThread.mUIHandler.obtainMessage(-1, new Runnable() {
                        @Override
                        public void run() {
                            // the list view reads the library on this thread only
                            for (final Article i : result) {
                                library.add(i);
                            }
                            viewAdapter.notifyDataSetChanged();
                        }
                    }).sendToTarget();
                }
            }
        }).sendToTarget();
    }

    /**
     * Same bar as the category screen: back closes the screen, share is hidden, and the title
     * comes from the "title" extra.
     */
    private void setupActionBar(Intent it) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.myactionbar);
        View actionbarView = actionBar.getCustomView();

        ((ImageButton) actionbarView.findViewById(R.id.left_imbt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton imageButton = (ImageButton) actionbarView.findViewById(R.id.right_imbt);
        imageButton.setImageResource(R.drawable.ic_share);
        imageButton.setVisibility(View.INVISIBLE);

        ((TextView) actionbarView.findViewById(R.id.title)).setText(it.getStringExtra("title"));

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
