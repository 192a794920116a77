/*
 * Lets the user pick the request statuses that a request list is filtered by. onCreate builds one
 * entry per status code, shows them as a multi-choice list and checks those already in the
 * incoming FILTER_EXTRA list. The done menu item returns the checked codes under the same key with
 * RESULT_OK, while the up button finishes without setting a result.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.featuresetting.status.StatusHelper;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public class RequestFilterActivity extends AppCompatActivity {

	public static String FILTER_EXTRA = "filter";
	private ListView mStatusesList;
	private FilterEntry[] mFilterEntries;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate so that it applies to the inflated views; only
		// phones get it.
		if (DialogThemeHelper.isPhone(this)) {
			setTheme(R.style.MaterialTheme);
		}
		super.onCreate(savedInstanceState);
		RotationLocker.lock(this);
		setContentView(R.layout.activity_request_filter);
		ToolbarHelper.setToolbarWithUpButton(this);

		mStatusesList = (ListView) findViewById(R.id.statusesList);

		List<Integer> allStatuses = FeatureSettingsHelper.getAllRequestStatuses();

		// Array indexes match list positions, and onDoneClick relies on this to map a checked
		// position back to its code.
		mFilterEntries = new FilterEntry[allStatuses.size()];

		String title;
		for (int i = 0; i < allStatuses.size(); i++) {
			title = StatusHelper.getLocalizedStatusStringForCode(allStatuses.get(i), this);
			mFilterEntries[i] = new FilterEntry(allStatuses.get(i), title);
		}

		// ArrayAdapter shows each entry's toString(), which is its localized title, in the
		// checkbox view.
		ArrayAdapter<FilterEntry> adapter = new ArrayAdapter<FilterEntry>(
				this, R.layout.activity_request_filter_item,R.id.checkbox, mFilterEntries);
		mStatusesList.setAdapter(adapter);
		mStatusesList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

		// The caller must pass FILTER_EXTRA; for example, a filter of [2, 5] checks the rows whose
		// codes are 2 and 5.
		List<Integer> filter = getIntent().getIntegerArrayListExtra(FILTER_EXTRA);
		for (int i = 0; i < mFilterEntries.length; i++) {
			if (filter.contains(mFilterEntries[i].mCode)) {
				mStatusesList.setItemChecked(i, true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_done:
				onDoneClick();
				return true;
			case android.R.id.home:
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done_only, menu);
		return true;
	}

	public void onDoneClick() {
		Intent intentResult = new Intent();
		SparseBooleanArray checkedItemPositions = mStatusesList.getCheckedItemPositions();
		ArrayList<Integer> data = new ArrayList<Integer>();
		// The array can hold positions that were unchecked again with the value false, so each
		// value is tested; {0:true, 2:false, 3:true} returns the codes at rows 0 and 3.
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			if (checkedItemPositions.valueAt(i)) {
				data.add(mFilterEntries[checkedItemPositions.keyAt(i)].mCode);
			}
		}
		intentResult.putIntegerArrayListExtra(FILTER_EXTRA, data);
		setResult(Activity.RESULT_OK, intentResult);
		// onBackPressed finishes the activity, and the result set just before is delivered to the
		// caller.
		onBackPressed();
	}

	private static class FilterEntry {
		private int mCode;
		private String mTitle;

		public FilterEntry(int code, String title) {
			mCode = code;
			mTitle = title;
		}

		@Override
		public String toString() {
			return mTitle;
		}
	}
}
