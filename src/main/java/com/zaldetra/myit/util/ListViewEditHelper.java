/*
 * Adds a multi-select "edit and remove" mode to a ListView through a contextual ActionMode. The
 * constructor switches the list to multiple choice, and it opens the action mode on a long press,
 * or through startEditMode. Creating the action mode inflates the menu and stores it in
 * mActionMenu, which the tap handler and setActionState then read to enable remove and retitle
 * select-all. On remove, the checked positions above the footers are mapped to items, those items
 * are taken out of the caller's list, and the listener is told. The mode then closes and reopens
 * while any items remain.
 */
package com.zaldetra.myit.util;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldetra.myit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List positions are used directly as indices into mItems, so row i must show mItems.get(i).
 */
public class ListViewEditHelper <T> {

    private static final String LOG_TAG = ListViewEditHelper.class.getSimpleName();

    /**
     * The caller's own list is kept and mutated in place by the remove action.
     */
    private final List<T> mItems;
    private final ListView mListView;
    /**
     * Assigned after both click listeners are registered; they read it only when they fire, which
     * is after the constructor returns.
     */
    private final ActionMode.Callback mEditModeListener;
    private final int mMenuResId;
    private final int mRemoveButtonResId;
    private final int mSelectAllButtonResId;
    /**
     * Stays null until the first onCreateActionMode, and that is what makes the tap handler's
     * guard necessary.
     */
    private Menu mActionMenu;
    private OnEditListener<T> mListener;

    public interface OnEditListener<T> {

        public void onEditStarted();

        public void onRemoveButtonPressed(List<T> removedItems);

        public void onEditFinished();
    }

    /**
     * @param listView - ListView for editing E.G. "remove item"
     * @param items - a list of items to be removed
     * @param menuResId - resource id for a menu to be shown
     * @param removeButtonResId - id for a menu item to be used for removing items
     * @param selectAllButtonResId - id for menu item to be used for toggle
     *                               selection of all items
     */
    public ListViewEditHelper(ListView listView, List<T> items,
                                 int menuResId, int removeButtonResId, int selectAllButtonResId) {
        mListView = listView;
        mItems = items;
        mMenuResId = menuResId;
        mRemoveButtonResId = removeButtonResId;
        mSelectAllButtonResId = selectAllButtonResId;

        // Multiple choice mode makes each tap toggle a checked state, which
        // getCheckedItemPositions reports.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press drops the choices from earlier sessions, so a new action mode
                // starts with nothing checked.
                mListView.clearChoices();
                mListView.setSelection(position);
                mListView.startActionMode(mEditModeListener);
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mActionMenu == null) {
                    LogUtils.e(LOG_TAG, "Trying to make remove related operations but mActionMenu = null");
                    return;
                }

