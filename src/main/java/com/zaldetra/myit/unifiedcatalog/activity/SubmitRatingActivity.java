package com.zaldetra.myit.unifiedcatalog.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.unifiedcatalog.data.SubmitRatingData;
import com.zaldetra.myit.unifiedcatalog.fragment.SubmitRatingFragment;
import com.zaldetra.myit.util.ToolbarHelper;

/**
 * Rating and review screen of a service (extra BUNDLE_SERVICE_ID). An earlier rating passed in
 * BUNDLE_SUBMIT_RATING_DATA is shown for editing. The fragment finishes it with RESULT_OK once the
 * rating is saved.
 */
public class SubmitRatingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_rating);
        ToolbarHelper.setToolbarWithUpButton(this);
        setTitle(R.string.sbe_profile_review_this_product);

        if (savedInstanceState == null) {
            String serviceId = getIntent().getStringExtra("BUNDLE_SERVICE_ID");
            SubmitRatingData submitRatingData = getIntent().getParcelableExtra(SubmitRatingFragment.BUNDLE_SUBMIT_RATING_DATA);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SubmitRatingFragment.newInstance(serviceId, submitRatingData))
                    .commit();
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
}
