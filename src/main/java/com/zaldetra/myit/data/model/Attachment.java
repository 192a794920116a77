/*
 * Describes one attachment and moves it through a Parcel. It does not extend BaseItem, so its
 * parcel holds only its own three strings. The fields are fixed at construction and have no
 * setters.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment of an activity log entry. Parcel layout: name, contentType, id.
 */
public class Attachment implements Parcelable {

    /**
     * Android finds this static field by name to rebuild attachments from a Parcel.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    private String name;
    private String contentType;
    private String id;

    public Attachment(String name, String contentType, String id) {
        this.name = name;
        this.contentType = contentType;
        this.id = id;
    }

    protected Attachment(Parcel in) {
        name = in.readString();
        contentType = in.readString();
        id = in.readString();
    }

    /**
     * Must write in the order the Parcel constructor reads. Swapping two writeString calls would
     * silently swap those values on the reading side, since all three are strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(contentType);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }
}
