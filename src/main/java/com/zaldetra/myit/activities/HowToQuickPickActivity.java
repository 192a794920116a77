/*
 * Shows a quick-pick screen of how-to entries. It hosts a HowToListFragment in the how_to_list
 * container, offers a button that opens the full HowToActivity, and supports pull to refresh.
 * Selections come back through the fragment's Callbacks and become a WebViewActivity intent
 * carrying either a URL or a how-to id. A refresh asks the DataProvider created in onCreate for
 * how-to data, and either outcome just stops the spinner. QR code results returned to this
 * activity open a floor map or a permission alert.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.HowTo;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.fragments.HowToListFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.LaunchFloormapAssetHelper;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;

import java.util.List;

public class HowToQuickPickActivity extends AppCompatActivity implements HowToListFragment.Callbacks {

	/**
	 * Created once in onCreate by the factory; syncData relies on it being set before any refresh
	 * gesture can fire.
	 */
	private DataProvider mDataProvider;
	private SwipeRefreshLayout mHowToSwipeRefreshLayout;
	/**
	 * Request code matched in onActivityResult to recognise results returned from a QR code scan.
	 */
	private static final int QRCODE_ACTIVITY_REQUEST_CODE = 1;

	/**
	 * Either freshly added in onCreate or, after recreation, looked up by its container id.
	 */
	private HowToListFragment howToListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RotationLocker.lock(this);
		setContentView(R.layout.activity_how_to_quickpick);
		ToolbarHelper.setToolbarWithUpButton(this);

		mDataProvider = DataProviderFactory.create();

		// Use the rebranded string as the title if one exists, otherwise use the default title
		final String rebrandedTitle = RebrandingHelper.getString(this, "HOWTONEED");
		if (rebrandedTitle != null) {
			setTitle(rebrandedTitle);
		} else {
			setTitle(R.string.assistance_how_to);
		}

		Button viewAll = (Button) findViewById(R.id.viewAll);
		viewAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HowToQuickPickActivity.this, HowToActivity.class);
				startActivity(intent);
			}
		});

		initSwipeRefreshLayout();

		// Only a first launch adds the fragment; after recreation the fragment manager has already
		// restored it, and adding again would stack a second list in how_to_list.
		if (savedInstanceState == null) {
			howToListView = new HowToListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.how_to_list, howToListView).commit();
		} else {
			howToListView = (HowToListFragment) getSupportFragmentManager().findFragmentById(R.id.how_to_list);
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
		// A QUICK_LINK item passes its url extra and a HOW_TO item passes howto_item_id; any other
		// type starts WebViewActivity with neither extra.
		Intent intent = new Intent(this, WebViewActivity.class);
		switch (dataItem.getType()) {
			case QUICK_LINK: {
				intent.putExtra("url", dataItem.getUrl());
			}
			break;
			case HOW_TO: {
				intent.putExtra("howto_item_id", dataItem.getId());
			}
			default: {
				break;
			}
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == QRCODE_ACTIVITY_REQUEST_CODE) {
			switch (resultCode) {
				case RESULT_OK:
					// RESULT_OK with a barcodeResult extra hands the whole returned intent to the
					// floor map helper; a result without that extra is ignored.
					if (data.getStringExtra("barcodeResult") != null) {
						LaunchFloormapAssetHelper.launchFloormapWithAsset(this, data);
					}
					break;

				case RESULT_CANCELED:
					// A cancelled result shows the permission alert only when permissionError
					// carries the denied-permission code; the default 0 covers an intent without
					// that extra.
					if (data != null && data.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
						PermissionsHelper.showAlert(this);
					}
					break;
			}
		}
	}

	private void initSwipeRefreshLayout() {
		mHowToSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.how_to_swiperefreshlayout);
		mHowToSwipeRefreshLayout.setOnRefreshListener(new SyncRefreshListener());
	}


	private class SyncRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			syncData();
		}
	}

	/**
	 * The spinner started by the swipe gesture is cleared in both callbacks, so it stops whether
	 * the fetch succeeds or fails.
	 */
	private void syncData() {
		mDataProvider.howTo(new DataListener<List<HowTo>>() {

			@Override
			public void onSuccess(List<HowTo> collection) {
				mHowToSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(ErrorCode errorCode) {
				mHowToSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}


}
