/*
 * Lists article categories and opens a screen for the one tapped. onCreate sets up the action bar
 * and binds an adapter over library. It then posts ArticleType.retrieveAll to the worker handler
 * so the fetch runs off the UI thread, and posts the result back to the UI handler to fill
 * library. It needs WorkThread.sWorkThread and both of its handlers to exist before it runs. Type
 * "4" goes to the music list and every other type goes to the article list.
 */
package edu.talvetra.YRYY;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArticleTypeActivity extends ActionBarActivity {

    ListView types;
    /**
     * Starts empty; the adapter wraps this same list, so rows appear only after items are added
     * and notifyDataSetChanged runs.
     */
    ArrayList<ArticleType> library = new ArrayList<ArticleType>();
    ArrayAdapter<ArticleType> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_type);

        Intent it = getIntent();
        setupActionBar(it);

        types = (ListView) findViewById(R.id.types);
        adapter = new ArrayAdapter<ArticleType>(this, R.layout.articletypeview, library) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are built from the articletypeview layout, and only the type text changes
                // per position.
                Utils.ViewHolder viewHolder = Utils.GetViewHolder(getContext(), convertView, parent, R.layout.articletypeview);

                TextView textView = (TextView) viewHolder.getView(R.id.type);
                textView.setText(getItem(position).type);
                return viewHolder.getConvertView();
            }
        };
        types.setAdapter(adapter);
        types.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes library directly, which matches what the adapter shows because
                // the adapter wraps the same list.
                ArticleType articleType = library.get(position);
                // Type "4" is music and has its own list screen
                if (articleType.id.compareTo("4") != 0) {
                    // Other types pass their id and name, so the list screen can fetch that type
                    // and title its bar.
                    Intent it = new Intent(getApplicationContext(), ArtileListActivity.class);
                    it.putExtra("title", articleType.type);
                    it.putExtra("article_type_id", articleType.id);
                    startActivity(it);
                } else {
                    Intent it = new Intent(getApplicationContext(), MusicListActivity.class);
                    startActivity(it);
                }
            }
        });

        // The fetch runs on the worker thread, and only its result is handed back to the UI
        // thread.
        WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable() {
            @Override
            public void run() {
                final List<ArticleType> result = ArticleType.retrieveAll();
                // An empty result posts nothing back, so the list stays empty with no message to
                // the user.
                if (!result.isEmpty()) {
                    WorkThread.sWorkThread.mUIHandler.obtainMessage(-1, new Runnable() {
                        @Override
                        public void run() {
                            // the list view reads the library on this thread only
                            for (final ArticleType i : result) {
                                library.add(i);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }).sendToTarget();
                }
            }
        }).sendToTarget();
    }

    /**
     * Builds the custom bar: the left button closes the screen, the right button is hidden, and
     * the title comes from the "title" extra.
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
        // INVISIBLE keeps the button's space in the layout, so the title keeps its position from
        // the bar layout.
        imageButton.setVisibility(View.INVISIBLE);

        ((TextView) actionbarView.findViewById(R.id.title)).setText(it.getStringExtra("title"));

        // Only the custom view is shown, in place of the default title and home parts of the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
