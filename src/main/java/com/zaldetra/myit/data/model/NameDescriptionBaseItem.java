/*
 * Adds a name and a description to BaseItem. Location and Service extend it and inherit these
 * fields along with the parcel methods.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BaseItem with a name and a description. Parcel layout: BaseItem's fields, then name, desc.
 */
public class NameDescriptionBaseItem extends BaseItem implements Parcelable {

    private String name;
    private String desc;

    public NameDescriptionBaseItem() {
    }

    /**
     * super(in) must run before name and desc are read, matching writeToParcel, which writes
     * BaseItem's fields first.
     */
    protected NameDescriptionBaseItem(Parcel in) {
        super(in);
        name = in.readString();
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(desc);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
