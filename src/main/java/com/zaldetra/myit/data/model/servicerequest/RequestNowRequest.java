/*
 * Parcelable request for a service. It carries the service id, a quantity held as a String, the
 * login id the request is made for, a list of excluded service ids and an optional my-stuff item
 * id. The fields travel through a Parcel in a fixed order that the Parcel constructor and
 * writeToParcel share.
 */
package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RequestNowRequest implements Parcelable {

    private String serviceId;
    private String quantity;
    private String requestedForLoginId;
    private List<String> excludedServiceIds;
    private String myStuffItemId;

    /**
     * Takes quantity before serviceId, so swapping the first two arguments goes unnoticed by the
     * compiler; myStuffItemId is left null and is set only through setMyStuffItemId.
     */
    public RequestNowRequest(String quantity, String serviceId, String requestedForLoginId, List<String> excludedServiceIds) {
        this.quantity = quantity;
        this.serviceId = serviceId;
        this.requestedForLoginId = requestedForLoginId;
        this.excludedServiceIds = excludedServiceIds;
    }

    /**
     * Leaves every field null; excludedServiceIds has no setter, so it stays null for objects
     * built this way.
     */
    public RequestNowRequest() {
    }

    /**
     * Reads quantity, serviceId, requestedForLoginId, myStuffItemId and then excludedServiceIds,
     * the exact order writeToParcel uses; a null list written there comes back null from
     * createStringArrayList.
     */
    protected RequestNowRequest(Parcel in) {
        quantity = in.readString();
        serviceId = in.readString();
        requestedForLoginId = in.readString();
        myStuffItemId = in.readString();
        excludedServiceIds = in.createStringArrayList();
    }

    public static final Creator<RequestNowRequest> CREATOR = new Creator<RequestNowRequest>() {
        @Override
        public RequestNowRequest createFromParcel(Parcel in) {
            return new RequestNowRequest(in);
        }

        @Override
        public RequestNowRequest[] newArray(int size) {
            return new RequestNowRequest[size];
        }
    };

    public String getMyStuffItemId() {
        return myStuffItemId;
    }

    public void setMyStuffItemId(String myStuffItemId) {
        this.myStuffItemId = myStuffItemId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getRequestedForLoginId() {
        return requestedForLoginId;
    }

    public void setRequestedForLoginId(String requestedForLoginId) {
        this.requestedForLoginId = requestedForLoginId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(quantity);
        dest.writeString(serviceId);
        dest.writeString(requestedForLoginId);
        dest.writeString(myStuffItemId);
        dest.writeStringList(excludedServiceIds);
    }
}
