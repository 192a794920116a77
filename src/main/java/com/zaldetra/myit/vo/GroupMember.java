/*
 * Parcelable holder for a group member's id and display name plus two mutable flags, admin and
 * selected. Equality and hash code use only the id, so the same member with different flags counts
 * as one in lists and sets.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A member of a group being created or edited. Two members are equal when their ids are.
 */
public class GroupMember implements Parcelable {

    private String id;
    private String displayName;
    private boolean admin;
    private boolean selected;

    public GroupMember(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    protected GroupMember(Parcel in) {
        id = in.readString();
        displayName = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, in the same order
        // writeToParcel uses.
        admin = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel in) {
            return new GroupMember(in);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupMember)) {
            return false;
        }
        // TextUtils.equals treats two null ids as equal, which matches hashCode giving 0 for a
        // null id.
        return TextUtils.equals(id, ((GroupMember) o).id);
    }

    @Override
    public int hashCode() {
        // Must stay based on the id alone to agree with equals, so changing a flag never moves a
        // member within a hash set.
        return id == null ? 0 : id.hashCode();
    }
}
