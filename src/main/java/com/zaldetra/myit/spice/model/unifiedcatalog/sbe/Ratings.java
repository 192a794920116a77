/*
 * Holds a list of Rating entries with the paging numbers pageSize, page and total, and parcels
 * them in a fixed order. getCurrentRating treats the first list element as the current value.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Ratings implements Parcelable {

    private int pageSize;
    private int page;
    private List<Rating> ratings;
    private int total;

    public Ratings() {
    }

    protected Ratings(Parcel in) {
        pageSize = in.readInt();
        page = in.readInt();
        ratings = new ArrayList<>();
        // Elements are rebuilt with Rating's class loader. total is read after the list, matching
        // the order in writeToParcel.
        in.readList(ratings, Rating.class.getClassLoader());
        total = in.readInt();
    }

    public static final Creator<Ratings> CREATOR = new Creator<Ratings>() {
        @Override
        public Ratings createFromParcel(Parcel in) {
            return new Ratings(in);
        }

        @Override
        public Ratings[] newArray(int size) {
            return new Ratings[size];
        }
    };

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public List<Rating> getRatings() {
        return ratings;
    }

    /**
     * Looks only at element 0 and casts its getRating() to float. A null or empty list gives 0, so
     * callers cannot tell a missing rating from a zero rating.
     */
    public float getCurrentRating() {
        if (this.ratings != null && this.ratings.size() > 0) {
            return (float) (this.ratings.get(0).getRating());
        }
        return 0;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageSize);
        dest.writeInt(page);
        dest.writeList(ratings);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
