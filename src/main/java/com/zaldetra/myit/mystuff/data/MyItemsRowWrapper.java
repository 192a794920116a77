/*
 * Holds one list entry: a holder kind plus the payload for that kind, which is a MyStuff group for
 * a header or a CatalogSectionItem for a row.
 */
package com.zaldetra.myit.mystuff.data;

import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;

public class MyItemsRowWrapper {
    private MyItemsHolderType mHolderType;
    private CatalogSectionItem mCatalogSectionItem;
    private MyStuff mMyStuff;

    /**
     * Only the kind is set, so both getMyStuff and getCatalogSectionItem return null until a
     * setter supplies a payload.
     */
    public MyItemsRowWrapper(MyItemsHolderType bucketHolderType) {
        mHolderType = bucketHolderType;
        mMyStuff = null;
    }

    /**
     * A group always starts as a HEADER, and its section item is left null.
     */
    public MyItemsRowWrapper(MyStuff stuff) {
        mHolderType = MyItemsHolderType.HEADER;
        mMyStuff = stuff;
    }

    /**
     * A section item always starts as a ROW, and its MyStuff is left null.
     */
    public MyItemsRowWrapper(CatalogSectionItem sectionItem) {
        mHolderType = MyItemsHolderType.ROW;
        mCatalogSectionItem = sectionItem;
    }

    public MyItemsHolderType getHolderType() {
        return mHolderType;
    }

    public void setHolderType(MyItemsHolderType holderType) {
        mHolderType = holderType;
    }

    public CatalogSectionItem getCatalogSectionItem() {
        return mCatalogSectionItem;
    }

    public void setCatalogSectionItem(CatalogSectionItem sectionItem) {
        mCatalogSectionItem = sectionItem;
    }

    public MyStuff getMyStuff() {
        return mMyStuff;
    }

    public void setMyStuff(MyStuff stuff) {
        mMyStuff = stuff;
    }
}
