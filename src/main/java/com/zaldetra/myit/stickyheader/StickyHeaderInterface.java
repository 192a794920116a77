/*
 * Callbacks a sticky-header decoration uses to find header positions, then inflate and bind them.
 */
package com.zaldetra.myit.stickyheader;

import android.view.View;

public interface StickyHeaderInterface {
    boolean isHeader(int position);
    int getHeaderPositionForItem(int position);
    int getHeaderLayout(int position);
    void bindHeaderData(View header, int headerPosition);
}
