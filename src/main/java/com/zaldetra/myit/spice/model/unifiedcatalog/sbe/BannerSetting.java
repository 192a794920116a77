/*
 * Describes a banner's link target, where linkType says whether linkServiceId or linkUrl holds the
 * destination. The @SerializedName values fix the JSON keys Gson maps, so renaming these Java
 * fields does not change the wire format.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BannerSetting implements Parcelable {

    private String settingName;
    @SerializedName("linkType")
    private LinkType linkType = LinkType.UNKNOWN;
    @SerializedName("linkServiceId")
    private String linkServiceId;
    @SerializedName("linkUrl")
    private String linkUrl;

    public BannerSetting(Parcel in) {

    }

    public static final Parcelable.Creator<BannerSetting> CREATOR = new Parcelable.Creator<BannerSetting>() {
        @Override
        public BannerSetting createFromParcel(Parcel source) {
            return new BannerSetting(source);
        }

        @Override
        public BannerSetting[] newArray(int size) {
            return new BannerSetting[size];
        }
    };

    /**
     * Sets only the link fields; settingName stays null until setSettingName is called.
     */
    public BannerSetting(LinkType linkType, String linkServiceId, String linkUrl) {
        this.linkType = linkType;
        this.linkServiceId = linkServiceId;
        this.linkUrl = linkUrl;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * UNKNOWN is the starting value of linkType, so it stands for a link kind that has not been
     * set.
     */
    public enum LinkType {
        SERVICE, URL, UNKNOWN
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    public String getLinkServiceId() {
        return linkServiceId;
    }

    public void setLinkServiceId(String linkServiceId) {
        this.linkServiceId = linkServiceId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
