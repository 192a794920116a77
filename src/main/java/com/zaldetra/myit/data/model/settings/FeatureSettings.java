/*
 * Holds one named feature switch together with metadata and landing-page and UI flags, built
 * either directly through the public constructor or rebuilt from a Parcel. writeToParcel and the
 * Parcel constructor must handle the BaseItem part first and then the same five fields in the same
 * order, because a Parcel is read back strictly in sequence.
 */
package com.zaldetra.myit.data.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.BaseItem;

public class FeatureSettings extends BaseItem implements Parcelable {

    protected FeatureSettings(Parcel in) {
        super(in);
        this.metaData = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        this.landingPage = in.readByte() != 0;
        this.name = in.readString();
        this.hasUi = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.metaData);
        dest.writeByte((byte) (this.landingPage ? 1 : 0));
        dest.writeString(this.name);
        dest.writeByte((byte) (this.hasUi ? 1 : 0));
        dest.writeByte((byte) (this.enabled ? 1 : 0));
    }

    public static final Parcelable.Creator<FeatureSettings> CREATOR = new Parcelable.Creator<FeatureSettings>() {
        @Override
        public FeatureSettings createFromParcel(Parcel source) {
            return new FeatureSettings(source);
        }

        @Override
        public FeatureSettings[] newArray(int size) {
            return new FeatureSettings[size];
        }
    };

    private String metaData;
    private boolean landingPage;
    private String name;
    private boolean hasUi;
    private boolean enabled;

    /**
     * hasUi is not a parameter, so an object made here always reports false from isHasUi.
     */
    public FeatureSettings(String name, boolean enabled, String metaData, boolean landingPage) {
        this.name = name;
        this.enabled = enabled;
        this.metaData = metaData;
        this.landingPage = landingPage;
    }
    public String getMetaData() {
        return metaData;
    }

    public boolean isLandingPage() {
        return landingPage;
    }

    public String getName() {
        return name;
    }

    public boolean isHasUi() {
        return hasUi;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
