/*
 * Displays the results of an asset reservation search. onCreate reads the result list and the
 * requested time window from the launching intent and passes all three to the results fragment
 * found in the layout. When the reservation confirmation screen (request code 6) returns, its
 * result code is forwarded unchanged to this activity's caller and the activity closes, so the
 * confirmation outcome reaches whoever opened the search.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.ReserveAssetResultsFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.ReserveAssetInfo;

import java.util.List;

public class ReserveAssetResultsActivity extends AppCompatActivity {

    public static final String END_DATE = "end_date";
    public static final String START_DATE = "start_date";
    public static final String DATA = "data";
    /**
     * One hour in milliseconds, used as the default reservation length when no end date is
     * supplied.
     */
    private static final long ONE_HOUR = 3600000L;

    private static final int RESERVATION_CONFIRMED_ACTIVITY_REQUEST_CODE = 6;
    List<ReserveAssetInfo> data = null;
    private ReserveAssetResultsFragment reserveAssetResultsFragment;
    private long startDate;
    private long endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        setContentView(R.layout.activity_reserve_asset_results);
        ToolbarHelper.setToolbarWithUpButton(this);

        data = getIntent().getParcelableArrayListExtra(DATA);
        // Without START_DATE or END_DATE extras the window runs from now to one hour later; the
        // end default is computed from the resolved start, so a start of 1000 gives an end of
        // 3601000.
        startDate = getIntent().getLongExtra(START_DATE, System.currentTimeMillis());
        endDate = getIntent().getLongExtra(END_DATE, startDate + ONE_HOUR);

        // The fragment is looked up by its layout id, so this lookup and setData must come after
        // setContentView.
        reserveAssetResultsFragment = (ReserveAssetResultsFragment) getSupportFragmentManager().findFragmentById(R.id.reserveAssetResultsFragment);
        reserveAssetResultsFragment.setData(data, startDate, endDate);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the confirmation request code is handled; results for any other code are ignored
        // and the activity stays open.
        switch (requestCode) {
            case RESERVATION_CONFIRMED_ACTIVITY_REQUEST_CODE:
                // Pass the confirmation result up
                setResult(resultCode);
                finish();
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: // Activity Back button
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // The up button case reaches here and reports the event as consumed.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }
}
