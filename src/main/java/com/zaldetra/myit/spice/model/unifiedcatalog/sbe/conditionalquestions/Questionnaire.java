/*
 * Holds a request's questions as a list of pages and prepares them for display. cleanUpPages
 * normalizes the page and item lists, and hasVisibleQuestion asks each page in turn whether it
 * holds a visible question. It parcels the id and then the pages, and rebuilds them with
 * Page.CREATOR, which in turn rebuilds each page's items.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The questions of a request, page by page.
 */
public class Questionnaire implements Parcelable {

    private String id;
    private List<Page> pages;

    protected Questionnaire(Parcel in) {
        id = in.readString();
        // May be null when a null list was written; cleanUpPages replaces it with an empty list.
        pages = in.createTypedArrayList(Page.CREATOR);
    }

    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeTypedList(pages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public List<Page> getPages() {
        return pages;
    }

    /**
     * Drops null pages and null items and gives a page without items an empty list, so pages can
     * be walked without null checks. Empty pages stay in place.
     */
    public void cleanUpPages() {
        if (pages == null) {
            pages = new ArrayList<>();
        }
        for (Iterator<Page> pageIterator = pages.iterator(); pageIterator.hasNext(); ) {
            Page page = pageIterator.next();
            if (page == null) {
                // Removal goes through the iterator so that the loop can go on over the same list.
                pageIterator.remove();
                continue;
            }
            // Filters a copy and then installs it with setPageItems, so another Page that shares
            // the old list through the copy constructor keeps that list unchanged. For example,
            // items [a, null, b] become a new list [a, b], and a page with no list gets a new
            // empty one.
            List<PageItem> items = page.getPageItems() == null ? new ArrayList<PageItem>() : new ArrayList<>(page.getPageItems());
            for (Iterator<PageItem> itemIterator = items.iterator(); itemIterator.hasNext(); ) {
                if (itemIterator.next() == null) {
                    itemIterator.remove();
                }
            }
            page.setPageItems(items);
        }
    }

    /**
     * True as soon as one page reports a visible question, and false with null or empty pages. It
     * dereferences each page, so null pages must already be removed, as cleanUpPages does.
     */
    public boolean hasVisibleQuestion() {
        if (pages != null) {
            for (Page page : pages) {
                if (page.hasVisibleQuestion()) {
                    return true;
                }
            }
        }
        return false;
    }
}
