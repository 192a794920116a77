package com.zaldetra.myit.unifiedcatalog.adapter;

import android.view.View;

/**
 * Taps on the items of a RecyclerView, reported by RecyclerViewItemClickListener.
 */
public interface OnItemClickListener
{
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
