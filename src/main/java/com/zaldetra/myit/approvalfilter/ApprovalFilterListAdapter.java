/*
 * Backs the filter screen's expandable list: each group is a header string, and its children are
 * the approval statuses stored under that group's index, drawn as checkable text rows. Checked
 * state lives in one boolean array per group, built lazily the first time the group is drawn or
 * read. Defaults come from the starting selection passed in, or from needs-attention status when
 * none was passed. A row click toggles the row and writes the new state into that array, and
 * getCheckedStatuses turns the arrays back into a status list. Each header expands its own group
 * as it is drawn.
 */
package com.zaldetra.myit.approvalfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.vo.ApprovalStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalFilterListAdapter extends BaseExpandableListAdapter {

  private Context mContext;
  private LayoutInflater mLayoutInflater;
  private List<String> mHeadersList;
  /**
   * Must hold a list for every group index from 0 to getGroupCount() - 1, because a missing key
   * makes getChildrenCount and getChild call methods on a null list.
   */
  private Map<Integer, List<ApprovalStatus>> mStatusesMap;
  /**
   * Holds one boolean array per group index, sized to that group's children. The array is created
   * the first time one of the group's children is drawn, or when the checked statuses are read.
   */
  private Map<Integer, boolean[]> mCheckedStatusesMap;
  /**
   * The caller's list itself is kept, not a copy, and matched entries are overwritten with null as
   * defaults are computed, so this adapter changes that list. Null means no starting selection was
   * given.
   */
  private List<ApprovalStatus> mInputCheckedStatusesList;

  public ApprovalFilterListAdapter(Context context, List<String> headersList, Map<Integer, List<ApprovalStatus>> statusesMap, List<ApprovalStatus> checkedStatusesList) {
    mContext = context;
    mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mHeadersList = headersList;
    mStatusesMap = statusesMap;
    mCheckedStatusesMap = new HashMap<>();
    mInputCheckedStatusesList = checkedStatusesList;
  }


  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

    GroupViewHolder groupViewHolder;

    if (convertView == null) {
      convertView = mLayoutInflater.inflate(R.layout.view_approval_filter_and_sort_group_title, null);
      groupViewHolder = new GroupViewHolder();
      groupViewHolder.mGroupTitleTextView = (TextView) convertView.findViewById(R.id.filter_and_sort_group_title_text_view);
      convertView.setTag(groupViewHolder);
    } else {
      groupViewHolder = (GroupViewHolder) convertView.getTag();
    }

    groupViewHolder.mGroupTitleTextView.setText(getGroup(groupPosition));
    // Runs on every header draw, so the group is expanded again even after the user collapses it.
    expandItem(groupPosition, (ExpandableListView) parent);

    return convertView;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    final ApprovalStatus status = getChild(groupPosition, childPosition);
    final ChildViewHolder childViewHolder;
    boolean shouldCross = false;

    if (convertView == null) {
      convertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
      childViewHolder = new ChildViewHolder();
      childViewHolder.mChildCheckedTextView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
      convertView.setTag(childViewHolder);
    } else {
      childViewHolder = (ChildViewHolder) convertView.getTag();
    }

    boolean[] checkedStatusesList;

    // Defaults for the whole group are worked out only once, either here or in getCheckedStatuses,
    // and after that only the stored array is read. This matters because computing a default
    // consumes the matching entry of the starting selection, so computing it a second time would
    // uncheck that status.
    if (mCheckedStatusesMap.containsKey(groupPosition)) {
      checkedStatusesList = mCheckedStatusesMap.get(groupPosition);
      shouldCross = checkedStatusesList[childPosition];
    } else {
      checkedStatusesList = new boolean[getChildrenCount(groupPosition)];
      for (int i = 0; i < checkedStatusesList.length; i++) {
        checkedStatusesList[i] = shouldCheckStatusByDefault(getChild(groupPosition, i));
      }
      shouldCross = checkedStatusesList[childPosition];
      mCheckedStatusesMap.put(groupPosition, checkedStatusesList);
    }

    childViewHolder.mChildCheckedTextView.setText(status.getDisplayValue(mContext));
    childViewHolder.mChildCheckedTextView.setChecked(shouldCross);

    // The listener is set again on every bind because recycled rows move between positions, and it
    // has to capture this row's group and child positions.
    childViewHolder.mChildCheckedTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckedTextView checkedTextView = (CheckedTextView) v;
        // The listener is attached to this same CheckedTextView, so after the toggle its isChecked
        // value is the new state to store.
        checkedTextView.toggle();
        checkStatus(groupPosition, childPosition, childViewHolder.mChildCheckedTextView.isChecked());
      }
    });

    return convertView;
  }

  @Override
  public int getGroupCount() {
    return mHeadersList.size();
  }

  @Override
  public String getGroup(int groupPosition) {
    return mHeadersList.get(groupPosition);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return mStatusesMap.get(groupPosition).size();
  }

  @Override
  public ApprovalStatus getChild(int groupPosition, int childPosition) {
    return mStatusesMap.get(groupPosition).get(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Rows are not selectable through the list; checking is handled by the click listener on each
    // CheckedTextView instead.
    return false;
  }


  /**
   * Returns a new list ordered by group, then by child position. A group with no drawn children
   * adds its statuses that are checked by default.
   */
  public List<ApprovalStatus> getCheckedStatuses() {
    List<ApprovalStatus> checkedStatusesList = new ArrayList<>();
    for (int i = 0; i < mHeadersList.size(); i++) {
      // A group that was never drawn gets its default array here, and the array is stored so that
      // later draws show the same state.
      boolean[] groupCheckedStatusList = mCheckedStatusesMap.get(i);
      if (groupCheckedStatusList == null) {
        groupCheckedStatusList = new boolean[getChildrenCount(i)];
        for (int j = 0; j < groupCheckedStatusList.length; j++) {
          groupCheckedStatusList[j] = shouldCheckStatusByDefault(getChild(i, j));
        }
        mCheckedStatusesMap.put(i, groupCheckedStatusList);
      }
      for (int j = 0; j < groupCheckedStatusList.length; j++) {
        // For example, statuses [A, B, C] with the array {true, false, true} add A and then C.
        if (groupCheckedStatusList[j])
          checkedStatusesList.add(mStatusesMap.get(i).get(j));
      }
    }

    return checkedStatusesList;
  }

  private void expandItem(int groupPosition, ExpandableListView listView) {
    listView.expandGroup(groupPosition);
  }

  /**
   * There are three outcomes. With no starting list, needs-attention statuses are checked. With a
   * list, a status is checked only while an equal entry that has not been consumed remains, and
   * that entry is then set to null. Anything else is unchecked, so an empty list checks nothing.
   * For example, with [X, Y], asking for X returns true and leaves [null, Y], and asking for X
   * again returns false.
   */
  private boolean shouldCheckStatusByDefault(ApprovalStatus status) {
    if (mInputCheckedStatusesList != null) {
      if (!mInputCheckedStatusesList.isEmpty() && mInputCheckedStatusesList.contains(status)) {
        // Consume the matched entry so the initial selection is applied only once
        mInputCheckedStatusesList.set(mInputCheckedStatusesList.indexOf(status), null);
        return true;
      }
    } else {
      return status.isNeedsAttention();
    }
    return false;
  }


  /**
   * The group's array already exists, because getChildView creates it before attaching the
   * listener that calls this method. The put stores the same array again.
   */
  private void checkStatus(int groupPosition, int childPosition, boolean isChecked) {
    boolean[] checkedStatusesList = mCheckedStatusesMap.get(groupPosition);
    checkedStatusesList[childPosition] = isChecked;
    mCheckedStatusesMap.put(groupPosition, checkedStatusesList);
  }

  private class GroupViewHolder {
    TextView mGroupTitleTextView;
  }

  private class ChildViewHolder {
    CheckedTextView mChildCheckedTextView;
  }
}
