/*
 * Mirrors Ratings for Review entries: a list plus pageSize, page and total, parcelled in that
 * order, with the list rebuilt through Review's class loader. getCurrentReview picks the first
 * element.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Reviews implements Parcelable {

    private int pageSize;
    private int page;
    private List<Review> reviews;
    private int total;

    public Reviews() {
    }

    protected Reviews(Parcel in) {
        pageSize = in.readInt();
        page = in.readInt();
        reviews = new ArrayList<>();
        in.readList(reviews, Review.class.getClassLoader());
        total = in.readInt();
    }

    public static final Creator<Reviews> CREATOR = new Creator<Reviews>() {
        @Override
        public Reviews createFromParcel(Parcel in) {
            return new Reviews(in);
        }

        @Override
        public Reviews[] newArray(int size) {
            return new Reviews[size];
        }
    };

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    /**
     * Returns null when the list is null or empty, so callers must check the result before using
     * it. When the list has entries, it returns index 0.
     */
    public Review getCurrentReview() {
        if (this.reviews != null && this.reviews.size() > 0) {
            return this.reviews.get(0);
        }
        return null;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageSize);
        dest.writeInt(page);
        dest.writeList(reviews);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
