package com.zaldetra.myit.data.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.BaseItem;

/**
 * Contact fields shared by user preferences and contact info. Parcel layout: BaseItem's fields,
 * then email, phone.
 */
public class PreferencesBase extends BaseItem implements Parcelable {

    private String email;
    private String phone;

    public PreferencesBase() {
    }

    protected PreferencesBase(Parcel in) {
        super(in);
        email = in.readString();
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(phone);
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
