/*
 * Holds a person's name, login, phone, email and mail station plus the hasOBOPrivileges flag, and
 * moves them through a Parcel. The constructor reads the fields in exactly the order writeToParcel
 * writes them, so the two must change together. Setters allow editing after the object is rebuilt.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestItem implements Parcelable {

    private boolean hasOBOPrivileges;
    private String lastName;
    private String firstName;
    private String mailStation;
    private String loginId;
    private String phone;
    private String email;

    /**
     * The only constructor takes a Parcel, so code cannot build an empty RequestItem directly. Any
     * nonzero flag byte reads as true.
     */
    public RequestItem(Parcel parcel) {
        hasOBOPrivileges = parcel.readByte() != 0;
        lastName = parcel.readString();
        firstName = parcel.readString();
        mailStation = parcel.readString();
        loginId = parcel.readString();
        phone = parcel.readString();
        email = parcel.readString();
    }

    public boolean isHasOBOPrivileges() {
        return hasOBOPrivileges;
    }

    public void setHasOBOPrivileges(boolean hasOBOPrivileges) {
        this.hasOBOPrivileges = hasOBOPrivileges;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMailStation() {
        return mailStation;
    }

    public void setMailStation(String mailStation) {
        this.mailStation = mailStation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null; writeString and readString carry null through unchanged. Changing this
     * order without changing the constructor would shift every later field, for example reading
     * lastName into firstName.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (hasOBOPrivileges ? 1 : 0));     //if hasOBOPrivileges == true, byte == 1
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeString(mailStation);
        dest.writeString(loginId);
        dest.writeString(phone);
        dest.writeString(email);
    }

    /**
     * Parcel readers such as readParcelable and readTypedList use this to rebuild single instances
     * and arrays.
     */
    public static final Creator<RequestItem> CREATOR = new Creator<RequestItem>() {

        @Override
        public RequestItem createFromParcel(Parcel source) {
            return new RequestItem(source);
        }

        @Override
        public RequestItem[] newArray(int size) {
            return new RequestItem[size];
        }
    };

}
