/*
 * Wraps the categories in an ArrayAdapter that uses the platform single-choice row layout, and
 * replaces each row's text with the category's name.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Single-choice rows of the immersive filter, one per category name.
 */
public class ImmersiveFilterAdapter extends ArrayAdapter<AbstractCategory> {

    public ImmersiveFilterAdapter(Context context, List<AbstractCategory> categories) {
        super(context, android.R.layout.simple_list_item_single_choice, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the CheckedTextView row; only the text is changed, so
        // the check state is left to the ListView.
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