                MenuItem removeItem = mActionMenu.findItem(mRemoveButtonResId);
                int checkedItemCount = mListView.getCheckedItemCount();
                boolean selectedAtLeastOneElement = checkedItemCount > 0;
                // The select-all title is recomputed after every tap, so it reads "deselect all"
                // once the last unchecked row is checked.
                setActionState(allItemsSelected());
                // Must run after setActionState, which enables remove only when everything is
                // checked; this line replaces that with "at least one row checked".
                removeItem.setEnabled(selectedAtLeastOneElement);
            }
        });

        // Setup the new action mode
        mEditModeListener = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(mMenuResId, menu);
                mActionMenu = menu;
                // Remove stays disabled until a row is checked.
                menu.findItem(mRemoveButtonResId).setEnabled(false);
                // With zero or one item, select-all is hidden and disabled; a null list falls
                // through to showing it.
                if (mItems != null && mItems.size() < 2) {
                    //if size of items < 2 then hide select all button
                    menu.findItem(mSelectAllButtonResId).setEnabled(false);
                    menu.findItem(mSelectAllButtonResId).setVisible(false);
                } else {

                    //show select all button
                    menu.findItem(mSelectAllButtonResId).setEnabled(true);
                    menu.findItem(mSelectAllButtonResId).setVisible(true);
                }
                if (mListener != null) {
                    mListener.onEditStarted();
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == mRemoveButtonResId) {

                    SparseBooleanArray checkedItems = mListView.getCheckedItemPositions();

                    List<T> removedItems = new ArrayList<T>();

                    for (int i = 0; i < checkedItems.size(); i++) {

                        // The sparse array can hold false entries for rows that were unchecked, so
                        // only true values count.
                        if (checkedItems.valueAt(i)) {

                            //Ignore choices on the footer (e.g. "load more")
                            int listCount = mListView.getCount() - mListView.getFooterViewsCount();

                            if (checkedItems.keyAt(i) < listCount) {

                                removedItems.add(mItems.get(checkedItems.keyAt(i)));
                            }
                        }
                    }

                    // removeAll drops every element equal to a removed one, so duplicates of a
                    // removed item also leave the list.
                    mItems.removeAll(removedItems);

                    if (mListener != null) {
                        mListener.onRemoveButtonPressed(removedItems);
                    }

                    item.setEnabled(false);
                    item.setVisible(false);
                    mode.finish(); // Action picked, so close the CAB
                    // Closing the mode calls onEditFinished and reopening it calls onEditStarted
                    // again; once the list is empty, the mode stays closed.
                    if (mItems.size() > 0) {
                        startEditMode();
                    }

                    return true;

                } else if (item.getItemId() == mSelectAllButtonResId) {
                    toggleSelectAll();
                    return true;
                } else {
                    return false;
                }

            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (mListener != null) {
                    mListener.onEditFinished();
                }
            }
        };
    }

    /**
     * Compares against mItems.size(), counting only checked rows above the footers.
     */
    private boolean allItemsSelected() {
        // Example: with 3 items and positions 0 and 2 checked, checkedCount is 2 and the result is
        // false; an empty list with nothing checked gives true.
        SparseBooleanArray checkedItems = mListView.getCheckedItemPositions();
        int listCount = mListView.getCount() - mListView.getFooterViewsCount();
        int checkedCount = 0;
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i) && checkedItems.keyAt(i) < listCount) {
                checkedCount++;
            }
        }
        return checkedCount == mItems.size();
    }

    public void toggleSelectAll() {
        // The variable holds the all-selected result: when every row is checked, all rows are
        // unchecked, and otherwise all rows are checked.
        boolean uncheckedItemsExist = allItemsSelected();

        // Footer rows are checked too, but allItemsSelected and the remove loop ignore positions
        // past the footers.
        for (int i = 0; i < mListView.getCount(); i++) {
            mListView.setItemChecked(i, !uncheckedItemsExist);
        }

        boolean allSelected = !uncheckedItemsExist;
        setActionState(allSelected);
    }

    private void setActionState(boolean allSelected) {
        // Needs mActionMenu, so calling toggleSelectAll before the action mode is first created
        // throws NullPointerException.
        MenuItem menuItem = mActionMenu.findItem(mSelectAllButtonResId);
        mActionMenu.findItem(mRemoveButtonResId).setEnabled(allSelected);
        // The "deselect all" title appears only for more than one item, matching the button being
        // hidden below two items.
        if (allSelected && mItems.size() > 1) {
            menuItem.setTitle(R.string.deselect_all);
        } else {
            menuItem.setTitle(R.string.select_all);
        }
    }

    public void setListener(OnEditListener<T> listener) {
        // A null listener is allowed, since every callback checks for it first.
        mListener = listener;
    }

    /**
     * Method starts edit mode for current List
     */
    public void startEditMode() {
        // Choices are cleared first, so a restarted mode begins with no rows checked.
        mListView.clearChoices();
        mListView.startActionMode(mEditModeListener);
    }
}
