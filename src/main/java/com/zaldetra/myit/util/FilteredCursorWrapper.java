/*
 * Presents a cursor as if the rows rejected by filters were absent, using an index that maps each
 * visible position to a row of the wrapped cursor. The constructor keeps the filters whose
 * isNeedFiltering returns true. It then either runs them over each wrapped row or, when none are
 * kept, maps positions one to one. Every move goes through moveToPosition, which translates the
 * position through that index, while the count, position and first/last checks answer from the
 * wrapper's own count and pos.
 */
package com.zaldetra.myit.util;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;

public class FilteredCursorWrapper extends CursorWrapper {

    private CursorFilter[] activeFilters;
    /**
     * Maps a visible position to a wrapped row; after filtering, only the first count entries
     * matter, because the array keeps the length of the unfiltered row count.
     */
    private int[] index;
    private int count = 0;
    private int pos = 0;
    private Cursor cursor;

    private boolean isNeedFilteringAnyFilter = false;

    public FilteredCursorWrapper(Cursor cursor, CursorFilter[] filters) {
        super(cursor);
        if (filters == null) {
            throw new IllegalArgumentException("filter must be set");
        }

        this.cursor = cursor;
        fillActiveFiltersArray(filters);
        processIndexes();
    }

    private void fillActiveFiltersArray(CursorFilter[] filters) {
        ArrayList<CursorFilter> activeFiltersList = new ArrayList<>(filters.length);
        for (CursorFilter filter : filters) {

            if (filter.isNeedFiltering()) {
                activeFiltersList.add(filter);
                isNeedFilteringAnyFilter = true;
            }
        }

        activeFilters = new CursorFilter[activeFiltersList.size()];
        activeFiltersList.toArray(activeFilters);
    }

    private void processIndexes() {
        if (isNeedFilteringAnyFilter) {
            applyFilters(cursor);
        } else {
            notFilter();
        }
    }

    private void notFilter() {
        count = super.getCount();
        index = new int[count];
        for (int i = 0; i < count; i++) {
            index[i] = i;
        }
        // A pos of -1 means before the first row, so the first moveToNext lands on position 0.
        pos = -1;
    }

    /**
     * Finds out the returned rows from Cursor
     *
     * @param cursor Initial cursor
     */
    @SuppressLint("DefaultLocale")
    private void applyFilters(Cursor cursor) {
        count = super.getCount();
        index = new int[count];
        pos = 0;
        for (int i = 0; i < count; ++i) {
            // Positions the wrapped cursor on row i, so each filter's passFilter reads that row's
            // columns.
            super.moveToPosition(i);
            boolean passFilters = true;
            for (CursorFilter filter : activeFilters) {
                if (!filter.passFilter(cursor)) {
                    passFilters = false;
                    break;
                }
            }
            if (passFilters) {
                // With five rows where rows 1 and 3 fail, index becomes 0, 2, 4 and count becomes
                // 3, so visible position 1 maps to wrapped row 2.
                index[pos++] = i;
            }
        }
        count = pos;
        pos = -1;
        // Puts the wrapped cursor back before its first row to match the wrapper's pos of -1.
        super.moveToPosition(-1);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(pos + offset);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(pos + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(pos - 1);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(count - 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        // pos changes even when the move fails, so stepping past the end leaves pos equal to count
        // and isAfterLast returns true.
        pos = position;
        if (position >= count || position < 0) {
            return false;
        }
        return super.moveToPosition(index[position]);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getPosition() {
        return pos;
    }

    @Override
    public boolean isFirst() {
        return pos == 0 && getCount() != 0;
    }

    @Override
    public final boolean isLast() {
        int cnt = getCount();
        return pos == (cnt - 1) && cnt != 0;
    }

    @Override
    public final boolean isBeforeFirst() {
        if (getCount() == 0) {
            return true;
        }
        return pos == -1;
    }

    @Override
    public final boolean isAfterLast() {
        if (getCount() == 0) {
            return true;
        }
        return pos == getCount();
    }

    public interface CursorFilter {
        boolean isNeedFiltering();

        boolean passFilter(Cursor cursor);
    }

    ContentObserver dataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            //Something might have been changed in here so we should requery
            processIndexes();
        }
    };
}
