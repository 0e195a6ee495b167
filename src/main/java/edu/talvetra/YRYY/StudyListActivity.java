/*
 * Shows a list of study categories and opens the content screen for a tapped one. The categories
 * are fetched on the work thread and handed to the UI handler, which appends them to the shared
 * library list and refreshes the adapter. Each row shows a name and level, and its picture is
 * downloaded on the work thread and then set on the UI thread. Tapping a row passes that
 * category's id and name to the content screen.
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

public class StudyListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the list view is looked up below.
		setContentView(R.layout.activity_study_list);
				
        setupActionBar();
        
		studylist = (ListView)findViewById(R.id.studylist);
		
		// The adapter wraps the library list itself, so appending to library and calling
		// notifyDataSetChanged refreshes the rows.
		adapter = new ArrayAdapter<DialogueCategory>(this, R.layout.studydataview, library){
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				// convertView is passed in so that a recycled row can be reused.
				Utils.ViewHolder viewHolder = Utils.GetViewHolder(getContext(), convertView, parent, R.layout.studydataview);
				
				final DialogueCategory item = getItem(position);
				
				TextView nameView = (TextView)viewHolder.getView(R.id.name);
				nameView.setText(item.name);
				TextView levelView = (TextView)viewHolder.getView(R.id.level);
				levelView.setText(item.level);
				
				final ImageView imageView = (ImageView)viewHolder.getView(R.id.image);
				imageView.setTag(item); // a reused row takes only the picture of its latest item
				// download the image on the work thread, then show it on the UI thread
				WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable(){
					@Override
					public void run(){
						final Bitmap bitmap = Utils.downloadBitmap(StudyListActivity.this, item.image);
						WorkThread.sWorkThread.mUIHandler.obtainMessage(-1, new Runnable(){
							@Override
							public void run(){
								// This identity check compares against the tag set above, so a
								// bitmap that arrives after the row was rebound to another item is
								// dropped.
								if(imageView.getTag() == item){
									imageView.setImageBitmap(bitmap);
								}
							}
						}).sendToTarget();
					}
				}).sendToTarget();
				return viewHolder.getConvertView();
			}
		};
		
		studylist.setAdapter(adapter);
		
		studylist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		        Intent intent = new Intent(view.getContext(), StudyContentActivity.class);
		        
		        // position indexes library directly, because the adapter is backed by that same
		        // list.
		        DialogueCategory category = library.get(position);
		        intent.putExtra("study_id", category.id);
		        intent.putExtra("title", category.name);
		        startActivity(intent);
		    }
		});
		
		WorkThread.sWorkThread.mHandler.obtainMessage(-1, new Runnable(){
			@Override
			public void run(){
				final List<DialogueCategory> result = DialogueCategory.getDialogueCategories();
				
				// An empty result posts nothing, so the list stays as it is.
				if(!result.isEmpty()){
					WorkThread.sWorkThread.mUIHandler.obtainMessage(-1, new Runnable(){
						@Override
						public void run(){
							// the list view reads the library on this thread only
							for(DialogueCategory d : result){
								library.add(d);
							}
							adapter.notifyDataSetChanged();
						}
					}).sendToTarget();
				}
			}
		}).sendToTarget();
	}
	
	/**
	 * Sets up the custom action bar: the left button closes the screen, the right button is
	 * hidden, and the title is fixed.
	 */
	private void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.myactionbar);
		View actionbarView = actionBar.getCustomView();
		((ImageButton)actionbarView.findViewById(R.id.left_imbt)).setOnClickListener(new android.view.View.OnClickListener(){ 
			 @Override
			 public void onClick(View v) {
			 	finish();
			 }
		});
		ImageButton rightButton = (ImageButton)actionbarView.findViewById(R.id.right_imbt);
		rightButton.setImageResource(R.drawable.ic_share);
		// INVISIBLE keeps the button's space, so the title does not shift.
		rightButton.setVisibility(View.INVISIBLE);
		((TextView)actionbarView.findViewById(R.id.title)).setText("学习资料");
		// Only the custom view is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	ListView studylist;
	/**
	 * The adapter and the click listener share this list, and it is filled only on the UI thread.
	 */
	ArrayList<DialogueCategory> library = new ArrayList<DialogueCategory>();
	ArrayAdapter<DialogueCategory> adapter;
}
