/*
 * Feeds a ListView with search result rows that build their own views. The adapter keeps its own
 * copy of the row list and asks the row at each position for its view and view type, passing every
 * row the application's image downloader. setItems replaces the whole list and tells the list view
 * to redraw.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchResultsAdapter extends BaseAdapter {

    /**
     * Codes returned by rows' getViewType; ListView needs each to lie between 0 and
     * getViewTypeCount() minus one, so a new type must also raise VIEW_TYPES_COUNT.
     */
    public static final int VIEW_TYPE_REGULAR_ITEM = 0;
    public static final int VIEW_TYPE_SRM = 1;
    public static final int VIEW_TYPE_HOWTO = 2;
    public static final int VIEW_TYPE_QUICK_LINK = 3;
    public static final int VIEW_TYPE_SBE = 4;
    public static final int VIEW_TYPE_RKM = 5;
    public static final int VIEW_TYPE_SBE_BUNDLE = 6;
    private static final int VIEW_TYPES_COUNT = 7;

    private final LayoutInflater mInflater;
    private final List<SearchResultItem> mItems;
    private final ImageDownloader mImageDownloader;


    public GlobalSearchResultsAdapter(Context context) {
        // The cast needs the application object to be a MyitApplication, or it throws
        // ClassCastException.
        MyitApplication application = (MyitApplication) context.getApplicationContext();
        mImageDownloader = application.getImageDownloader();
        mItems = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position).createView(mInflater, convertView, parent, mImageDownloader);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES_COUNT;
    }

    public void setItems(List<SearchResultItem> items) {
        // The caller's list is copied, so later changes to it do not reach the adapter until
        // setItems runs again.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }
}
