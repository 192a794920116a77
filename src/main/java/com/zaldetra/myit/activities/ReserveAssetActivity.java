/*
 * Hosts the asset reservation search. The search fragment calls showReserveAssetResults through
 * its Callbacks interface, the data provider runs the search, and processReservationResponse
 * routes the sorted results. On tablets they go into the results fragment laid out beside the
 * form; on phones they go to a separate results activity started for a result. An empty result
 * shows a dialog, and a RESULT_OK from the results activity closes this screen. The location id
 * and, on tablets only, the last results survive recreation through the saved state.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.fragments.ReserveAssetFragment;
import com.zaldetra.myit.fragments.ReserveAssetResultsFragment;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.ReserveAssetInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class ReserveAssetActivity extends AppCompatActivity implements ReserveAssetFragment.Callbacks {


	public static final String LOCATION_ID = "location_id";
	/**
	 * Matched in onActivityResult against the results activity that processReservationResponse
	 * starts.
	 */
	private static final int MAKE_RESERVE_REQUEST_CODE = 4;
	private String locationId;
	private ReserveAssetFragment reserveAssetFragment;
	private ReserveAssetResultsFragment reserveAssetResultsFragment;
	private boolean isTablet = false;
	/**
	 * Holds the latest results; written to the saved state only on tablets, where the results
	 * fragment displays them.
	 */
	private List<ReserveAssetInfo> data = new ArrayList<>();
	private DataProvider mDataProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataProvider = DataProviderFactory.create();
		RotationLocker.lock(this);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		setContentView(R.layout.activity_reserve_asset);
		ToolbarHelper.setToolbarWithUpButton(this);

		if (getIntent().hasExtra(LOCATION_ID)) {
			locationId = getIntent().getExtras().getString(LOCATION_ID);
		}

		// A saved state replaces the intent's location id, even when the saved value is null.
		if (savedInstanceState != null)
			locationId = savedInstanceState.getString(LOCATION_ID);

		reserveAssetFragment = (ReserveAssetFragment) getSupportFragmentManager().findFragmentById(R.id.reserveAssetFragment);
		if (isTablet) {
			// The results fragment is looked up only on tablets; on phones the field stays null
			// and each use of it is guarded by isTablet.
			reserveAssetResultsFragment = (ReserveAssetResultsFragment) getSupportFragmentManager().findFragmentById(R.id.reserveAssetResultsFragment);
		}

		if (locationId != null)
			reserveAssetFragment.setLocationId(locationId);

		// Restored results are pushed back into the results fragment with the start and end dates
		// the form reports at this point.
		if (isTablet && savedInstanceState != null) {
			data = savedInstanceState.getParcelableArrayList("data");
			reserveAssetResultsFragment.setData(data, reserveAssetFragment.getStartDate(), reserveAssetFragment.getEndDate());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(LOCATION_ID, locationId);
		if (isTablet)
			outState.putParcelableArrayList("data", new ArrayList<Parcelable>(data));
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case MAKE_RESERVE_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CrashReporter.checkForCrashes(this);
	}

	@Override
	public void showReserveAssetResults(String keyword,
										long startDate, long endDate,
										boolean isEnabledOnly, boolean showAssetTaxonomy,
										int limit) {
		// Turned off in processReservationResponse on success and in onError.
		setProgressBarIndeterminateVisibility(true);
		mDataProvider.searchAssetReservation(new DataListener<List<ReserveAssetInfo>>() {
			@Override
			public void onSuccess(List<ReserveAssetInfo> data) {
				processReservationResponse(data);
			}

			@Override
			public void onError(ErrorCode errorCode) {
				// On failure the previous results stay in place and an error alert is shown.
				setProgressBarIndeterminateVisibility(false);
				new SituationalAlert(ReserveAssetActivity.this, R.id.content_view,
						R.drawable.situational_alert_error_transition)
						.addDuration(SituationalAlertDuration.LONG)
						.addIcon(R.drawable.ic_alert_error)
						.addMessage(getString(R.string.request_failed))
						.addActionButton(R.drawable.ic_close_white)
						.show();
			}
		}, keyword, startDate, endDate,isEnabledOnly,showAssetTaxonomy,limit);
	}

	private void processReservationResponse(List<ReserveAssetInfo> data) {
		setProgressBarIndeterminateVisibility(false);
			// CollectionUtils.isEmpty treats null the same as an empty list, so both reach the
			// not-found branch.
			if (!CollectionUtils.isEmpty(data)) {
			this.data = data;
			// Sorted in place by ReserveAssetInfo's natural order, so the list must be mutable and
			// its elements Comparable.
			Collections.sort(this.data);
			if (isTablet) {
				reserveAssetResultsFragment.setData(this.data, reserveAssetFragment.getStartDate(), reserveAssetFragment.getEndDate());
			} else {
				Intent startResultsIntent = new Intent(this, ReserveAssetResultsActivity.class);
				startResultsIntent.putExtra("start_date", reserveAssetFragment.getStartDate());
				startResultsIntent.putExtra("end_date", reserveAssetFragment.getEndDate());
				// The cast requires the provider's list to be an ArrayList.
				startResultsIntent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) this.data);
				startActivityForResult(startResultsIntent, MAKE_RESERVE_REQUEST_CODE);
			}
		} else {
			if(isTablet){
				// Tablets replace the old results with an empty list, so stale rows are not shown
				// beside the dialog.
				this.data = new ArrayList<>();
				reserveAssetResultsFragment.setData(this.data, reserveAssetFragment.getStartDate(), reserveAssetFragment.getEndDate());
			}
			showNotFoundDialog();
		}
	}

	private void showNotFoundDialog() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.reserve_asset_results_no_data_title);
		dialog.setMessage(R.string.reserve_asset_results_no_data_message);
		// Not cancelable, so only the OK button dismisses it.
		dialog.setCancelable(false);
		dialog.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		StyleUtils.applyBmcStyle(alertDialog);
	}
}
