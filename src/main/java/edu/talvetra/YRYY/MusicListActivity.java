/*
 * Shows the same featured articles, Article.retrieveAll for "4", as a screen of its own with a
 * custom bar titled 推荐音乐 and a back button. onCreate sets up the bar, binds the adapter to library
 * and posts one fetch to WorkThread's worker handler, whose result a job on the UI handler adds to
 * library. Rows load their pictures on the worker thread and drop them if the row has been reused.
 * A tap opens MusicPlayerActivity with the article id and a display title.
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

public class MusicListActivity extends ActionBarActivity {
	ListView featuredMusics;
	ArrayAdapter<Article> viewAdapter;
	/**
	 * Filled once from onCreate's fetch; an empty result leaves it empty, and nothing fetches
	 * again.
	 */
	ArrayList<Article> library = new ArrayList<Article>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featuredmusic);

		setupActionBar();

		featuredMusics = (ListView) findViewById(R.id.featuredMusic);
		// The adapter keeps a reference to library, so adding to that list and calling
		// notifyDataSetChanged is enough to refresh the rows.
		viewAdapter = new ArrayAdapter<Article>(this, R.layout.musicview,
				library) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Utils.ViewHolder holder = Utils.GetViewHolder(getContext(),
						convertView, parent, R.layout.musicview);

				final Article item = this.getItem(position);
				if (item != null) {
					final ImageView img = (ImageView) holder
							.getView(R.id.image);
					img.setTag(item); // a reused row takes only the picture of its latest item
					final TextView title = (TextView) holder
							.getView(R.id.title);
					title.setText(item.title);

					TextView author = (TextView) holder.getView(R.id.author);
					author.setText("歌手:" + item.author);
					
					TextView author2 = (TextView) holder.getView(R.id.author2);
					author2.setText(item.author);

					// Each bind starts its own download, so a row scrolled back into view fetches
					// its picture again.
					WorkThread.sWorkThread.mHandler
							.obtainMessage(-1, new Runnable() {

								public void run() {

									final Bitmap bitmap = Utils
											.downloadBitmap(MusicListActivity.this,
													item.pic);

									WorkThread.sWorkThread.mUIHandler
											.obtainMessage(-1, new Runnable() {
												public void run() {
													// The identity check against the tag set in getView
													// drops a bitmap that arrives after the row was
													// rebound to another article.
													if (img.getTag() == item) {
														img.setImageBitmap(bitmap);
													}
												}
											}).sendToTarget();
								}
							}).sendToTarget();
				}
				return holder.getConvertView();
			}
		};
		featuredMusics.setAdapter(viewAdapter);
		featuredMusics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (view != null) {
					Article item = library.get(position);
					// send an intent to play the selected music

					Intent intent = new Intent(getApplicationContext(),
							MusicPlayerActivity.class);
					// MusicPlayerActivity gets the article id as article_type_id and a title such
					// as 正在播放:A(B) for title A by author B.
					intent.putExtra("article_type_id", item.id);
					intent.putExtra("title",
							new StringBuilder().append("正在播放:")
									.append(item.title).append("(")
									.append(item.author).append(")").toString());
					startActivity(intent);
				}
			}
		});

        WorkThread.sWorkThread.mHandler
        .obtainMessage(
        -1,
        new Runnable() {
        public void run() {
		// This runs on the worker thread. Unlike the fragment, there is no emptiness guard,
		// because onCreate posts this fetch once for each activity instance.
		final List<Article> result = Article
				.retrieveAll("4");
		if (!result.isEmpty()) {
			WorkThread.sWorkThread.mUIHandler
					.obtainMessage(-1, new Runnable() {
						public void run() {
							// the list view reads the library on this thread only
							for (Article item : result) {
								library.add(item);
							}
							viewAdapter.notifyDataSetChanged();
						}
					}).sendToTarget();
		}
        }
        }).sendToTarget();
	}

	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.myactionbar);
		final View actionbarView = actionBar.getCustomView();

		final ImageButton leftBack = (ImageButton) actionbarView
				.findViewById(R.id.left_imbt);
		leftBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final ImageButton rightShare = (ImageButton) actionbarView
				.findViewById(R.id.right_imbt);
		rightShare.setImageResource(R.drawable.ic_share);
		// INVISIBLE rather than GONE keeps the button's space, so the bar keeps the same layout as
		// on screens that show the button.
		rightShare.setVisibility(View.INVISIBLE);

		final TextView title = (TextView) actionbarView
				.findViewById(R.id.title);
		title.setText("推荐音乐");

		// Setting only DISPLAY_SHOW_CUSTOM clears the default title and home items, leaving just
		// the custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
}
