/*
 * Parcelable that pairs the permission names to request with a request code. It is passed in an
 * intent to PermissionActivity and comes back inside PermissionResponse.
 */
package com.zaldetra.myit.permission;

import android.os.Parcel;
import android.os.Parcelable;

public final class PermissionRequest implements Parcelable {

    private final String[] permissions;
    private final int requestCode;

    public PermissionRequest(String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    String[] getPermissions() {
        return permissions;
    }

    int getRequestCode() {
        return requestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them, so changing only
        // one side would misread the parcel.
        dest.writeStringArray(this.permissions);
        dest.writeInt(this.requestCode);
    }

    private PermissionRequest(Parcel in) {
        this.permissions = in.createStringArray();
        this.requestCode = in.readInt();
    }

    public static final Creator<PermissionRequest> CREATOR = new Creator<PermissionRequest>() {
        @Override
        public PermissionRequest createFromParcel(Parcel source) {
            return new PermissionRequest(source);
        }

        @Override
        public PermissionRequest[] newArray(int size) {
            return new PermissionRequest[size];
        }
    };
}
