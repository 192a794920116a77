package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common fields of the server's items: id and the create and modified dates. The parcel layout is
 * id, createDate, modifiedDate; subclasses write theirs after it. The dates may be null.
 */
public class BaseItem implements Parcelable {

    private String id;
    private Long createDate;
    private Long modifiedDate;

    public BaseItem() {
    }

    protected BaseItem(Parcel in) {
        id = in.readString();
        createDate = (Long) in.readValue(Long.class.getClassLoader());
        modifiedDate = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeValue(createDate);
        dest.writeValue(modifiedDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
