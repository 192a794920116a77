/*
 * Screen for one activity-feed post. It implements the detail fragment's callbacks, so it can
 * stack a likes fragment on top and show progress in the action bar. isLikesFragmentVisible
 * records which view is on top; it decides what Up does, which data a refresh requests, and it is
 * cleared on back. The busy state is kept in savedBusyWait, so progress requested before the
 * options menu exists is shown once onCreateOptionsMenu runs.
 */
package com.zaldetra.myit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Comment;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.fragments.ActivityFeedPostDetailFragment;
import com.zaldetra.myit.fragments.ActivityFeedPostLikesFragment;
import com.zaldetra.myit.fragments.MyitBaseFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.MenuHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

import java.util.List;

/**
 * UI Activity for a single ActivityFeed Post
 */
public class ActivityFeedPostDetailActivity extends AppCompatActivity implements ActivityFeedPostDetailFragment.Callbacks {

    private String providerSourceName;
    /**
     * Stays null when the launching intent has no "stream_item_id" extra. It is passed as-is to
     * the likes and comments requests.
     */
    private String itemId = null;
    private Menu actionBarMenu;
    private DataProvider mDataProvider;

    private boolean isLikesFragmentVisible = false;
    private boolean savedBusyWait = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DialogThemeHelper.isPhone(this)) setTheme(R.style.MaterialTheme);
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);

        if (getIntent().hasExtra("providerSourceName")) {
            providerSourceName = getIntent().getStringExtra("providerSourceName");
        }

        if (getIntent().hasExtra("stream_item_id")) {
            itemId = getIntent().getStringExtra("stream_item_id");
        }
        setContentView(R.layout.activity_feed_post_detail);
        ToolbarHelper.setToolbarWithUpButton(this);
        // With an action bar, refreshing goes through the menu item, so the layout's own refresh
        // button is hidden; without one, the button is shown instead.
        if (getSupportActionBar() != null) {
            final View refreshButton = findViewById(R.id.post_refresh_btn);
            refreshButton.setVisibility(View.GONE);
        } else {
            final View refreshButton = findViewById(R.id.post_refresh_btn);
            refreshButton.setVisibility(View.VISIBLE);
        }
        mDataProvider = DataProviderFactory.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // While the likes fragment is on top, Up pops it through onBackPressed, which also
                // resets the flag and subtitle, instead of closing the screen.
                if (isLikesFragmentVisible) {
                    onBackPressed();
                } else {
                    finish();
                }
                return true;
            case R.id.menu_refresh:
                // A null view is fine because onRefreshClick never reads its parameter.
                onRefreshClick(null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_only, menu);
        actionBarMenu = menu;
        // Replays a busy state that showBusyWait recorded before the menu existed.
        if (savedBusyWait) {
            MenuHelper.showActionBarProgress(actionBarMenu, R.id.menu_refresh, true);
        }
        return true;
    }

    public void onRefreshClick(View view) {
        // Returns without requesting anything when the connectivity check reports false.
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(this)) {
            return;
        }

        // Reloads whichever list is on top: likes when the likes fragment is showing, otherwise
        // comments, both keyed by itemId.
        if (isLikesFragmentVisible) {
            mDataProvider.likes(new DataListener<List<Like>>() {
                @Override
                public void onSuccess(List<Like> likes) {
                }

                @Override
                public void onError(ErrorCode errorCode) {

                }
            }, itemId);
        } else {
            mDataProvider.comments(new DataListener<List<Comment>>() {
                @Override
                public void onSuccess(List<Comment> list) {

                }

                @Override
                public void onError(ErrorCode errorCode) {

                }
            }, itemId);
        }
    }

    @Override
    public void onLikesSelected(final String itemId) {
        final Bundle args = new Bundle();
        // Uses the same key as the launching intent's extra, so the likes fragment reads the post
        // id under the name this activity received it.
        args.putString("stream_item_id", itemId);
        final MyitBaseFragment fragment = new ActivityFeedPostLikesFragment();
        // The fragment's title string serves as the action-bar subtitle, the fragment tag and the
        // back-stack entry name.
        final String likes = getString(fragment.getTitleResource());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(likes);
        }
        fragment.setArguments(args);
        // add rather than replace keeps the detail fragment underneath, and addToBackStack lets
        // back remove only the likes fragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, likes)
                .addToBackStack(likes)
                .commit();
        isLikesFragmentVisible = true;
    }

    @Override
    public void onBackPressed() {
        // Resets the flag and subtitle before super.onBackPressed pops the likes fragment, so Up
        // and refresh act on the detail view again.
        if (isLikesFragmentVisible) {
            isLikesFragmentVisible = false;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(null);
            }
        }
        super.onBackPressed();
    }

    /*
     * Remembers the busy/wait state so that the progress spinner can be shown once the options menu
     * is created, and toggles the spinner if the menu already exists.
     */
    @Override
    public void showBusyWait(final boolean inProgress) {
        // A repeated call with the same value returns here, so the menu is only updated when the
        // state actually changes.
        if (savedBusyWait == inProgress) {
            return;
        }
        savedBusyWait = inProgress;
        if (actionBarMenu != null) {
            MenuHelper.showActionBarProgress(actionBarMenu, R.id.menu_refresh, inProgress);
        }
    }
}
