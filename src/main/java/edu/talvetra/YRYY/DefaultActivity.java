/*
 * Main screen with three tabs, each a fragment in one container. All three fragments are added
 * once and switched with show and hide. On first creation it also starts the shared WorkThread and
 * spins until its handler is set, because other screens post work to it. Each tab button sets the
 * full state of all three tabs, the title, the right bar button and moreAction. The right bar
 * button runs whichever moreAction is current. The study tab starts selected.
 */
package edu.talvetra.YRYY;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DefaultActivity extends ActionBarActivity {

    TextView title;

    ChangeColorIconWithText featuredButton;
    ChangeColorIconWithText studyButton;
    ChangeColorIconWithText userButton;

    LinearLayout layoutFeatured;
    LinearLayout layoutStudy;
    LinearLayout layoutUser;
    ImageButton actionBarRightButton;

    /**
     * Points to one of the three actions below; it is set in onCreate and changed on every tab
     * switch.
     */
    Runnable moreAction;

    /**
     * Opens the category screen and passes the bar title as the "title" extra.
     */
    Runnable featuredMoreAction = new Runnable() {
        @Override
        public void run() {
            Intent it = new Intent(DefaultActivity.this, ArticleTypeActivity.class);
            it.putExtra("title", "推荐分类");
            startActivity(it);
        }
    };
    Runnable studyMoreAction = new Runnable() {
        @Override
        public void run() {
            Intent it = new Intent(DefaultActivity.this, StudyListActivity.class);
            startActivity(it);
        }
    };
    Runnable userMoreAction = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(DefaultActivity.this, "To Be Done!", Toast.LENGTH_LONG).show();
        }
    };


    Fragment featuredFragment;
    Fragment studyFragment;
    Fragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        setupActionBar();

        // The thread is static, so only the first onCreate in a process starts it; later ones
        // reuse it.
        if (WorkThread.sWorkThread == null) {
            WorkThread.sWorkThread = new WorkThread();
            // The busy wait that follows must finish before any screen posts to mHandler, or that
            // post would hit a null handler.
            WorkThread.sWorkThread.start();
            // Wait until the worker thread's handler is ready
            while (WorkThread.sWorkThread.mHandler == null);
        }

        featuredFragment = new FeaturedFragment();
        studyFragment = new StudyFragment();
        userFragment = new UserFragment();

        // Adding all three fragments and hiding two of them in one transaction means a tab switch
        // only changes visibility, and each fragment keeps its views.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, featuredFragment);
        transaction.add(R.id.content, studyFragment);
        transaction.add(R.id.content, userFragment);

        transaction.hide(featuredFragment);
        transaction.hide(userFragment);
        transaction.show(studyFragment);

        transaction.commit();

        // Matches the study fragment shown above and the study icon alpha set below.
        moreAction = studyMoreAction;

        layoutFeatured = (LinearLayout) findViewById(R.id.layoutFeatured);
        layoutStudy = (LinearLayout) findViewById(R.id.layoutStudy);
        layoutUser = (LinearLayout) findViewById(R.id.layoutUser);


        featuredButton = (ChangeColorIconWithText) findViewById(R.id.btnFeatured);
        featuredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler sets all three tabs: alpha 1 and 0xFFA13436 for the chosen tab,
                // alpha 0 and 0xFFCD4449 for the other two.
                featuredButton.setIconAlpha(1.0f);
                userButton.setIconAlpha(0.0f);
                studyButton.setIconAlpha(0.0f);

                layoutFeatured.setBackgroundColor(0xFFA13436);
                layoutStudy.setBackgroundColor(0xFFCD4449);
                layoutUser.setBackgroundColor(0xFFCD4449);

                moreAction = featuredMoreAction;

                title.setText("推荐音乐");
                actionBarRightButton.setVisibility(View.VISIBLE);
                actionBarRightButton.setImageResource(R.drawable.ic_more);

                // The active tab's button is made unclickable so tapping it again does nothing,
                // and the other two are enabled again.
                featuredButton.setClickable(false);
                userButton.setClickable(true);
                studyButton.setClickable(true);

                getSupportFragmentManager().beginTransaction().hide(userFragment).hide(studyFragment).show(featuredFragment).commit();
            }
        });

        userButton = (ChangeColorIconWithText) findViewById(R.id.btnUser);
        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featuredButton.setIconAlpha(0.0f);
                userButton.setIconAlpha(1.0f);
                studyButton.setIconAlpha(0.0f);

                layoutFeatured.setBackgroundColor(0xFFCD4449);
                layoutStudy.setBackgroundColor(0xFFCD4449);
                layoutUser.setBackgroundColor(0xFFA13436);

                moreAction = userMoreAction;

                title.setText("我的");
                // The right button is hidden on this tab and keeps the icon from the last tab.
                actionBarRightButton.setVisibility(View.INVISIBLE);

                featuredButton.setClickable(true);
                userButton.setClickable(false);
                studyButton.setClickable(true);

                getSupportFragmentManager().beginTransaction().show(userFragment).hide(studyFragment).hide(featuredFragment).commit();
            }
        });

        studyButton = (ChangeColorIconWithText) findViewById(R.id.btnStudy);
        // Gives the study tab its selected look at start, matching the fragment shown and
        // moreAction.
        studyButton.setIconAlpha(1.0f);
        studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featuredButton.setIconAlpha(0.0f);
                userButton.setIconAlpha(0.0f);
                studyButton.setIconAlpha(1.0f);

                layoutFeatured.setBackgroundColor(0xFFCD4449);
                layoutStudy.setBackgroundColor(0xFFA13436);
                layoutUser.setBackgroundColor(0xFFCD4449);

                moreAction = studyMoreAction;

                title.setText("彝人彝语");
                actionBarRightButton.setVisibility(View.VISIBLE);
                actionBarRightButton.setImageResource(R.drawable.ic_more2);

                featuredButton.setClickable(true);
                userButton.setClickable(true);
                studyButton.setClickable(false);

                getSupportFragmentManager().beginTransaction().hide(userFragment).show(studyFragment).hide(featuredFragment).commit();
            }
        });
    }

    /**
     * Hides the left button and keeps the title and right button in fields so the tab handlers can
     * change them.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.myactionbar);
        View actionbarView = actionBar.getCustomView();

        ImageButton imageButton = (ImageButton) actionbarView.findViewById(R.id.left_imbt);
        imageButton.setVisibility(View.INVISIBLE);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        title = (TextView) actionbarView.findViewById(R.id.title);
        title.setText("彝人彝语");

        actionBarRightButton = (ImageButton) actionbarView.findViewById(R.id.right_imbt);
        actionBarRightButton.setImageResource(R.drawable.ic_more2);
        actionBarRightButton.setContentDescription("更多");
        actionBarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moreAction is set in onCreate before any click can be handled, so it is not null
                // here.
                moreAction.run();
            }
        });
    }
}
