/*
 * Carries one article section between Android components by flattening its two strings into a
 * Parcel and rebuilding them through CREATOR. writeToParcel writes label then snippet, and the
 * Parcel constructor reads them back in that same order, so the two sides must change together.
 * setSnippet lets the stored HTML be replaced after the object is built.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One section of a knowledge article: its label and its HTML snippet.
 */
public class Content implements Parcelable {

    private String label;
    private String snippet;

    protected Content(Parcel in) {
        label = in.readString();
        snippet = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(snippet);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
