/*
 * Parcelable holder for service request definition settings: a provider source name, an
 * entitlement qualifier, a mobile-visibility value stored as an int, and default definition ids
 * for general, request, incident and service-health use. Instances are built only from a Parcel
 * and are read through getters.
 */
package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.BaseItem;

public class SRDSettings extends BaseItem implements Parcelable {

    private String providerSourceName;
    private String defaultSRDId;
    private String entitlementQual;
    private String defaultRequestSRDId;
    private String defaultIncidentSRDId;
    private String defaultServiceHealthSRDId;
    /**
     * Kept as an int rather than a boolean. The class never interprets its values, and the getter
     * returns it exactly as stored.
     */
    private int showIfNotSupportedOnMobileDevice;

    /**
     * The parcel order differs from the declaration order. showIfNotSupportedOnMobileDevice comes
     * second, right after providerSourceName, and writeToParcel follows the same sequence.
     */
    protected SRDSettings(Parcel in) {
        super(in);
        providerSourceName = in.readString();
        showIfNotSupportedOnMobileDevice = in.readInt();
        defaultSRDId = in.readString();
        entitlementQual = in.readString();
        defaultRequestSRDId = in.readString();
        defaultIncidentSRDId = in.readString();
        defaultServiceHealthSRDId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(providerSourceName);
        // Must stay second to match the readInt in the constructor. Moving it on one side only
        // misaligns every field read after it.
        dest.writeInt(showIfNotSupportedOnMobileDevice);
        dest.writeString(defaultSRDId);
        dest.writeString(entitlementQual);
        dest.writeString(defaultRequestSRDId);
        dest.writeString(defaultIncidentSRDId);
        dest.writeString(defaultServiceHealthSRDId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SRDSettings> CREATOR = new Creator<SRDSettings>() {
        @Override
        public SRDSettings createFromParcel(Parcel in) {
            return new SRDSettings(in);
        }

        @Override
        public SRDSettings[] newArray(int size) {
            return new SRDSettings[size];
        }
    };

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public String getDefaultSRDId() {
        return defaultSRDId;
    }

    public String getEntitlementQual() {
        return entitlementQual;
    }

    public String getDefaultRequestSRDId() {
        return defaultRequestSRDId;
    }

    public String getDefaultIncidentSRDId() {
        return defaultIncidentSRDId;
    }

    public String getDefaultServiceHealthSRDId() {
        return defaultServiceHealthSRDId;
    }

    public int getShowIfNotSupportedOnMobileDevice() {
        return showIfNotSupportedOnMobileDevice;
    }
}
