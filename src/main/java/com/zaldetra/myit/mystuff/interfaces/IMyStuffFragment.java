/*
 * Callbacks a host fragment exposes for category, see-all, row and day-two action presses, plus a
 * query for the text of its current filter.
 */
package com.zaldetra.myit.mystuff.interfaces;

import android.view.View;

import com.zaldetra.myit.mystuff.adapter.MyItemsAdapter;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;

public interface IMyStuffFragment {

    void onCategoryPressed();

    void onSeeAllPressed(MyStuff myStuff);

    void onRowItemPressed(CatalogSectionItem item, View view);

    void onDayTwoActionPressed(MyItemsAdapter.RowHolder row, CatalogSectionItem item);

    String getCurrentFilterString();

}
