/*
 * Three longs travel through the parcel in the order min, max, bundleItemQuantity. The copy
 * constructor duplicates all three, while the two-argument constructor leaves bundleItemQuantity
 * at 0.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Minimum and maximum quantity, plus the quantity of a bundle item.
 */

public class Quantity implements Parcelable {

    /**
     * Copies through the getters, so data must be non-null. Because every field is a primitive,
     * the new instance does not share state with data afterwards.
     */
    public Quantity(Quantity data) {
        this.min = data.getMin();
        this.max = data.getMax();
        this.bundleItemQuantity = data.getBundleItemQuantity();
    }

    public Quantity(long min, long max) {
        this.min = min;
        this.max = max;
    }

    private long min;
    private long max;

    private long bundleItemQuantity;

    public Quantity(Parcel in) {
        min = in.readLong();
        max = in.readLong();
        bundleItemQuantity = in.readLong();
    }

    public static final Creator<Quantity> CREATOR = new Creator<Quantity>() {
        @Override
        public Quantity createFromParcel(Parcel source) {
            return new Quantity(source);
        }

        @Override
        public Quantity[] newArray(int size) {
            return new Quantity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(min);
        dest.writeLong(max);
        dest.writeLong(bundleItemQuantity);
    }

    /**
     * @return True if quantity can be changed by the user.
     */
    public boolean isChangeable() {
        // Equal bounds mean a fixed amount: min 1 and max 1 give false, and min 1 and max 5 give
        // true. Any unequal pair returns true without checking which bound is larger.
        if (min == max) {
            return false;
        } else {
            return true;
        }
    }


    public long getBundleItemQuantity() {
        return bundleItemQuantity;
    }

    public void setBundleItemQuantity(long bundleItemQuantity) {
        this.bundleItemQuantity = bundleItemQuantity;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

}
