/*
 * Holds a how-to entry on top of NameDescriptionBaseItem's fields: keywords, an optional
 * quick-pick position, a source and two int flags. It parcels the entry between Android
 * components. The parent's part is handled first through super, then these five values in the same
 * order on both sides.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How-To model.
 */
public class HowTo extends NameDescriptionBaseItem implements Parcelable {

    public static final Creator<HowTo> CREATOR = new Creator<HowTo>() {
        @Override
        public HowTo createFromParcel(Parcel source) {
            return new HowTo(source);
        }

        @Override
        public HowTo[] newArray(int size) {
            return new HowTo[size];
        }
    };

    private String keywords;
    /**
     * A boxed Integer, so a missing position stays null. It is parcelled with writeValue and
     * restored with readValue, which keep that null.
     */
    private Integer quickPickOrder;
    private int isServerURL;
    private String source;
    private int includeInPickList;

    protected HowTo(Parcel in) {
        super(in);

        keywords = in.readString();
        quickPickOrder = (Integer) in.readValue(Integer.class.getClassLoader());
        isServerURL = in.readInt();
        source = in.readString();
        includeInPickList = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(keywords);
        dest.writeValue(quickPickOrder);
        dest.writeInt(isServerURL);
        dest.writeString(source);
        dest.writeInt(includeInPickList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Getters

    public String getKeywords() {
        return keywords;
    }

    public Integer getQuickPickOrder() {
        return quickPickOrder;
    }

    /**
     * Returns the stored int as it is, not a boolean, despite the is-prefix.
     */
    public int isServerURL() {
        return isServerURL;
    }

    public String getSource() {
        return source;
    }

    public int getIncludeInPickList() {
        return includeInPickList;
    }
}
