/*
 * Holds which analytics provider to use, a global and a customer AnalyticsKey, and a name, and
 * lets Android pass these between components as a Parcel. The Parcel constructor and writeToParcel
 * must read and write the same four values in the same order. The provider travels as its enum
 * constant name and is turned back into a constant with Enum.valueOf.
 */
package com.zaldetra.myit.spice.model.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public class AnalyticsConfiguration implements Parcelable {

    private Provider provider;
    private AnalyticsKey global;
    private AnalyticsKey customer;
    private String name;

    /**
     * Reads provider, global, customer and name in exactly the order writeToParcel writes them. A
     * provider string that matches no Provider constant, such as "Mixpanel", makes Enum.valueOf
     * throw IllegalArgumentException.
     */
    public AnalyticsConfiguration(Parcel source) {
        this.provider = Enum.valueOf(Provider.class, source.readString());
        this.global = source.readParcelable(AnalyticsKey.class.getClassLoader());
        this.customer = source.readParcelable(AnalyticsKey.class.getClassLoader());
        this.name = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // provider must be set before writing, because a null provider throws NullPointerException
        // on name().
        dest.writeString(this.provider.name());
        dest.writeParcelable(this.global, flags);
        dest.writeParcelable(this.customer, flags);
        dest.writeString(this.name);
    }

    @Override
    public String toString() {
        return "AnalyticsConfiguration{" +
                "provider='" + provider + '\'' +
                ", global='" + global + '\'' +
                ", customer='" + customer + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public Provider getProvider() {
        return provider;
    }

    /**
     * Takes the provider as text and matches it case-sensitively, so only "mixpanel" or
     * "amplitude" succeed; anything else throws IllegalArgumentException.
     */
    public void setProvider(String provider) {
        this.provider = Enum.valueOf(Provider.class, provider);
    }

    public AnalyticsKey getGlobal() {
        return global;
    }

    public void setGlobal(AnalyticsKey global) {
        this.global = global;
    }

    public AnalyticsKey getCustomer() {
        return customer;
    }

    public void setCustomer(AnalyticsKey customer) {
        this.customer = customer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public static final Creator<AnalyticsConfiguration> CREATOR = new Creator<AnalyticsConfiguration>() {
        @Override
        public AnalyticsConfiguration createFromParcel(Parcel source) {
            return new AnalyticsConfiguration(source);
        }

        @Override
        public AnalyticsConfiguration[] newArray(int size) {
            return new AnalyticsConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The constant names are lowercase, and these exact strings are what gets stored in the Parcel
     * and what setProvider accepts.
     */
    public enum Provider {
        mixpanel, amplitude
    }

}
