/*
 * Shows the activity log of one change request. The request id comes from the intent on a first
 * launch, or from the saved state after recreation, and onSaveInstanceState stores it again. Each
 * onCreate fetches the request through the data provider. On success the activity logs go into the
 * arguments of a new ApprovalChangeActivityLogsFragment that replaces the container. On error a
 * toast appears and the container stays empty.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.ChangeRequest;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.fragments.ApprovalChangeActivityLogsFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

import java.util.ArrayList;

public class ApprovalChangeCommentActivity extends AppCompatActivity {

	public static final String LOG_TAG = "ApprovalChangeCommentActivity";

	// Keys
	public static final String REQUEST_ID_CHANGE_COMMENTS_KEY = "REQUEST_ID_CHANGE_COMMENTS_KEY";

	/**
	 * Last request returned by the data provider. It is set only on success.
	 */
	private ChangeRequest mDetails;

	private String mRequestId;

	private DataProvider mDataProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // theme needs to be set prior to onCreate()
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
		super.onCreate(savedInstanceState);

		mDataProvider = DataProviderFactory.create();

        RotationLocker.lock(this);

		setContentView(R.layout.activity_approval_change_comments);
        ToolbarHelper.setToolbarWithUpButton(this);

		// read data from intent
		Intent myIntent = getIntent();

		// If the extra is missing on a first launch, mRequestId stays null and is still passed to
		// the data provider.
		if (savedInstanceState == null) {
			// read request id
			if (getIntent().hasExtra(REQUEST_ID_CHANGE_COMMENTS_KEY)) {
				mRequestId = myIntent.getStringExtra(REQUEST_ID_CHANGE_COMMENTS_KEY);
				
			} 
		} else {
		 	mRequestId = savedInstanceState.getString(REQUEST_ID_CHANGE_COMMENTS_KEY);
		}
		

        loadChangeRequest();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that a recreated activity reloads the same request even though the intent is
		// not read again.
		outState.putString(REQUEST_ID_CHANGE_COMMENTS_KEY, mRequestId);
		super.onSaveInstanceState(outState);
	}


    /**
     * Runs on every onCreate, so after recreation the fragment is fetched again and replaced
     * rather than reused.
     */
    private void loadChangeRequest(){
        setProgressBarIndeterminateVisibility(true);
        mDataProvider.changeRequest(new DataListener<ChangeRequest>(){
            @Override
            public void onSuccess(ChangeRequest result) {
                setProgressBarIndeterminateVisibility(false);
                mDetails = result;

                Bundle arguments = new Bundle();
                // putParcelableArrayList requires an ArrayList, so the returned list is cast to
                // one.
                ArrayList activityLogs = (ArrayList) mDetails.getActivityLogs();
                arguments.putParcelableArrayList("ApprovalChangeActivityLogsFragment.EXTRA_ACTIVITY_LOGS", activityLogs);

                Fragment activityLogsFragment = new ApprovalChangeActivityLogsFragment();

                activityLogsFragment.setArguments(arguments);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activityLogsFragmentContainer, activityLogsFragment)
                        .commit();

            }

            @Override
            public void onError(ErrorCode errorCode) {
                setProgressBarIndeterminateVisibility(false);
                // On error no fragment is added, so the screen shows only the toolbar and the
                // toast.
                Toast.makeText(ApprovalChangeCommentActivity.this, getString(R.string.obo_backend_error), Toast.LENGTH_SHORT).show();

            }
        }, mRequestId);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onResume() {
        super.onResume();

        CrashReporter.checkForCrashes(this);
    }

}
