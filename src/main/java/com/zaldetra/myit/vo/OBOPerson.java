/*
 * Holds a person's id, name and contact fields, and carries them between Android components as a
 * Parcelable. writeToParcel writes the eight fields in a fixed order, and the Parcel constructor
 * reads them back in that same order, so the two must always change together. Equality and hash
 * code depend only on userId, so persons with the same id collapse into one entry in sets and
 * maps, whatever their names. getDisplayName prefers fullName and otherwise joins the first and
 * last names.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A person a request is made on behalf of (or who is impersonated), as the person search returns
 * it: userId, firstName, lastName, email, phone, mailStation. Two persons are equal when their
 * user ids are.
 */
public class OBOPerson implements Parcelable {

    /**
     * The only field that equals and hashCode look at.
     */
    private String userId;
    private String firstName;
    private String lastName;
    private String fullName;
    private String email;
    private String phone;
    private String mailStation;
    private boolean myself;

    public OBOPerson() {
    }

    /**
     * Note the parameter order (first, last, then id). fullName and mailStation stay null and
     * myself stays false.
     */
    public OBOPerson(String firstName, String lastName, String userId, String email, String phone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userId = userId;
        this.email = email;
        this.phone = phone;
    }

    /**
     * Reads in exactly writeToParcel's order; a mismatch would shift every later field into the
     * wrong one.
     */
    protected OBOPerson(Parcel in) {
        userId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        fullName = in.readString();
        email = in.readString();
        phone = in.readString();
        mailStation = in.readString();
        // Any nonzero byte reads as true, matching the 1/0 that writeToParcel writes.
        myself = in.readByte() != 0;
    }

    public static final Creator<OBOPerson> CREATOR = new Creator<OBOPerson>() {
        @Override
        public OBOPerson createFromParcel(Parcel in) {
            return new OBOPerson(in);
        }

        @Override
        public OBOPerson[] newArray(int size) {
            return new OBOPerson[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(fullName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(mailStation);
        dest.writeByte((byte) (myself ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The full name when one was set, else first and last name.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(fullName)) {
            return fullName;
        }
        // An empty fullName counts as unset. Example: first "A" and last null gives "A " trimmed
        // to "A"; both null gives "".
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMailStation() {
        return mailStation;
    }

    public boolean isMyself() {
        return myself;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OBOPerson)) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal, so two persons without an id are equal to
        // each other.
        return TextUtils.equals(userId, ((OBOPerson) o).userId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals treating two null ids as equal.
        return userId == null ? 0 : userId.hashCode();
    }
}
