/*
 * Holds one titled block with its HTML content and its attached documents, and flattens it into a
 * Parcel as title, then content, then the typed document list. CREATOR rebuilds it through the
 * Parcel constructor, which reads the fields in the same order.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled block of a profile's details, with HTML content and documents.
 */
public class DynamicField implements Parcelable {

    private String title;
    private String content;
    private List<Documents> documents;

    public DynamicField(Parcel in) {
        title = in.readString();
        content = in.readString();
        // The list is created first because readTypedList fills an existing list rather than
        // returning one, so documents is never null after unparceling.
        documents = new ArrayList<>();
        in.readTypedList(documents, Documents.CREATOR);
    }

    public static final Parcelable.Creator<DynamicField> CREATOR = new Parcelable.Creator<DynamicField>() {
        @Override
        public DynamicField createFromParcel(Parcel source) {
            return new DynamicField(source);
        }

        @Override
        public DynamicField[] newArray(int size) {
            return new DynamicField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(content);
        // The list goes last, after both strings, which is the position the constructor reads it
        // from.
        parcel.writeTypedList(documents);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<Documents> getDocuments() {
        return documents;
    }
}
