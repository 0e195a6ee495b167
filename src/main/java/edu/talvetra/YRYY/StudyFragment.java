/*
 * Home list of the dialogues for study "1", each row with a picture loaded in the background. The
 * list loads through updateLibrary, which runs on every resume and every hide or show change and
 * fetches only while the library is empty, so a call after rows have arrived fetches nothing. Taps
 * open DialogueActivity with the row's study id, content id and title.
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

public class StudyFragment extends Fragment {
    ListView articles;
    ArrayList<Dialogue> library = new ArrayList<Dialogue>();
    ArrayAdapter<Dialogue> viewAdapter;

    /**
     * Fragments need a public no-argument constructor so that the system can recreate them.
     */
    public StudyFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_study, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the layout inflated in onCreateView, which has already run by this
        // point.
        articles = (ListView)getView().findViewById(R.id.articles);

        viewAdapter = new ArrayAdapter<Dialogue>(getActivity(), R.layout.studyhomeview, library) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Utils.ViewHolder holder = Utils.GetViewHolder(getContext(), convertView, parent, R.layout.studyhomeview);
                final Dialogue item = getItem(position);
                // A null item gets the row back as it is, with no text or picture bound.
                if (item == null){
                    return holder.getConvertView();
                }

                final ImageView imageView = (ImageView)holder.getView(R.id.image);
                imageView.setTag(item); // a reused row takes only the picture of its latest item

                YiTextView title_y = (YiTextView)holder.getView(R.id.title_y);
                title_y.setText(item.title_y);

                TextView title_h = (TextView)holder.getView(R.id.title_h);
                title_h.setText(item.title_h);

                TextView source = (TextView)holder.getView(R.id.source);
                source.setText(item.source);

                // Every bind starts a new download, including rebinding the same item when its row
                // scrolls back into view.
                WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = Utils.downloadBitmap(getActivity(), item.image_url);
                        WorkThread.sWorkThread.mUIHandler.obtainMessage(-1, new Runnable() {
                            @Override
                            public void run() {
                                // Compared by identity: if the row was bound to another item while
                                // the download ran, this bitmap belongs to the old item and is
                                // dropped.
                                if (imageView.getTag() == item) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }).sendToTarget();
                    }
                }).sendToTarget();
                return holder.getConvertView();
            }
        };

        articles.setAdapter(viewAdapter);
        articles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (view != null) {
                    Dialogue item = library.get(position);
                    Intent intent = new Intent(getActivity(), DialogueActivity.class);
                    intent.putExtra("study_id", item.study_id);
                    intent.putExtra("content_id", item.id);
                    intent.putExtra("title", item.title_h);

                    startActivity(intent);
                }
            }
        });
    }

    private void updateLibrary(){
        // Skipping when rows are present keeps repeated resumes and show or hide changes from
        // fetching and appending the list again.
        if (library.isEmpty()){
            Log.d("StudyFragment", ":updateLibrary");
            WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable() {
                @Override
                public void run() {
                    final List<Dialogue> result = Dialogue.retrieveAll("1");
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
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLibrary();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called both when the fragment is hidden and when it is shown; once rows exist, the empty
        // check in updateLibrary makes either call do nothing.
        super.onHiddenChanged(hidden);
        updateLibrary();
    }

}
