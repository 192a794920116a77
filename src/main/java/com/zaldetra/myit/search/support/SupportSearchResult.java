/*
 * Holds one search hit of any of the three kinds, marked by the type constant, and the fields the
 * row classes and click handling read. Results sort by descending score, and they are written to a
 * Parcel so the fragment can keep them in its saved state.
 */
package com.zaldetra.myit.search.support;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportSearchResult implements Comparable<SupportSearchResult>, Parcelable {

    public static final String DATA_SOURCE_RKM = "RKM";
    public static final String DATA_SOURCE_HOW_TO = "HowTo";
    public static final String DATA_SOURCE_SRD = "ServiceRequestDefinition";

    public static final int TYPE_RKM = 0;
    public static final int TYPE_HOW_TO = 1;
    public static final int TYPE_SRD = 2;

    public int type;
    public double score;
    public String id;
    public String title;
    public String desc;
    public String providerSourceName;
    public String source;
    public String name;
    public String imageUrl;
    public String categoryName;

    public SupportSearchResult(int type) {
        this.type = type;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the fields.
     */
    public SupportSearchResult(Parcel in) {
        providerSourceName = in.readString();
        score = in.readDouble();
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        type = in.readInt();
        categoryName = in.readString();
        name = in.readString();
        source = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public int compareTo(SupportSearchResult another) {
        // The arguments are reversed to get a descending order, for example scores 0.2 and 0.9
        // sort as 0.9 first.
        return Double.compare(another.score, this.score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written between desc and categoryName; the Parcel constructor must keep this
        // same sequence.
        dest.writeString(providerSourceName);
        dest.writeDouble(score);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeInt(type);
        dest.writeString(categoryName);
        dest.writeString(name);
        dest.writeString(source);
        dest.writeString(imageUrl);
    }

    public static final Creator<SupportSearchResult> CREATOR = new Creator<SupportSearchResult>() {
        public SupportSearchResult createFromParcel(Parcel in) {
            return new SupportSearchResult(in);
        }

        public SupportSearchResult[] newArray(int size) {
            return new SupportSearchResult[size];
        }
    };
}
