/*
 * Groups a page's questions and answers two questions about them: whether any visible item asks
 * for input, and how many answers came from an earlier request. It parcels id, title and the item
 * list, and rebuilds the items with PageItem.CREATOR. After the copy constructor, changes to one
 * page's items also show in the other page until setPageItems gives one of them a new list.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a questionnaire: a titled group of questions.
 */
public class Page implements Parcelable {

    private String id;
    private String title;
    private List<PageItem> pageItems;

    public Page(String id, String title) {
        this.id = id;
        this.title = title;
        // Starts with an empty, non-null item list so that items can be added at once.
        this.pageItems = new ArrayList<>();
    }

    /**
     * Copies id and title and shares the item list.
     */
    public Page(Page page) {
        this.id = page.id;
        this.title = page.title;
        this.pageItems = page.pageItems;
    }

    protected Page(Parcel in) {
        id = in.readString();
        title = in.readString();
        // Null here if a null list was written; hasVisibleQuestion and getPrefilledAnswersCount
        // both check for that.
        pageItems = in.createTypedArrayList(PageItem.CREATOR);
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeTypedList(pageItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<PageItem> getPageItems() {
        return pageItems;
    }

    public void setPageItems(List<PageItem> pageItems) {
        this.pageItems = pageItems;
    }

    /**
     * A visible item that asks for an answer; description and section widgets only show text.
     */
    public boolean hasVisibleQuestion() {
        if (pageItems != null) {
            // Each item is dereferenced without a null check; Questionnaire.cleanUpPages removes
            // null items from the list.
            for (PageItem item : pageItems) {
                // For example, a page with a visible DESCRIPTION_WIDGET and a hidden TEXT_FIELD
                // gives false, and making the TEXT_FIELD visible gives true. The loop stops at the
                // first match.
                if (item.isVisible() && item.getType() != PageItemTypeEnum.DESCRIPTION_WIDGET
                        && item.getType() != PageItemTypeEnum.SECTION_WIDGET) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Number of items whose answer was filled in from an earlier request.
     */
    public int getPrefilledAnswersCount() {
        int count = 0;
        if (pageItems != null) {
            for (PageItem item : pageItems) {
                // Enum constants compare with ==, so an item with a null answerSource is simply
                // not counted; items marked PREFILLED, SAVED and PREFILLED give 2.
                if (item.getAnswerSource() == AnswerSourceType.PREFILLED) {
                    count++;
                }
            }
        }
        return count;
    }
}
