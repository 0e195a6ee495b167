/*
 * Registration screen whose two text links, for the privacy terms and the usage agreement, each
 * open ArticleDisplayActivity with a title and an address as extras, shown under a custom action
 * bar with a back button, a hidden right button and a fixed title.
 */
package edu.talvetra.YRYY;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class UserRegisterActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		setupActionBar();
		((TextView)findViewById(R.id.tvPrivacy)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(UserRegisterActivity.this.getBaseContext(), ArticleDisplayActivity.class);
		        intent.putExtra("title", "隐私条例");
		        intent.putExtra("url", "http://www.app-site.example/privacy.html");
		        startActivity(intent);
			}
		});
		
		((TextView)findViewById(R.id.tvUseAgreement)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(UserRegisterActivity.this.getBaseContext(), ArticleDisplayActivity.class);
		        intent.putExtra("title", "使用协议");
		        intent.putExtra("url", "http://www.app-site.example/agreement.html");
		        startActivity(intent);
			}
		});
	}

	/**
	 * Fills the support action bar with the shared custom layout; the left button finishes this
	 * activity, and the right one is made INVISIBLE rather than GONE, so it still takes up its
	 * space. The display options then show only the custom view.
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
		((ImageButton)actionbarView.findViewById(R.id.right_imbt)).setVisibility(View.INVISIBLE);
		((TextView)actionbarView.findViewById(R.id.title)).setText("注册");
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
}
