package com.zaldetra.myit.unifiedcatalog.adapter;

import android.app.Dialog;
import android.content.Context;

import com.zaldetra.myit.components.SelectableListAdapter;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Options;

import java.util.List;

/**
 * The results of a look-up question's search in its dialog. The option whose display text equals
 * the selected value (at first, the text searched for) is marked.
 */
public class ConditionalQuestionLookupAdapter extends SelectableListAdapter<Options> {

    private final List<Options> mOptions;
    private String mSelectedValue;

    public ConditionalQuestionLookupAdapter(Dialog dialog, String selectedValue, Context context, List<Options> options) {
        super(context, options);
        mOptions = options;
        mSelectedValue = selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        mSelectedValue = selectedValue;
    }

    @Override
    public String getPrimaryText(int position) {
        return mOptions.get(position).getDisplayValue();
    }

    @Override
    public String getSecondaryText(int position) {
        return null;
    }

    @Override
    public boolean isSelected(int position) {
        return mOptions.get(position).getDisplayValue() != null
                && mOptions.get(position).getDisplayValue().equals(mSelectedValue);
    }
}
