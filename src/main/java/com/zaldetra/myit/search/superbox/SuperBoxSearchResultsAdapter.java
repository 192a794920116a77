/*
 * Backs a ListView of superbox search results, where each result is a SearchResultItem that builds
 * and binds its own row. getView and getItemViewType both delegate to the item at the given
 * position. setItems replaces the whole list and notifies the view.
 */
package com.zaldetra.myit.search.superbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class SuperBoxSearchResultsAdapter  extends BaseAdapter {

    /**
     * ListView needs every value from getItemViewType to lie between 0 and one less than this
     * count, so each item's view type must stay below 24.
     */
    private static final int VIEW_TYPES_COUNT = 24;

    private final List<SearchResultItem> mItems;
    private final LayoutInflater mInflater;
    private final ImageDownloader mImageDownloader;

    public SuperBoxSearchResultsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // The application context must be a MyitApplication, or this cast throws.
        mImageDownloader = ((MyitApplication) context.getApplicationContext()).getImageDownloader();
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position).createView(mInflater, convertView, parent, mImageDownloader);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    public void setItems(List<SearchResultItem> items) {
        // The caller's list is copied, so any later change to it needs another setItems call.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }


}
