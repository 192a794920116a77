/*
 * Feeds a ListView with one simple_list_item_1 text row per category, showing its name, from a
 * private list that update clears and refills before calling notifyDataSetChanged so the list
 * redraws.
 */
package com.zaldetra.myit.unifiedcatalog.catalogfiltering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.CatalogCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one level of the category browser, one per category name. The adapter keeps its own
 * copy of the list; update replaces it.
 */
public class BrowseCategoriesAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * A private copy, so changes to the list passed in do not alter the rows until update is
     * called.
     */
    private final List<CatalogCategory> mCategories = new ArrayList<>();

    public BrowseCategoriesAdapter(Context context, List<CatalogCategory> categories) {
        mContext = context;
        mCategories.addAll(categories);
    }

    public void update(List<CatalogCategory> categories) {
        mCategories.clear();
        mCategories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public CatalogCategory getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a category when update reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the cast relies on simple_list_item_1 having a TextView
        // as its root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).getName());
        return view;
    }
}
