/*
 * Holds the options for a timeline query as plain bean properties that callers set one by one,
 * with no checks or defaults beyond Java's zero values and nulls. DateModifier supplies the
 * lowercase text form of the date comparison.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.SocialItemType;

import java.util.List;

public class TimelineRequest {
    private SocialItemType type;
    private String id;
    /**
     * Stays 0 until setModifiedDate is called, and it is compared against using dateModifier.
     */
    private long modifiedDate;
    private DateModifier dateModifier;
    /**
     * Stays 0 unless set. No range is checked here.
     */
    private int count;
    private String filterTypes;
    private String filter;
    private List<Integer> requestStatusFilter;
    private List<String> approvalStatusFilters;

    public SocialItemType getType() {
        return type;
    }

    public void setType(SocialItemType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DateModifier getDateModifier() {
        return dateModifier;
    }

    public void setDateModifier(DateModifier dateModifier) {
        this.dateModifier = dateModifier;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long date) {
        this.modifiedDate = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFilterTypes() {
        return filterTypes;
    }

    public void setFilterTypes(String filterTypes) {
        this.filterTypes = filterTypes;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public List<Integer> getRequestStatusFilter() {
        return requestStatusFilter;
    }

    public void setRequestStatusFilter(List<Integer> requestStatusFilter) {
        this.requestStatusFilter = requestStatusFilter;
    }

    public List<String> getApprovalStatusFilters() {
        return approvalStatusFilters;
    }

    public void setApprovalStatusFilters(List<String> approvalStatusFilters) {
        this.approvalStatusFilters = approvalStatusFilters;
    }

    /**
     * The comparison applied to modifiedDate, for example "items newer than" with GREATER_THAN.
     */
    public enum DateModifier {
        GREATER_THAN("greater_than"),
        LESS_THAN("less_than");

        private final String mValue;

        DateModifier(String mValue) {
            this.mValue = mValue;
        }

        /**
         * Returns the lowercase wire text instead of the constant name, so string concatenation
         * gives "greater_than" rather than "GREATER_THAN".
         */
        @Override
        public String toString() {
            return mValue;
        }
    }
}
