package com.zaldetra.myit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.LocationListFragment;
import com.zaldetra.myit.fragments.LocationSearchFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.LocationVO;

/**
 * An activity representing a list of Locations, hosting a
 * {@link LocationSearchFragment}.
 * <p/>
 * This activity also implements the required
 * {@link LocationListFragment.Callbacks} interface to listen for item selections.
 */
public class LocationListActivity extends AppCompatActivity implements
		LocationListFragment.Callbacks {

	public static final String ARG_FOLLOWING_ONLY = "followingOnly";
	public static final String ARG_SELECT_HOME_LOC = "selectHomeLoc";
	private LocationSearchFragment mLocationSearchFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The phone theme is set before super.onCreate so that it applies to the layout.
		if (DialogThemeHelper.isPhone(this)) {
			setTheme(R.style.MaterialTheme);
		}

		super.onCreate(savedInstanceState);
		RotationLocker.lock(this);
		setContentView(R.layout.activity_location_list);

		ToolbarHelper.setToolbarWithUpButton(this);

		// This fragment comes from the layout, so it exists before any menu or list callback
		// arrives.
		mLocationSearchFragment = (LocationSearchFragment) getSupportFragmentManager()
				.findFragmentById(R.id.location_search_fragment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		if (id == android.R.id.home) {
			// The keyboard is closed before finish() so it does not stay open after the window
			// goes away.
			mLocationSearchFragment.closeKeyboard();
			finish();
			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CrashReporter.checkForCrashes(this);
	}

	/**
	 * Callback method from {@link LocationListFragment.Callbacks}
	 * indicating that the given item was selected.
	 */

	@Override
	public void onItemSelected(LocationVO item) {

		// List selections are forwarded to the search fragment, which handles them.
		mLocationSearchFragment.onItemSelected(item);
	}
}
