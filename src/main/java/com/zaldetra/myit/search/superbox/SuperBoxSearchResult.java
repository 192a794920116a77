/*
 * Holds one superbox list entry as eleven strings, passed between components in a Parcel. The
 * constructors fill only id, type, display and description. fromModel also fills the source,
 * provider, url, thumbnail and extra data of a global search result. Mode and subMode are set
 * afterwards through their setters. getSocialItemType maps a type to the profile kind it stands
 * for.
 */
package com.zaldetra.myit.search.superbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.response.GlobalSearchResponse;

/**
 * One entry of the superbox list: a global search result, a mention (@), hashtag (#) or command
 * (!) suggestion. type names the kind of item (srd, sbe, RKM, user, request, ...); mode is at,
 * bang or hash for the suggestions.
 */
public class SuperBoxSearchResult implements Parcelable {

    private String id;
    private String type;
    private String display;
    private String description;
    private String mode;
    private String subMode;
    private String source;
    private String providerSourceName;
    private String url;
    private String thumbnail;
    private String extData;

    public SuperBoxSearchResult(String id, String type, String display) {
        // The short form leaves the description null.
        this(id, type, display, null);
    }

    public SuperBoxSearchResult(String id, String type, String display, String description) {
        this.id = id;
        this.type = type;
        this.display = display;
        this.description = description;
    }

    /**
     * A global search result as a list entry: the title is shown, the source is the type. The url
     * falls back to the icon url. Null gives null.
     */
    public static SuperBoxSearchResult fromModel(GlobalSearchResponse.Result model) {
        if (model == null) {
            return null;
        }
        // Both type and source come from the result's source, so a result whose source is user
        // gets type user, and getSocialItemType gives PEOPLE for it.
        SuperBoxSearchResult result = new SuperBoxSearchResult(model.getId(), model.getSource(),
                model.getTitle(), model.getDescription());
        result.source = model.getSource();
        result.providerSourceName = model.getProviderSourceName();
        // TextUtils.isEmpty treats null and the empty string alike, so either one picks the icon
        // url.
        result.url = TextUtils.isEmpty(model.getUrl()) ? model.getIconUrl() : model.getUrl();
        result.thumbnail = model.getThumbnail();
        result.extData = model.getExtData();
        return result;
    }

    /**
     * The profile kind of a directory result type, ignoring case; null for any other type.
     */
    public static SocialItemType getSocialItemType(String type) {
        // Each test calls equalsIgnoreCase on the constant, so a null type fails every test and
        // yields null; USER or User both give PEOPLE.
        if ("user".equalsIgnoreCase(type)) {
            return SocialItemType.PEOPLE;
        } else if ("group".equalsIgnoreCase(type)) {
            return SocialItemType.GROUP;
        } else if ("LocationFloorMapAsset".equalsIgnoreCase(type)) {
            return SocialItemType.ASSET;
        } else if ("Location".equalsIgnoreCase(type)) {
            return SocialItemType.LOCATION;
        } else if ("ServiceAvailability".equalsIgnoreCase(type)) {
            return SocialItemType.SERVICE;
        }
        return null;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. A field added to one must
     * go in the same place in the other, or every later field shifts.
     */
    protected SuperBoxSearchResult(Parcel in) {
        id = in.readString();
        type = in.readString();
        display = in.readString();
        description = in.readString();
        mode = in.readString();
        subMode = in.readString();
        source = in.readString();
        providerSourceName = in.readString();
        url = in.readString();
        thumbnail = in.readString();
        extData = in.readString();
    }

    /**
     * Android rebuilds entries, and arrays of them, from a Parcel through this creator.
     */
    public static final Creator<SuperBoxSearchResult> CREATOR = new Creator<SuperBoxSearchResult>() {
        @Override
        public SuperBoxSearchResult createFromParcel(Parcel in) {
            return new SuperBoxSearchResult(in);
        }

        @Override
        public SuperBoxSearchResult[] newArray(int size) {
            return new SuperBoxSearchResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(display);
        dest.writeString(description);
        dest.writeString(mode);
        dest.writeString(subMode);
        dest.writeString(source);
        dest.writeString(providerSourceName);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeString(extData);
    }

    @Override
    public int describeContents() {
        // Zero, because the entry holds no file descriptors.
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDisplay() {
        return display;
    }

    public String getMode() {
        return mode;
    }

    /**
     * No constructor and not fromModel sets mode or subMode, so both stay null until these setters
     * run.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getSubMode() {
        return subMode;
    }

    public void setSubMode(String subMode) {
        this.subMode = subMode;
    }

    public String getSource() {
        return source;
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getExtData() {
        return extData;
    }
}
