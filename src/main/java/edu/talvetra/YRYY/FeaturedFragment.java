/*
 * Shows the featured music articles, the ones Article.retrieveAll returns for "4", as a list with
 * pictures, and opens MusicPlayerActivity for a tapped row. onActivityCreated builds the adapter
 * over library. updateLibrary is called from onResume and onHiddenChanged; it fetches on
 * WorkThread's worker handler only while library is empty, and a job on the UI handler fills
 * library. Each row's picture is downloaded on every getView call and shown only if the row still
 * holds that item.
 */
package edu.talvetra.YRYY;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FeaturedFragment extends Fragment {
	ListView featuredMusics;
	ArrayAdapter<Article> viewAdapter;
	/**
	 * Backs the adapter; it stays empty when a fetch returns nothing, so the next resume or
	 * visibility change tries again.
	 */
	ArrayList<Article> library = new ArrayList<Article>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.featuredmusic, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		featuredMusics = (ListView) getView().findViewById(R.id.featuredMusic);
		viewAdapter = new ArrayAdapter<Article>(getActivity(),
				R.layout.musicview, library) {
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

					// Every bind posts a fresh download, including rows rebound while scrolling;
					// the bitmap comes back through the UI handler.
					WorkThread.sWorkThread.mHandler
							.obtainMessage(
									-1,
									new Runnable() {

										public void run() {

											final Bitmap bitmap = Utils
													.downloadBitmap(
															getActivity(),
															item.pic);

											WorkThread.sWorkThread.mUIHandler
													.obtainMessage(-1,
															new Runnable() {
																public void run() {
																	// A reference check against the tag set above: if
																	// the row was reused for another item meanwhile, the
																	// tag differs and this bitmap is dropped.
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
					// position indexes library directly because library is the adapter's own list.
					Article item = library.get(position);
					// send an intent to play the selected music

					Intent intent = new Intent(getActivity(),
							MusicPlayerActivity.class);
					intent.putExtra("article_type_id", item.id);
					// For title A by author B, the player's title reads 正在播放:A(B); the article id
					// goes under article_type_id.
					intent.putExtra("title",
							new StringBuilder().append("正在播放:")
									.append(item.title).append("(")
									.append(item.author).append(")").toString());
					startActivity(intent);
				}
			}
		});
	}

	private void updateLibrary() {
		// The emptiness check runs before the fetch finishes, so back-to-back calls, such as
		// onResume followed by onHiddenChanged, can each post a fetch. The check inside the UI job
		// keeps the list from being filled twice.
		if (library.isEmpty()) {
			Log.d("FeaturedFragment", ":updateLibrary");
			WorkThread.sWorkThread.mHandler
					.obtainMessage(
							-1,
							new Runnable() {

								public void run() {
									final List<Article> result = Article
											.retrieveAll("4");
									if (!result.isEmpty()) {
										WorkThread.sWorkThread.mUIHandler
												.obtainMessage(-1,
														new Runnable() {
															public void run() {
																if (!library.isEmpty()) return; // an earlier call has filled it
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
	}

	@Override
	public void onResume() {
		super.onResume();

		updateLibrary();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// This runs on both hiding and showing; with a full library it does nothing.
		updateLibrary();
	}
}
