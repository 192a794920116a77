/*
 * Groups two UnifiedCatalogProvider entries, SRM and SBE, and moves them through Android Parcels
 * as nested parcelables; there are no accessors.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories;

import android.os.Parcel;
import android.os.Parcelable;

public class UnifiedCatalogProviders implements Parcelable {

    public UnifiedCatalogProviders() {

    }

    protected UnifiedCatalogProviders(Parcel in) {
        // SRM must be read before SBE because writeToParcel writes them in that order; an entry
        // written as null comes back as null.
        SRM = in.readParcelable(UnifiedCatalogProvider.class.getClassLoader());
        SBE = in.readParcelable(UnifiedCatalogProvider.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each entry is written with its class name ahead of its data, which is why the reader
        // passes UnifiedCatalogProvider's class loader.
        dest.writeParcelable(SRM, 0);
        dest.writeParcelable(SBE, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnifiedCatalogProviders> CREATOR = new Creator<UnifiedCatalogProviders>() {
        @Override
        public UnifiedCatalogProviders createFromParcel(Parcel in) {
            return new UnifiedCatalogProviders(in);
        }

        @Override
        public UnifiedCatalogProviders[] newArray(int size) {
            return new UnifiedCatalogProviders[size];
        }
    };

    private UnifiedCatalogProvider     SRM;
    private UnifiedCatalogProvider     SBE;
}
