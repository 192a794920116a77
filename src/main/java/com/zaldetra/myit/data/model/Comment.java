/*
 * Adds the comment text and the commented object's type to a feed item and moves both through a
 * Parcel. The only constructor reads from a Parcel, and CREATOR hands each Parcel to it.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Comment on an activity feed item. Parcel layout: FeedBaseItem's fields, then commentText,
 * commentObjectType.
 */
public class Comment extends FeedBaseItem implements Parcelable {

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    private String commentText;
    private String commentObjectType;

    protected Comment(Parcel in) {
        // The super call must come first, since the feed item's fields precede these two strings
        // in the parcel.
        super(in);
        commentText = in.readString();
        commentObjectType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(commentText);
        dest.writeString(commentObjectType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getCommentObjectType() {
        return commentObjectType;
    }
}
