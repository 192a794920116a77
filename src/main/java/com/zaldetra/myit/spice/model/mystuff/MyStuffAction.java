/*
 * Parcelable action made of a name, an action Type that Gson maps from JSON names, and ids and
 * URLs. Every field has a getter and a setter. The Parcel constructor and writeToParcel share one
 * field order, which differs from the declaration order.
 */
package com.zaldetra.myit.spice.model.mystuff;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyStuffAction implements Parcelable {

    /**
     * Gson maps the JSON strings InternalUrlAction, ExternalWebSiteAction, SrmRequestAction and
     * SbRequestAction to these constants. A value matching none of them leaves type null.
     */
    public enum Type {
        @SerializedName("InternalUrlAction")
        INTERNAL_URL_ACTION,

        @SerializedName("ExternalWebSiteAction")
        EXTERNAL_WEB_SITE_ACTION,

        @SerializedName("SrmRequestAction")
        SRM_REQUEST_ACTION,

        @SerializedName("SbRequestAction")
        SB_REQUEST_ACTION
    }

    private String name;

    private Type type;

    private String srdId;

    private String serviceId;

    private String absoluteUrl;

    private String relativeUrl;



    /**
     * The order is name, type, serviceId, absoluteUrl, relativeUrl, srdId. srdId is declared third
     * but comes last here, as it does in writeToParcel, so the two methods must change together.
     */
    protected MyStuffAction(Parcel in) {
        name = in.readString();
        // The enum travels as a Serializable, so this cast throws at runtime if the Parcel holds
        // another type at this position.
        type = (Type) in.readSerializable();
        serviceId = in.readString();
        absoluteUrl = in.readString();
        relativeUrl = in.readString();
        srdId = in.readString();
    }


    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getAbsoluteUrl() {
        return absoluteUrl;
    }

    public void setAbsoluteUrl(String absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getSrdId() {
        return srdId;
    }

    public void setSrdId(String srdId) {
        this.srdId = srdId;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeSerializable(type);
        dest.writeString(serviceId);
        dest.writeString(absoluteUrl);
        dest.writeString(relativeUrl);
        dest.writeString(srdId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name and rebuilds actions through the protected Parcel
     * constructor.
     */
    public static final Creator<MyStuffAction> CREATOR = new Creator<MyStuffAction>() {
        @Override
        public MyStuffAction createFromParcel(Parcel in) {
            return new MyStuffAction(in);
        }

        @Override
        public MyStuffAction[] newArray(int size) {
            return new MyStuffAction[size];
        }
    };

}
