package com.zaldetra.myit.util;

import android.database.Cursor;

import java.util.Locale;

/**
 * Excludes from cursor rows whose column contains any of the filter strings
 */
public class ExcludeCursorFilter implements FilteredCursorWrapper.CursorFilter {
    private String[] excludeFilter;
    private int column;

    /**
     * Creates filter for CursorWrapper which filter rows of an initial cursor
     *
     * @param excludeFilter the filter. Rows whose column contains any of these strings are excluded
     * @param column       column in which is the filter applied
     */
    public ExcludeCursorFilter(String[] excludeFilter, int column) {
        this.excludeFilter = excludeFilter;
        this.column = column;
    }

    @Override
    public boolean isNeedFiltering() {
        // Filtering is on only when at least one filter string is non-empty. A null array, or an
        // array of only "", turns it off.
        boolean isNeedFiltering = false;
        if (excludeFilter != null) {
            for (String filter : excludeFilter) {
                if (!"".equals(filter)) {
                    isNeedFiltering = true;
                    break;
                }
            }
        }
        return isNeedFiltering;
    }

    @Override
    public boolean passFilter(Cursor cursor) {
        for (String filter : excludeFilter) {
            String columnData = cursor.getString(column);
            // Column text is lowercased with Locale.US but the filters are used as given, so only
            // lowercase filters can match. Null column values are never excluded. An empty filter
            // string is skipped and excludes nothing.
            if (columnData != null && !"".equals(filter)
                    && columnData.toLowerCase(Locale.US).contains(filter)) {
                return false;
            }
        }
        return true;
    }
}
