/*
 * Parcelable base value object holding an id, a name and three long timestamps. The fields can be
 * filled through the full constructor, init, the setters or a Parcel. writeToParcel and
 * readFromParcel move the five fields in one fixed order, and any subclass adding fields must keep
 * that order and append its own after it.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseVO implements Parcelable {

    private String id;
    private String name;
    /**
     * Its getter is named getGetTime because of the field name.
     */
    private long getTime;
    private long createDate;
    private long modifiedDate;

    public BaseVO(String id, String name, long getTime, long createDate, long modifiedDate) {
        this.id = id;
        this.name = name;
        this.getTime = getTime;
        this.createDate = createDate;
        this.modifiedDate = modifiedDate;
    }

    public BaseVO() {
    }

    /**
     * Does the same assignments as the full constructor, for code that starts from the no-argument
     * constructor.
     */
    protected void init(String id, String name, long getTime, long createDate, long modifiedDate) {
        this.id = id;
        this.name = name;
        this.getTime = getTime;
        this.createDate = createDate;
        this.modifiedDate = modifiedDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /********* Parcelable mplementation ******************/

    public BaseVO(Parcel in) {
        // Delegates to readFromParcel, which is protected, so a subclass can override it to read
        // extra fields after the base ones.
        readFromParcel(in);
    }

    /**
     * Always constructs a plain BaseVO, never a subclass instance.
     */
    public static final Creator<BaseVO> CREATOR = new Creator<BaseVO>() {
        public BaseVO createFromParcel(Parcel in) {
            return new BaseVO(in);
        }

        public BaseVO[] newArray(int size) {
            return new BaseVO[size];
        }
    };

    /**
     * The order id, name, getTime, createDate, modifiedDate must match readFromParcel exactly.
     * Otherwise values land in the wrong fields or the read runs past the data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeLong(getGetTime());
        dest.writeLong(getCreateDate());
        dest.writeLong(getModifiedDate());
    }

    protected void readFromParcel(Parcel in) {
        this.setId(in.readString());
        this.setName(in.readString());
        this.setGetTime(in.readLong());
        this.setCreateDate(in.readLong());
        this.setModifiedDate(in.readLong());
    }

}
