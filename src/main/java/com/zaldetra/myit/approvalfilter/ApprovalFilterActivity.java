/*
 * Lets the user pick which approval statuses to filter by, shown as checkable rows under two
 * expandable headers, needs attention and completed, and hands the picks back to the caller.
 * onCreate first builds the headers and the group-to-statuses map. It then reads the starting
 * selection from the launch intent or from saved state, and only after that builds the adapter,
 * which needs all three. Done returns the adapter's checked statuses under FILTER_EXTRA with
 * RESULT_OK, while the up button closes without setting a result.
 */
package com.zaldetra.myit.approvalfilter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.ApprovalStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalFilterActivity extends AppCompatActivity {

  public static String FILTER_EXTRA = "filter";
  public static String BUNDLE_SELECTED_FILTER = "selectedFilters";
  /**
   * Keys into mStatusesMap, which the adapter reads by group position, so they must match the
   * order in which initFiltersList adds the headers: needs attention at index 0, completed at
   * index 1.
   */
  private static final int NEEDS_ATTENTION_STATUSES = 0;
  private static final int COMPLETED_STATUSES = 1;
  private ApprovalFilterListAdapter mFilterListAdapter;
  private List<String> mHeadersList;
  private Map<Integer, List<ApprovalStatus>> mStatusesMap;
  private List<ApprovalStatus> mCheckedStatusesList;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate and setContentView so the layout is inflated with it.
    if (DialogThemeHelper.isPhone(this)) {
      setTheme(R.style.MaterialTheme);
    }

    super.onCreate(savedInstanceState);
    RotationLocker.lock(this);
    setContentView(R.layout.activity_approval_filter_and_sort);
    ToolbarHelper.setToolbarWithUpButton(this);
    initFiltersList();
    if (savedInstanceState == null) {
      // This is null when the caller sent no extra, and the adapter then checks every
      // needs-attention status by default, whereas an empty list starts with nothing checked.
      mCheckedStatusesList = getIntent().getParcelableArrayListExtra(FILTER_EXTRA);
    } else {
      mCheckedStatusesList = savedInstanceState.getParcelableArrayList(BUNDLE_SELECTED_FILTER);
    }
    initFilterListView();

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stores the current checks rather than the starting ones, so a recreated screen reads them
    // back at the savedInstanceState branch as its starting selection. The cast holds because
    // getCheckedStatuses builds a new ArrayList.
    outState.putParcelableArrayList(BUNDLE_SELECTED_FILTER, (ArrayList) mFilterListAdapter.getCheckedStatuses());
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.menu_done_only, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.menu_done:
        // onDoneClick does not use its view argument, so null is passed.
        onDoneClick(null);
        return true;
      case android.R.id.home:
        // No result is set on this path, so the caller receives the default RESULT_CANCELED.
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

  public void onDoneClick(View view) {

    Intent returnIntent = new Intent();
    // Groups whose rows were never drawn still contribute their default checks, since
    // getCheckedStatuses fills those groups in.
    returnIntent.putParcelableArrayListExtra(FILTER_EXTRA, ApprovalStatus.asParcelableArrayList(mFilterListAdapter.getCheckedStatuses()));

    setResult(RESULT_OK, returnIntent);
    // Closes the screen, and the result set just above goes back to the caller.
    onBackPressed();
  }


  private void initFiltersList() {

    mHeadersList = new ArrayList<>();
    mStatusesMap = new HashMap<>();
    // Only statuses named in the feature settings are offered. Each group keeps the order of its
    // ApprovalStatus list, drops any status that is not available, and may end up empty.
    List<String> classesNamesList = FeatureSettingsHelper.getAllApprovalStatuses();
    List<ApprovalStatus> availableStatusesList = ApprovalUtils.getStatusesList(classesNamesList);
    mHeadersList.add(getString(R.string.approval_filter_needs_attention));
    List<ApprovalStatus> needsAttentionList = new ArrayList<>();
    List<ApprovalStatus> needsAttentionStatusesList = ApprovalStatus.needsAttention();
    for (ApprovalStatus status : needsAttentionStatusesList) {
      addItemIfExists(availableStatusesList, needsAttentionList, status);
    }

    mHeadersList.add(getString(R.string.approval_filter_completed));
    List<ApprovalStatus> completedList = new ArrayList<>();
    List<ApprovalStatus> completedStatusesList = ApprovalStatus.completed();
    for (ApprovalStatus status : completedStatusesList) {
      addItemIfExists(availableStatusesList, completedList, status);
    }

    mStatusesMap.put(NEEDS_ATTENTION_STATUSES, needsAttentionList);
    mStatusesMap.put(COMPLETED_STATUSES, completedList);

  }

  /**
   * Membership is tested with List.contains, so it relies on ApprovalStatus equality.
   */
  private void addItemIfExists(List<ApprovalStatus> availableStatusesList, List<ApprovalStatus> complexStatusList, ApprovalStatus item) {
    if (availableStatusesList.contains(item)) {
      complexStatusList.add(item);
    }
  }

  private void initFilterListView() {

    ExpandableListView listView = (ExpandableListView) findViewById(R.id.items_expandable_list_view);

    mFilterListAdapter = new ApprovalFilterListAdapter(this, mHeadersList, mStatusesMap, mCheckedStatusesList);
    listView.setAdapter(mFilterListAdapter);
    // The arrow is hidden because the adapter expands each group whenever its header is drawn.
    listView.setGroupIndicator(null);

  }

}
