/*
 * Holds an authentication value and a user string and makes them Parcelable; both are written and
 * read as strings in the same order, authentication first.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class SsoLoginConfig implements Parcelable {

    private String authentication;
    private String user;

    public SsoLoginConfig() {
    }

    /**
     * Private, so outside code builds instances only through the no-argument constructor and
     * setters, or through CREATOR; readString returns null wherever a null was written.
     */
    private SsoLoginConfig(final Parcel in) {
        authentication = in.readString();
        user = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authentication);
        dest.writeString(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SsoLoginConfig> CREATOR = new Creator<SsoLoginConfig>() {
        @Override
        public SsoLoginConfig createFromParcel(final Parcel in) {
            return new SsoLoginConfig(in);
        }

        @Override
        public SsoLoginConfig[] newArray(final int size) {
            return new SsoLoginConfig[size];
        }
    };

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
