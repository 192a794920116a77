/*
 * Shows or hides an indeterminate progress indicator in the action bar by swapping the action view
 * of the menu item with the given id.
 */
package com.zaldetra.myit.util;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.zaldetra.myit.R;

public class MenuHelper {
    private static final String TAG = "MenuHelper";

    public static void showActionBarProgress(Menu menu, int menuItemId, boolean visible) {

        // A null menu is ignored without logging.
        if (menu != null) {
            MenuItem progressItem = menu.findItem(menuItemId);
            if (progressItem != null) {
                if (visible) {
                    progressItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    // Clearing the action view puts the item back to its normal icon or title
                    // display.
                    progressItem.setActionView(null);
                }
            } else {
                // A missing item is only logged at info level; no error is raised.
                Log.i(TAG, "ActionBar menu: " + menuItemId + " not found.");
            }
        }
    }
}
