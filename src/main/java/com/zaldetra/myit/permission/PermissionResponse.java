/*
 * Parcelable result of a permission request that holds the request and its grant codes.
 * PermissionActivity sends it in the result bundle, and callbacks read isGranted or the raw codes.
 */
package com.zaldetra.myit.permission;

import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

public final class PermissionResponse implements Parcelable {

    private PermissionRequest permissionRequest;
    private int[] grantResults;

    public PermissionResponse(PermissionRequest request, int[] grantResults) {
        this.permissionRequest = request;
        this.grantResults = grantResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The request is nested as a parcelable and read back with PermissionRequest's class
        // loader; the write order matches the Parcel constructor.
        dest.writeParcelable(this.permissionRequest, flags);
        dest.writeIntArray(this.grantResults);
    }

    protected PermissionResponse(Parcel in) {
        this.permissionRequest = in.readParcelable(PermissionRequest.class.getClassLoader());
        this.grantResults = in.createIntArray();
    }

    public static final Parcelable.Creator<PermissionResponse> CREATOR = new Parcelable.Creator<PermissionResponse>() {
        @Override
        public PermissionResponse createFromParcel(Parcel source) {
            return new PermissionResponse(source);
        }

        @Override
        public PermissionResponse[] newArray(int size) {
            return new PermissionResponse[size];
        }
    };

    /**
     * True only if the array is non-empty and every entry is PERMISSION_GRANTED. For example,
     * {GRANTED, DENIED} counts 1 of 2 and returns false, and a null or empty array also returns
     * false.
     */
    public boolean isGranted() {
        if(grantResults != null && grantResults.length > 0) {
            int permisionGrantedCount = 0;
            for(int result : grantResults) {
                if(result == PackageManager.PERMISSION_GRANTED) {
                    permisionGrantedCount++;
                }
            }

            return permisionGrantedCount == grantResults.length;
        } else {
            return false;
        }
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
