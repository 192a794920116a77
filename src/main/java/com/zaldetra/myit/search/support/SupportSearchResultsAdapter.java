/*
 * Backs the search list with prebuilt row objects, letting each row inflate and bind its own view.
 * The image downloader comes from the application object, so the context's application must be
 * MyitApplication or the constructor's cast fails.
 */
package com.zaldetra.myit.search.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class SupportSearchResultsAdapter extends BaseAdapter {

    /**
     * The row types are 0, 1 and 2, and ListView requires every getItemViewType result to lie
     * between zero and this count minus one.
     */
    private static final int VIEW_TYPES_COUNT = 3;

    private final List<SearchResultItem> mItems;
    private final ImageDownloader mImageDownloader;
    private final LayoutInflater mInflater;

    public SupportSearchResultsAdapter(Context context) {
        MyitApplication application = (MyitApplication) context.getApplicationContext();
        mImageDownloader = application.getImageDownloader();
        mItems = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES_COUNT;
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
        // The id is just the position, so it changes whenever the items are replaced.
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

    public void setItems(List<SearchResultItem> items) {
        mItems.clear();
        mItems.addAll(items);
        // The list is replaced in place and the ListView is told to redraw.
        notifyDataSetChanged();
    }
}
