/*
 * Carries the server's answer to a catalog request and moves it between components as a Parcel.
 * The outer class parcels its three ids and then the list of per-service entries with
 * writeTypedList. The Parcel constructor reads them in that order and rebuilds the list with
 * createTypedArrayList, using the nested Request.CREATOR. Each nested Request in turn parcels
 * serviceId before requestId.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Answer of a catalog request: the request made for the service, or for a multi-request bundle
 * the bundle request and one request per bundled service. Parcel layout: requestId, serviceId,
 * bundleRequestId, requests.
 */
public class RequestResponse implements Parcelable {

    private String requestId;
    private String serviceId;
    private String bundleRequestId;
    private List<Request> requests;

    protected RequestResponse(Parcel in) {
        requestId = in.readString();
        serviceId = in.readString();
        bundleRequestId = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so requests can be
        // null here for a response that held no list, and callers of getRequests must allow for
        // that.
        requests = in.createTypedArrayList(Request.CREATOR);
    }

    public static final Creator<RequestResponse> CREATOR = new Creator<RequestResponse>() {
        @Override
        public RequestResponse createFromParcel(Parcel in) {
            return new RequestResponse(in);
        }

        @Override
        public RequestResponse[] newArray(int size) {
            return new RequestResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeString(serviceId);
        // The list goes last, after the three strings, which is the position the constructor reads
        // it from.
        dest.writeString(bundleRequestId);
        dest.writeTypedList(requests);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getBundleRequestId() {
        return bundleRequestId;
    }

    public List<Request> getRequests() {
        return requests;
    }

    /**
     * The request made for one service of a bundle.
     */
    public static class Request implements Parcelable {

        private String serviceId;
        private String requestId;

        /**
         * Reads serviceId first, matching writeToParcel. Inside this file the name Request means
         * this nested class, which shadows the sbe Request model, so the outer list holds these
         * entries.
         */
        protected Request(Parcel in) {
            serviceId = in.readString();
            requestId = in.readString();
        }

        public static final Creator<Request> CREATOR = new Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel in) {
                return new Request(in);
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(serviceId);
            dest.writeString(requestId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
