/*
 * Callback reporting the height of the topmost visible item whenever it changes.
 */
package com.zaldetra.myit.socialprofiles;

public interface OnContentScrolledListener {
    public void onTopVisibleItemChanged(int topVisibleItemHeight);
}
