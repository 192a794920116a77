/*
 * Keeps a cursor row when the text in one column, lower-cased, contains any non-empty filter
 * value. isNeedFiltering reports whether the array holds at least one such value, and passFilter
 * relies on that check having passed, since it loops over the array without a null test.
 */
package com.zaldetra.myit.util;

import android.database.Cursor;

import java.util.Locale;

public class IncludeCursorFilter implements FilteredCursorWrapper.CursorFilter {

    private String[] includeFilter;
    private int column;

    public IncludeCursorFilter(String[] includeFilter, int column) {
        this.includeFilter = includeFilter;
        this.column = column;
    }

    @Override
    public boolean isNeedFiltering() {
        if (includeFilter == null) {
            return false;
        }
        boolean isValidValues = false;
        for (String filterValue : includeFilter) {
            //check that filters is not empty strings
            if (!"".equals(filterValue)) {
                isValidValues = true;
                break;
            }
        }
        return isValidValues;
    }

    @Override
    public boolean passFilter(Cursor currentRow) {
        for (String includeFilterValue : includeFilter) {
            String value = currentRow.getString(column);
            // Only the cell is lower-cased, so a filter value with capitals never matches; empty
            // values are skipped because every string contains "".
            if (!"".equals(includeFilterValue) && value != null && value.toLowerCase(Locale.US).contains(includeFilterValue)) {
                return true;
            }
        }
        return false;
    }
}
