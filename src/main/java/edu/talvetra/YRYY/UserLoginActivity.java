/*
 * Shows the login screen: the register link opens UserRegisterActivity, and a custom action bar
 * gives a back button that finishes this screen, a hidden right button and the title text.
 */
package edu.talvetra.YRYY;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class UserLoginActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		setupActionBar();
		((TextView)findViewById(R.id.tvRegister)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				startActivity(new Intent(UserLoginActivity.this, UserRegisterActivity.class));
			}
		});
	}

	private void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();
		// The custom view must be set before getCustomView, which returns the inflated layout used
		// for the lookups below.
		actionBar.setCustomView(R.layout.myactionbar);
		View actionbarView = actionBar.getCustomView();
		((ImageButton)actionbarView.findViewById(R.id.left_imbt)).setOnClickListener(new android.view.View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				finish();
			}
		});
		((ImageButton)actionbarView.findViewById(R.id.right_imbt)).setVisibility(View.INVISIBLE);
		((TextView)actionbarView.findViewById(R.id.title)).setText("登录");
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the custom layout is
		// shown without the default title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
}
