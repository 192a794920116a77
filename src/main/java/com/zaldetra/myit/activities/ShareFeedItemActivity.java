/*
 * Sends a share of one feed item when the send menu item is chosen, then closes the screen.
 * onCreate reads the item id and its text from the intent and passes the text to the share
 * fragment found in the layout. share() reads the fragment's message and mention at the moment of
 * sending, so the request uses whatever is typed then. The mSending flag blocks a second request
 * while one is running and is cleared only when the request fails, so the user can try again.
 */
package com.zaldetra.myit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.fragments.ShareFeedItemFragment;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.ToolbarHelper;

/**
 * Shares the feed item "feed_item_id" (its text in "feed_item_text") to the activity feed, with a
 * message and an optional mention picked in ShareFeedItemFragment. Finishes with RESULT_OK once
 * the server has taken the share.
 */
public class ShareFeedItemActivity extends AppCompatActivity {

    private ShareFeedItemFragment mShareFragment;
    private String mFeedItemId;
    /**
     * Set when a request starts. It is reset only in onError, because on success the activity
     * finishes.
     */
    private boolean mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView, so the views inflated from
        // the layout use it.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_feed_item);
        ToolbarHelper.setToolbarWithUpButton(this);

        mFeedItemId = getIntent().getStringExtra("feed_item_id");
        mShareFragment = (ShareFeedItemFragment) getSupportFragmentManager().findFragmentById(R.id.shareFeedItemFragment);
        mShareFragment.setFeedText(getIntent().getStringExtra("feed_item_text"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mShareFragment.hideKeyboard();
            finish();
            return true;
        } else if (item.getItemId() == R.id.send) {
            share();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void share() {
        // A second tap on send during a request does nothing, and so does a tap when the network
        // check fails.
        if (mSending || !DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(this)) {
            return;
        }
        mSending = true;
        mShareFragment.hideKeyboard();
        // On success the caller gets RESULT_OK and the screen closes; on failure the screen stays
        // open with its text and a toast is shown.
        DataProviderFactory.create().shareFeedItem(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(ErrorCode code) {
                mSending = false;
                Toast.makeText(ShareFeedItemActivity.this, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }, mFeedItemId, mShareFragment.getText(), mShareFragment.getMention());
    }
}
