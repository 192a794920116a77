/*
 * Sets a ListView's layout height to fit every row at once. The height is the list's top and
 * bottom padding, plus the measured height of each row, plus one divider between each pair of
 * rows. adjustListHeight gets the row total from calculateChildrenHeight, which builds and
 * measures each row through the adapter.
 */
package com.zaldetra.myit.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public class ListViewUtil {

    public static void adjustListHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();
        // With no adapter there is nothing to measure, so the current height is left unchanged.
        if (adapter == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Example: 3 rows of 40px, a 2px divider and 8px padding at top and bottom give 8 + 120 +
        // 2*2 + 8 = 140. Math.max keeps the divider count at 0 for an empty adapter.
        layoutParams.height = listView.getPaddingTop() +
                calculateChildrenHeight(adapter) +
                (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)) +
                listView.getPaddingBottom();
        listView.setLayoutParams(layoutParams);
    }

    private static int calculateChildrenHeight(Adapter adapter) {
        int result = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null for both the convert view and the parent makes the adapter build a new
            // view for each row.
            View listItem = adapter.getView(i, null, null);
            if (listItem != null) {
                // A row without layout params gets WRAP_CONTENT params before it is measured.
                listItem.setLayoutParams(listItem.getLayoutParams() == null
                        ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        : listItem.getLayoutParams());
                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                result += listItem.getMeasuredHeight();
            }
        }

        return result;
    }
}
