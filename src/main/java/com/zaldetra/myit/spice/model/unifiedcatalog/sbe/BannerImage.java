/*
 * Carries one banner picture (its device variant, its banner kind and the URL to load) and lets
 * Android pass it between components as a Parcel. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerImage implements Parcelable {

    private ImageType imageType;
    private BannerType bannerType;
    private String imageUrl;

    public BannerImage(Parcel in) {
        // Both enums go through writeSerializable and readSerializable, so a null field is written
        // and read back as null.
        imageType = (ImageType) in.readSerializable();
        bannerType = (BannerType) in.readSerializable();
        imageUrl = in.readString();
    }

    public static final Parcelable.Creator<BannerImage> CREATOR = new Parcelable.Creator<BannerImage>() {
        @Override
        public BannerImage createFromParcel(Parcel source) {
            return new BannerImage(source);
        }

        @Override
        public BannerImage[] newArray(int size) {
            return new BannerImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(imageType);
        parcel.writeSerializable(bannerType);
        parcel.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Separates the desktop and mobile rendition of the same banner.
     */
    public enum ImageType {
        DESKTOP, MOBILE
    }

    public BannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(BannerType bannerType) {
        this.bannerType = bannerType;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
