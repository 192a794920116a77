/*
 * Shows each given value string as a row with no secondary text and marks the row whose string
 * equals the current value.
 */
package com.zaldetra.myit.unifiedcatalog.adapter;

import android.content.Context;

import com.zaldetra.myit.components.SelectableListAdapter;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;

import java.util.Arrays;

/**
 * The quantities a request may take, from the minimum to the maximum of its Quantity, with the
 * current one marked.
 */
public class QtyAdapter extends SelectableListAdapter<String> {

    private final String[] mValues;
    private String mCurrentSelectedValue;

    public QtyAdapter(Context context, String[] values, String currentSelectedValue, Quantity quantity) {
        super(context, Arrays.asList(values));
        mValues = values;
        mCurrentSelectedValue = currentSelectedValue;
    }

    /**
     * No refresh is requested here; rows show the new mark when the list next binds them.
     */
    public void setCurrentSelectedValue(String value) {
        mCurrentSelectedValue = value;
    }

    @Override
    public String getPrimaryText(int position) {
        return mValues[position];
    }

    @Override
    public String getSecondaryText(int position) {
        return null;
    }

    @Override
    public boolean isSelected(int position) {
        // Because equals is called on the row value, a null current value marks no row.
        return mValues[position].equals(mCurrentSelectedValue);
    }
}
