package com.zaldetra.myit.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zaldetra.myit.R;

/**
 * List view whose header and footer layouts are given as attributes
 * in the list view's XML declaration.
 */
public class HeaderFooterListView extends ListView {

    public HeaderFooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // -1 is returned when an attribute is not set, and then no header or footer is added.
        // Recycling is safe because the ids are already read.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.HeaderFooterListView, 0, 0);

        // styleable index 1: header layout, index 0: footer layout
        int head = arr.getResourceId(R.styleable.HeaderFooterListView_listHeader, -1);
        int foot = arr.getResourceId(R.styleable.HeaderFooterListView_listFooter, -1);

        arr.recycle();

        if (head != -1)
            addHeaderView(inflate(context, head, null));

        if (foot != -1)
            addFooterView(inflate(context, foot, null));
    }
}
