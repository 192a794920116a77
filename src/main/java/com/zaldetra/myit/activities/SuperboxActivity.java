package com.zaldetra.myit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.SuperboxFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.ToolbarHelper;

/**
 * Hosts {@link SuperboxFragment}: global search, posts, comments and quick requests. The fragment
 * reads the launching intent's extras and sets this activity's result.
 */
public class SuperboxActivity extends AppCompatActivity {

	private static final String FRAGMENT_TAG = "SuperboxFragment";

	private SuperboxFragment mSuperboxFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DialogThemeHelper.isPhone(this)) {
			setTheme(R.style.MaterialTheme);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_superbox);
		ToolbarHelper.setToolbarWithUpButton(this);

		// A recreated activity keeps the fragment restored by the fragment manager.
		mSuperboxFragment = (SuperboxFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (mSuperboxFragment == null) {
			mSuperboxFragment = new SuperboxFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.superbox_container, mSuperboxFragment, FRAGMENT_TAG).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			mSuperboxFragment.hideKeyboard();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CrashReporter.checkForCrashes(this);
	}
}
