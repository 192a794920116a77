/*
 * Parcelable pair of flags, enabled and required, for one catalog provider; it declares no
 * accessors, so the flags only pass through parcels.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories;

import android.os.Parcel;
import android.os.Parcelable;

public class UnifiedCatalogProvider implements Parcelable {

    public UnifiedCatalogProvider() {

    }

    protected UnifiedCatalogProvider(Parcel in) {
        // isRequired is read first and isEnabled second, matching writeToParcel, which is the
        // reverse of the field declaration order below. Swapping the order on only one side would
        // exchange the two flags.
        isRequired = in.readByte() != 0;
        isEnabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isRequired ? 1 : 0));
        dest.writeByte((byte) (isEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnifiedCatalogProvider> CREATOR = new Creator<UnifiedCatalogProvider>() {
        @Override
        public UnifiedCatalogProvider createFromParcel(Parcel in) {
            return new UnifiedCatalogProvider(in);
        }

        @Override
        public UnifiedCatalogProvider[] newArray(int size) {
            return new UnifiedCatalogProvider[size];
        }
    };

    private boolean isEnabled;
    private boolean isRequired;
}
