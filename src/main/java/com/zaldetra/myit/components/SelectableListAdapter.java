/*
 * A list adapter that shows each item as a row with primary text, secondary text and a checkmark.
 * Subclasses supply both texts and the selected state per position, and getView turns them into a
 * row. Selected rows show the checkmark and an accent background.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SelectableListAdapter<T> extends ArrayAdapter<T> {
    private final LayoutInflater inflater;
    private final Map<String, Integer> index = new HashMap<>();

    public SelectableListAdapter(Context context, @NonNull List<T> objects) {
        super(context, R.layout.component_selectable_listview_row, objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract String getPrimaryText(final int position);
    public abstract String getSecondaryText(final int position);
    public abstract boolean isSelected(final int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused. As a result, a row
        // never carries over the accent background from an earlier selected item, even though
        // unselected rows never reset it.
        View rowView = inflater.inflate(R.layout.component_selectable_listview_row,
                parent, false);

        TextView primaryTextView = (TextView) rowView.findViewById(R.id.primaryTextView);
        TextView secondaryTextView = (TextView) rowView.findViewById(R.id.secondaryTextView);
        ImageView checkmark = (ImageView) rowView.findViewById(R.id.checkmark);

        primaryTextView.setText(getPrimaryText(position));
        secondaryTextView.setText(getSecondaryText(position));

        if (isSelected(position)) {
            checkmark.setVisibility(View.VISIBLE);
            rowView.setBackgroundColor(rowView.getResources().getColor(R.color.accent_green_color_context));
        } else {
            // INVISIBLE keeps the checkmark's space, so text alignment matches between selected
            // and unselected rows.
            checkmark.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

}
