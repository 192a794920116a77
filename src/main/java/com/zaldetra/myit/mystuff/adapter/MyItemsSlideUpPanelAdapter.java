/*
 * Backs a selectable list of plain string values, optionally with a description list matched by
 * position, and marks the entry that equals the current selection, ignoring case.
 * setCurrentSelectedValue swaps the selection and invalidates the list so rows redraw.
 */
package com.zaldetra.myit.mystuff.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaldetra.myit.components.SelectableListAdapter;

import java.util.List;

public class MyItemsSlideUpPanelAdapter extends SelectableListAdapter {
    private Context mContext;
    private List<String> mValues;
    private String mCurrentSelectedValue;
    private List<String> mDescriptionList;

    public MyItemsSlideUpPanelAdapter(Context context, @NonNull List objects, String currentSelectedValue) {
        super(context, objects);
        mContext = context;
        // Kept as the same list passed to the superclass, so text lookups and isSelected index the
        // same entries.
        mValues = objects;
        mCurrentSelectedValue = currentSelectedValue;
    }

    public MyItemsSlideUpPanelAdapter(Context context, @NonNull List objects, List<String> descriptionList,
                                      String currentSelectedValue) {
        super(context, objects);
        mContext = context;
        mValues = objects;
        // Must be at least as long as the values list, since getSecondaryText indexes it by the
        // same position.
        mDescriptionList = descriptionList;
        mCurrentSelectedValue = currentSelectedValue;
    }

    public void setCurrentSelectedValue(final String newValue) {
        mCurrentSelectedValue = newValue;
        // Invalidating forces every row to rebind, so the old and new selections both redraw.
        notifyDataSetInvalidated();
    }

    public List<String> getValuesList() {
        return mValues;
    }

    public String getCurrentSelectedValue() {
        return mCurrentSelectedValue;
    }

    @Override
    public String getPrimaryText(int position) {
        return mValues.get(position);
    }

    @Override
    public String getSecondaryText(int position) {
        // Without a description list every row reports no secondary text.
        return mDescriptionList != null ? mDescriptionList.get(position) : null;
    }

    @Override
    public boolean isSelected(int position) {
        // Comparison ignores case, and a null selection matches no entry.
        return mValues.get(position).equalsIgnoreCase(mCurrentSelectedValue);
    }
}
