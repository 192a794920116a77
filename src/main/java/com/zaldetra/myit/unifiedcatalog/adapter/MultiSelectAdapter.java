/*
 * Shows each option string as a row's primary text with no secondary text, and marks a row as
 * selected when the shared set holds that exact string.
 */
package com.zaldetra.myit.unifiedcatalog.adapter;

import android.content.Context;

import com.zaldetra.myit.components.SelectableListAdapter;

import java.util.Arrays;
import java.util.Set;

/**
 * The display texts of a list question's options; the ones in the shared selection are marked.
 */
public class MultiSelectAdapter extends SelectableListAdapter<String> {

    private final String[] mItems;
    /**
     * Held by reference, not copied, so changes made elsewhere to this set show up at the next
     * isSelected call.
     */
    private final Set<String> mSelection;

    public MultiSelectAdapter(Context context, String[] items, Set<String> selection) {
        super(context, Arrays.asList(items));
        mItems = items;
        mSelection = selection;
    }

    @Override
    public String getPrimaryText(int position) {
        return mItems[position];
    }

    @Override
    public String getSecondaryText(int position) {
        return null;
    }

    @Override
    public boolean isSelected(int position) {
        return mSelection.contains(mItems[position]);
    }
}
