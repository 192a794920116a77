/*
 * Carries browse-categories settings, two booleans plus a nested UnifiedCatalogProviders, across
 * Android Parcels. Only the booleans have getters, so providers is only carried along through
 * parcel round trips here.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories;

import android.os.Parcel;
import android.os.Parcelable;

public class UnifiedCatalogBrowseCategoriesConfig implements Parcelable {

    public UnifiedCatalogBrowseCategoriesConfig() {

    }

    /**
     * Reads enabled and fullCatalogView as one byte each, then providers, in the same order
     * writeToParcel uses.
     */
    protected UnifiedCatalogBrowseCategoriesConfig(Parcel in) {
        enabled = in.readByte() != 0;
        fullCatalogView = in.readByte() != 0;
        providers = in.readParcelable(UnifiedCatalogProviders.class.getClassLoader());
    }

    public boolean isEnabled(){
        return enabled;
    }

    public boolean isFullCatalogView() {
        return fullCatalogView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as 1 for true and 0 for false, and the constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (fullCatalogView ? 1 : 0));
        // A null providers is allowed here: writeParcelable records the null and readParcelable
        // then returns null.
        dest.writeParcelable(providers, 0);
    }

    public static final Creator<UnifiedCatalogBrowseCategoriesConfig> CREATOR = new Creator<UnifiedCatalogBrowseCategoriesConfig>() {
        @Override
        public UnifiedCatalogBrowseCategoriesConfig createFromParcel(Parcel in) {
            return new UnifiedCatalogBrowseCategoriesConfig(in);
        }

        @Override
        public UnifiedCatalogBrowseCategoriesConfig[] newArray(int size) {
            return new UnifiedCatalogBrowseCategoriesConfig[size];
        }
    };

    private boolean enabled;
    private boolean fullCatalogView;
    private UnifiedCatalogProviders  providers;
}
