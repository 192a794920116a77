/*
 * Holds one user's location, address and contact-preference values on top of PreferencesBase and
 * moves them across a Parcel. writeToParcel writes the base part, then seventeen fields in a fixed
 * order, and the Parcel constructor reads them back in exactly that order; inserting, removing or
 * reordering a field on one side only shifts every later value. Plain getters and setters store
 * values as given, with no checks.
 */
package com.zaldetra.myit.data.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class represents user information response entry
 */
public class UserPreferences extends PreferencesBase implements Parcelable {

    private String zip;
    /**
     * The int fields here are stored and parcelled as raw numbers; this class gives them no named
     * constants or range, and a field never set stays 0.
     */
    private int defaultLocationView;
    private String country;
    private String address;
    private String city;
    private int broadcastPushNotification;
    private boolean feedNotification;
    private int srEmailCommunication;
    private int feedNotificationMethod;
    private String homeLocationId;
    private String userLoginId;
    private String defaultFloor;
    private int srPhoneCommunication;
    private String state;
    private String homeAssetId;
    private int surveyPhoneCommunication;
    private int surveyEmailCommunication;

    /**
     * Leaves every String field null, every int 0 and feedNotification false, so an instance built
     * here parcels those defaults.
     */
    public UserPreferences() {
        super();
    }

    /**
     * Must read in the same order writeToParcel writes, starting with the base class state through
     * super(in).
     */
    protected UserPreferences(Parcel in) {
        super(in);
        this.zip = in.readString();
        this.defaultLocationView = in.readInt();
        this.country = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.broadcastPushNotification = in.readInt();
        // feedNotification is read as a byte; 0 means false and any other value true, matching the
        // 1 or 0 written in writeToParcel.
        this.feedNotification = in.readByte() != 0;
        this.srEmailCommunication = in.readInt();
        this.feedNotificationMethod = in.readInt();
        this.homeLocationId = in.readString();
        this.userLoginId = in.readString();
        this.defaultFloor = in.readString();
        this.srPhoneCommunication = in.readInt();
        this.state = in.readString();
        this.homeAssetId = in.readString();
        // The two survey values are read email first, then phone, which differs from their
        // declaration order but matches writeToParcel; keep both sides in step if either changes.
        this.surveyEmailCommunication = in.readInt();
        this.surveyPhoneCommunication = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class data goes first so that the Parcel constructor can hand the same position to
        // super(in) before reading these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.zip);
        dest.writeInt(this.defaultLocationView);
        dest.writeString(this.country);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeInt(this.broadcastPushNotification);
        // The flag is stored as the byte 1 for true or 0 for false.
        dest.writeByte((byte) (this.feedNotification ? 1 : 0));
        dest.writeInt(this.srEmailCommunication);
        dest.writeInt(this.feedNotificationMethod);
        dest.writeString(this.homeLocationId);
        dest.writeString(this.userLoginId);
        dest.writeString(this.defaultFloor);
        dest.writeInt(this.srPhoneCommunication);
        dest.writeString(this.state);
        dest.writeString(this.homeAssetId);
        dest.writeInt(this.surveyEmailCommunication);
        dest.writeInt(this.surveyPhoneCommunication);
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the protected constructor and
     * allocate typed arrays of the requested size.
     */
    public static final Parcelable.Creator<UserPreferences> CREATOR = new Parcelable.Creator<UserPreferences>() {
        @Override
        public UserPreferences createFromParcel(Parcel source) {
            return new UserPreferences(source);
        }

        @Override
        public UserPreferences[] newArray(int size) {
            return new UserPreferences[size];
        }
    };

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public int getDefaultLocationView() {
        return defaultLocationView;
    }

    /**
     * Accepts any int unchanged; the same holds for every int setter in this class.
     */
    public void setDefaultLocationView(int defaultLocationView) {
        this.defaultLocationView = defaultLocationView;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getBroadcastPushNotification() {
        return broadcastPushNotification;
    }

    public void setBroadcastPushNotification(int broadcastPushNotification) {
        this.broadcastPushNotification = broadcastPushNotification;
    }

    /**
     * Paired with setFeedNotification; this is the only boolean field in this class and the one
     * parcelled as a byte.
     */
    public boolean isFeedNotification() {
        return feedNotification;
    }

    public void setFeedNotification(boolean feedNotification) {
        this.feedNotification = feedNotification;
    }

    public int getSrEmailCommunication() {
        return srEmailCommunication;
    }

    public void setSrEmailCommunication(int srEmailCommunication) {
        this.srEmailCommunication = srEmailCommunication;
    }

    public int getFeedNotificationMethod() {
        return feedNotificationMethod;
    }

    public void setFeedNotificationMethod(int feedNotificationMethod) {
        this.feedNotificationMethod = feedNotificationMethod;
    }

    public String getHomeLocationId() {
        return homeLocationId;
    }

    public void setHomeLocationId(String homeLocationId) {
        this.homeLocationId = homeLocationId;
    }

    public String getUserLoginId() {
        return userLoginId;
    }

    public void setUserLoginId(String userLoginId) {
        this.userLoginId = userLoginId;
    }

    public String getDefaultFloor() {
        return defaultFloor;
    }

    public void setDefaultFloor(String defaultFloor) {
        this.defaultFloor = defaultFloor;
    }

    public int getSrPhoneCommunication() {
        return srPhoneCommunication;
    }

    public void setSrPhoneCommunication(int srPhoneCommunication) {
        this.srPhoneCommunication = srPhoneCommunication;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getHomeAssetId() {
        return homeAssetId;
    }

    public void setHomeAssetId(String homeAssetId) {
        this.homeAssetId = homeAssetId;
    }

    public int getSurveyPhoneCommunication() {
        return surveyPhoneCommunication;
    }

    public void setSurveyPhoneCommunication(int surveyPhoneCommunication) {
        this.surveyPhoneCommunication = surveyPhoneCommunication;
    }

    public int getSurveyEmailCommunication() {
        return surveyEmailCommunication;
    }

    public void setSurveyEmailCommunication(int surveyEmailCommunication) {
        this.surveyEmailCommunication = surveyEmailCommunication;
    }

    /**
     * Returns 0 because none of the fields written in this class is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
