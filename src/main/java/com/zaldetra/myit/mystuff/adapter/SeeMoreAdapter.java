/*
 * Reuses MyItemsAdapter to show every item row from the given buckets in one list with no filter
 * row and no headers. Since no position is a header, the sticky header lookup always ends at -1
 * and the pinned header stays hidden.
 */
package com.zaldetra.myit.mystuff.adapter;

import android.content.Context;

import com.zaldetra.myit.mystuff.data.MyItemsRowWrapper;
import com.zaldetra.myit.mystuff.interfaces.IMyStuffFragment;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class SeeMoreAdapter extends MyItemsAdapter {

    public SeeMoreAdapter(Context context,
                      List<MyStuff> myStuffList,
                      ImageDownloader imageDownloader,
                      IMyStuffFragment iMyStuffFragment) {
        super(context, myStuffList, imageDownloader, iMyStuffFragment);
    }

    @Override
    protected List<MyItemsRowWrapper> getWrapperFromMyStuff(List<MyStuff> myStuffList) {
        List<MyItemsRowWrapper> wrapperList = new ArrayList<>();


        for (MyStuff myStuff : myStuffList) {
            // No header rows in the See More view
            for (CatalogSectionItem catalogSectionItem : myStuff.getItems()) {
                wrapperList.add(new MyItemsRowWrapper(catalogSectionItem));
            }
        }

        return wrapperList;
    }
}
