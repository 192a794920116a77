/*
 * Hosts the approver list fragment in a screen with locked rotation and a toolbar Up button, using
 * the material theme on phones. onCreate reads a detail id from the launching intent and hands it
 * to the fragment. Up closes the screen, and each resume runs the crash check.
 */
package com.zaldetra.myit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.ApproverListFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

public class ApproverActivity extends AppCompatActivity
{
  public static final String DETAIL_ID_EXTRA = "detail_id";

  private ApproverListFragment approverListFragment;

  @Override public void onCreate(Bundle savedInstanceState)
  {
    // use the MaterialTheme only on phones
    if(DialogThemeHelper.isPhone(this)) {
      setTheme(R.style.MaterialTheme);
    }

    super.onCreate(savedInstanceState);

    RotationLocker.lock(this);

    setContentView(R.layout.activity_approver);

    ToolbarHelper.setToolbarWithUpButton(this);

    approverListFragment = (ApproverListFragment) getFragmentManager().findFragmentById(R.id.approverListFragment);

    // The launching intent must carry extras, since getString is called on the bundle directly; a
    // missing detail_id key passes null to the fragment.
    Bundle extras = getIntent().getExtras();
    String detailId = extras.getString(DETAIL_ID_EXTRA);
    approverListFragment.setDetailId(detailId);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    switch(menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }

    return super.onOptionsItemSelected(menuItem);
  }

  @Override protected void onResume()
  {
    super.onResume();

    CrashReporter.checkForCrashes(this );
  }
}
