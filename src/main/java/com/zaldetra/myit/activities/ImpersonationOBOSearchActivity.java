/*
 * Lets the user search for a person to act on behalf of, with input in a SearchView and results in
 * ImpersonationOBOSearchFragment. Typing is debounced on a Handler: each text change cancels
 * pending work and schedules a search SEARCH_DELAY_TIME milliseconds later, while a submit
 * searches at once and toggles the soft keyboard. Queries shorter than MIN_CHAR_FOR_SEARCH clear
 * the results and show a footer asking for more characters. The launching intent can supply a
 * person whose display name becomes the title, and request details that raise a persistent warning
 * alert.
 */
package com.zaldetra.myit.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.ImpersonationOBOSearchFragment;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.RequestDetails;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.OBOPerson;

public class ImpersonationOBOSearchActivity extends AppCompatActivity {

	public ImpersonationOBOSearchFragment mImpersonationOBOSearchFragment;
	private SearchView mSearchView;
	/**
	 * Created on the main thread, so delayed search runnables run on the UI thread; it holds only
	 * pending search work, which is why removeCallbacksAndMessages(null) can clear it wholesale.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Minimum query length before a search starts; with 3, "ab" clears the results and shows the
	 * footer while "abc" searches.
	 */
	public static int MIN_CHAR_FOR_SEARCH = 3;
	/**
	 * Debounce delay in milliseconds between the last text change and the search.
	 */
	private static final int SEARCH_DELAY_TIME = 500;
	public static final String EXTRA_PERSON = "obo_person";
	public static final String BUNDLE_MYSELF_DATA = "obo_myself_data";
	public static final String ACTION_MODE = "person_picker_action_mode";
	public static final String DELEGATION_NAME = "delegation_name";
	public static final String DELEGATION_USER_ID = "delegation_user_id";
	public static final String REQUEST_DETAILS_FROM_SUMMARY = "REQUEST_DETAILS_FROM_SUMMARY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RotationLocker.lock(this);
		setContentView(R.layout.impersonation_search_activity);
		ToolbarHelper.setToolbarWithUpButton(this);

		// The title and the alert are applied only when an action bar exists; without one, both
		// intent extras are ignored.
		if (getSupportActionBar() != null) {
			OBOPerson person = getIntent().getParcelableExtra(BUNDLE_MYSELF_DATA);
			if (person != null) {
				getSupportActionBar().setTitle(person.getDisplayName());
			}
			RequestDetails requestDetails = getIntent().getParcelableExtra(REQUEST_DETAILS_FROM_SUMMARY);
			if (requestDetails != null) {
				showBundleRequestInfo(requestDetails);
			}
		}

		mImpersonationOBOSearchFragment = (ImpersonationOBOSearchFragment) getSupportFragmentManager()
				.findFragmentById(R.id.impersonation_search_fragment);
		mSearchView = (SearchView) findViewById(R.id.search_view);
		// Expanding shows the text field straight away, and clearing focus leaves it shown but
		// unfocused.
		mSearchView.onActionViewExpanded();
		mSearchView.clearFocus();

		// The magnifier icon is looked up inside the SearchView and hidden only if it is found.
		ImageView searchIcon = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
		if (searchIcon != null) {
			searchIcon.setVisibility(View.GONE);
		}

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				// Cancels any pending debounced search so the submitted query is not searched a
				// second time once the delay elapses.
				mHandler.removeCallbacksAndMessages(null);
				mImpersonationOBOSearchFragment.performPersonSearch(query);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String query) {
				// Each change drops the previous pending runnable, so only the text left after 500
				// ms without further typing reaches the fragment; typing "smi" quickly schedules
				// one search, for "smi".
				mHandler.removeCallbacksAndMessages(null);

				mHandler.postDelayed(() -> {
					// The delayed runnable can fire after the activity has started finishing or
					// been destroyed, so it returns without touching the fragment.
					if (isFinishing() || isDestroyed()) {
						return;
					}

					// Start the search
					if (query.length() >= MIN_CHAR_FOR_SEARCH) {
						mImpersonationOBOSearchFragment.performPersonSearch(query);
						mImpersonationOBOSearchFragment.setVisibleStateFooter(View.GONE);
					} else {
						// Clear the results view and display the footer to let the user know they need more characters
						mImpersonationOBOSearchFragment.clearResults();
						mImpersonationOBOSearchFragment.setFooter3CharStatus();
						mImpersonationOBOSearchFragment.setVisibleStateFooter(View.VISIBLE);
					}

				}, SEARCH_DELAY_TIME);

				return true;
			}
		});
	}

	private void showBundleRequestInfo(RequestDetails requestDetails) {
		// A bundle name on the request selects the bundle-change message; otherwise the
		// item-change message is used.
		String message = requestDetails.getBundleName() != null ?
				getString(R.string.obo_bundle_change_info) : getString(R.string.obo_item_change_info);
		// The INFINITE duration keeps the warning on screen, and the action button shows a close
		// icon.
		new SituationalAlert(
				this,
				R.id.content_view,
				R.drawable.situational_alert_warning_transition)
				.addIcon(R.drawable.ic_alert_warning)
				.addDuration(SituationalAlertDuration.INFINITE)
				.addMessage(message)
				.addActionButton(R.drawable.ic_close_white)
				.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
