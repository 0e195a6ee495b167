/*
 * Shows the dialogues of one study, chosen by the study_id extra, as a list and opens
 * DialogueActivity for a tapped row. The action bar is replaced by a custom view whose left button
 * closes the screen and whose title comes from the title extra. The list starts empty; rows are
 * fetched through WorkThread's mHandler and appended through mUIHandler, after which the adapter
 * is told to redraw.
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

public class StudyContentActivity extends ActionBarActivity {

    ArrayList<Dialogue> library = new ArrayList<Dialogue>();
    ListView contents;
    ArrayAdapter<Dialogue> viewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_content);

        contents = (ListView)findViewById(R.id.contents);
        // Each row fills three text fields from its Dialogue through the holder that
        // Utils.GetViewHolder returns for the studycontent layout, given the row's convertView.
        viewAdapter = new ArrayAdapter<Dialogue>(this, R.layout.studycontent, library) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Utils.ViewHolder holder = Utils.GetViewHolder(getContext(), convertView, parent, R.layout.studycontent);
                Dialogue item = getItem(position);
                YiTextView title_y = (YiTextView)holder.getView(R.id.title_y);
                title_y.setText(item.title_y);
                TextView title_h = (TextView)holder.getView(R.id.title_h);
                title_h.setText(item.title_h);
                TextView source = (TextView)holder.getView(R.id.source);
                source.setText(item.source);
                return holder.getConvertView();
            }
        };
        contents.setAdapter(viewAdapter);
        contents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The three extras identify the dialogue for DialogueActivity and give it its
                // title.
                if (view != null) {
                    Dialogue item = library.get(position);
                    Intent intent = new Intent(view.getContext(), DialogueActivity.class);
                    intent.putExtra("study_id", item.study_id);
                    intent.putExtra("content_id", item.id);
                    intent.putExtra("title", item.title_h);
                    startActivity(intent);
                }
            }
        });

        final Intent intent = getIntent();
        setupActionBar(intent);

        WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable() {
            @Override
            public void run() {
                final List<Dialogue> result = Dialogue.retrieveAll(intent.getStringExtra("study_id"));
                // An empty result posts nothing, so the list stays blank.
                if (!result.isEmpty()) {
                    WorkThread.sWorkThread.mUIHandler.obtainMessage(-1, new Runnable() {
                        @Override
                        public void run() {
                            // the list view reads the library on this thread only
                            for (Dialogue i : result) {
                                library.add(i);
                            }
                            viewAdapter.notifyDataSetChanged();
                        }
                    }).sendToTarget();
                }
            }
        }).sendToTarget();
    }

    private void setupActionBar(final Intent intent){
        ActionBar actionBar = getSupportActionBar();
        // The custom view only shows because the display options are set to DISPLAY_SHOW_CUSTOM at
        // the end of this method.
        actionBar.setCustomView(R.layout.myactionbar);
        View actionbarView = actionBar.getCustomView();
        ImageButton imageButton = (ImageButton)actionbarView.findViewById(R.id.left_imbt);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imageButton = (ImageButton)actionbarView.findViewById(R.id.right_imbt);
        imageButton.setImageResource(R.drawable.ic_share);
        // INVISIBLE hides the share button but keeps its space in the custom layout.
        imageButton.setVisibility(View.INVISIBLE);
        TextView title = (TextView)actionbarView.findViewById(R.id.title);
        title.setText(intent.getStringExtra("title"));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

}
