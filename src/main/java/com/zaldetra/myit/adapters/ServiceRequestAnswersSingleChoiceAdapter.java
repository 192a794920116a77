/*
 * Single-choice list of question options that supports text filtering and one selected option. The
 * selection is kept as an option object and matched to rows by label, ignoring case. A
 * CustomFilter holds its own copy of the options, taken when the filter is built. It matches a
 * lowercase query as a substring of each lowercase label and publishes the matches into the
 * adapter's contents. setData refills the option list in place and builds a new filter from it.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.zaldetra.myit.components.SelectableListAdapter;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestAnswersSingleChoiceAdapter extends SelectableListAdapter<SRDQuestionChoiceOption> {

    /**
     * The caller's list; getItem, getPrimaryText and isSelected read it by position, and setData
     * clears and refills it in place.
     */
    private List<SRDQuestionChoiceOption> mOriginalList;
    private SRDQuestionChoiceOption mSelectedItem;
    private CustomFilter mCustomFilter;

    public ServiceRequestAnswersSingleChoiceAdapter(Context context, int selectedPosition, List<SRDQuestionChoiceOption> choiceOptions) {
        super(context, choiceOptions);
        mOriginalList = choiceOptions;
        mCustomFilter = new CustomFilter(mOriginalList);
        // -1 means nothing is selected, and any other value is used directly as an index into the
        // options.
        if (selectedPosition != -1) {
            setCurrentSelectedItem(mOriginalList.get(selectedPosition));
        }
    }

    public void setCurrentSelectedItem(SRDQuestionChoiceOption option) {
        mSelectedItem = option;
    }

    @Override
    public SRDQuestionChoiceOption getItem(int position) {
        return mOriginalList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The row's tag is set to the option at its position.
        view.setTag(getItem(position));
        return view;
    }

    @Override
    public String getPrimaryText(int position) {
        // A null or empty list gives an empty label without reading an index.
        if (mOriginalList != null && !mOriginalList.isEmpty()) {
            return mOriginalList.get(position).getLabel();
        }
        return "";
    }

    @Override
    public String getSecondaryText(int position) {
        return "";
    }

    @Override
    public boolean isSelected(int position) {
        if (mSelectedItem != null) {
            // Labels are compared ignoring case, so options whose labels differ only in case all
            // show as selected.
            return mOriginalList.get(position).getLabel().equalsIgnoreCase(mSelectedItem.getLabel());
        }
        return false;
    }

    @Override
    public Filter getFilter() {
        return mCustomFilter;
    }

    private class CustomFilter extends Filter {
        private List<SRDQuestionChoiceOption> sourceObjectsList;

        public CustomFilter(List<SRDQuestionChoiceOption> objectsList) {
            // The filter works on a copy, so later changes to the caller's list do not reach it;
            // setData builds a new filter after refilling the list.
            sourceObjectsList = new ArrayList<>();
            sourceObjectsList.addAll(objectsList);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
         */
        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            // NOTE: this function is *always* called from a background thread,
            // and
            // not the UI thread.
            String query = "";
            FilterResults result = new FilterResults();
            // A null or empty query returns the whole copy; query "Net" becomes "net" and keeps
            // "Network" and "Ethernet" but not "Email".
            if (!TextUtils.isEmpty(chars)) {
                query = chars.toString().toLowerCase();
                List<SRDQuestionChoiceOption> filterResultsData = new ArrayList<>();
                for (SRDQuestionChoiceOption object : sourceObjectsList) {
                    if (object.getLabel().toLowerCase().contains(query)) {
                        filterResultsData.add(object);
                    }
                }
                result.count = filterResultsData.size();
                result.values = filterResultsData;
            } else {
                result.values = sourceObjectsList;
                result.count = sourceObjectsList.size();
            }
            return result;
        }

        /*
         * (non-Javadoc)
         * @see
         * android.widget.Filter#publishResults(java.lang.CharSequence,
         * android.widget.Filter.FilterResults)
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches of performFiltering store an ArrayList in values, so this cast holds.
            ArrayList<SRDQuestionChoiceOption> filteredList = (ArrayList<SRDQuestionChoiceOption>) results.values;
            notifyDataSetChanged();
            // The adapter's contents are replaced with the matches before the data set is
            // invalidated.
            clear();
            addAll(filteredList);
            notifyDataSetInvalidated();
        }



    }

    /**
     * Replaces the options while keeping the same list object, then notifies observers.
     */
    public void setData(List<SRDQuestionChoiceOption> list) {
        mOriginalList.clear();
        mOriginalList.addAll(list);
        // Once the field is replaced, a filter obtained earlier from getFilter still holds the old
        // options.
        mCustomFilter = new CustomFilter(mOriginalList);
        notifyDataSetChanged();
    }
}
