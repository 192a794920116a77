package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of an order submission: the order id and the requests that could not be submitted. The
 * error list is never null.
 */
public class CreateOrderResponse {

    private String orderId;
    private List<OrderError> requestErrors = new ArrayList<>();

    public String getOrderId() {
        return orderId;
    }

    public List<OrderError> getRequestErrors() {
        return requestErrors;
    }

    /**
     * A request of the order that failed, with the server's message. Parcel layout: id, message.
     */
    public static class OrderError implements Parcelable {

        private String id;
        private String message;

        public OrderError(String id, String message) {
            this.id = id;
            this.message = message;
        }

        protected OrderError(Parcel in) {
            id = in.readString();
            message = in.readString();
        }

        public static final Creator<OrderError> CREATOR = new Creator<OrderError>() {
            @Override
            public OrderError createFromParcel(Parcel in) {
                return new OrderError(in);
            }

            @Override
            public OrderError[] newArray(int size) {
                return new OrderError[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(message);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }
    }
}
