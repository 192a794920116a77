package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.HowToListFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.ToolbarHelper;

/**
 * The full list of how-to items and quick links ("View all"). A selected item opens in
 * WebViewActivity.
 */
public class HowToActivity extends AppCompatActivity implements HowToListFragment.Callbacks {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to);
		ToolbarHelper.setToolbarWithUpButton(this);
		setTitle(R.string.title_view_all);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.how_to_list, new HowToListFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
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
	public void onHowToSelected(HowToListFragment.DataItem dataItem) {
		Intent intent = new Intent(this, WebViewActivity.class);
		if (dataItem.getType() == HowToListFragment.DataItem.Type.QUICK_LINK) {
			intent.putExtra("url", dataItem.getUrl());
		} else {
			intent.putExtra("howto_item_id", dataItem.getId());
		}
		startActivity(intent);
	}
}
