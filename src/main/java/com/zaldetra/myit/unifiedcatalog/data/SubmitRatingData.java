/*
 * Carries a previous rating, title and body between screens as a Parcelable; the Parcel
 * constructor reads the fields in the order writeToParcel writes them: float, then title, then
 * body.
 */
package com.zaldetra.myit.unifiedcatalog.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rating entered before (a fraction of the full score, e.g. 0.8 for 4 of 5 stars) with its
 * review title and body, handed to the rating screen for editing.
 */
public class SubmitRatingData implements Parcelable {

    private final float mRating;
    private final String mTitle;
    private final String mBody;

    public SubmitRatingData(float rating, String title, String body) {
        mRating = rating;
        mTitle = title;
        mBody = body;
    }

    /**
     * The reading order must match writeToParcel, or the strings come back in the wrong fields.
     */
    protected SubmitRatingData(Parcel in) {
        mRating = in.readFloat();
        mTitle = in.readString();
        mBody = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object from a Parcel.
     */
    public static final Creator<SubmitRatingData> CREATOR = new Creator<SubmitRatingData>() {
        @Override
        public SubmitRatingData createFromParcel(Parcel in) {
            return new SubmitRatingData(in);
        }

        @Override
        public SubmitRatingData[] newArray(int size) {
            return new SubmitRatingData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mRating);
        dest.writeString(mTitle);
        dest.writeString(mBody);
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    public float getRating() {
        return mRating;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }
}
