/*
 * Carries a new service request and its answers as one payload that Gson can write and Android can
 * pass between components as a Parcelable. The outer object, each answer and the nested
 * ServiceRequest all implement their own parcel round trip. Each class's Parcel constructor reads
 * fields in exactly the order writeToParcel writes them. Answers compare equal by question id
 * alone, so collections treat two answers to the same question as the same element.
 */
package com.zaldetra.myit.data.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings({"unused","unchecked"})
public class CreateServiceRequest implements Parcelable {
    // Gson keys are ServiceRequest and ServiceRequestAnswer, not the Java field names.
    @SerializedName("ServiceRequest")
    private ServiceRequest serviceRequest;
    @SerializedName("ServiceRequestAnswer")
    private List<CreateServiceRequestAnswer> serviceRequestAnswers = new ArrayList<>();

    public CreateServiceRequest() {
    }

    // Reads the request and then the answer list, mirroring writeToParcel. Changing the order on
    // one side only would corrupt the data read back.
    protected CreateServiceRequest(Parcel in) {
        serviceRequest = in.readParcelable(ServiceRequest.class.getClassLoader());
        // Rebuilds each answer through CreateServiceRequestAnswer.CREATOR.
        serviceRequestAnswers = in.createTypedArrayList(CreateServiceRequestAnswer.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(serviceRequest, flags);
        // Writes each answer through its own writeToParcel, matching createTypedArrayList on the
        // read side.
        dest.writeTypedList(serviceRequestAnswers);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the classes here hold file descriptors.
        return 0;
    }

    // Android's Parcelable contract requires this static CREATOR to rebuild instances from a
    // parcel.
    public static final Creator<CreateServiceRequest> CREATOR = new Creator<CreateServiceRequest>() {
        @Override
        public CreateServiceRequest createFromParcel(Parcel in) {
            return new CreateServiceRequest(in);
        }

        @Override
        public CreateServiceRequest[] newArray(int size) {
            return new CreateServiceRequest[size];
        }
    };

    public void setServiceRequest(ServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }

    public void setServiceRequestAnswers(List<CreateServiceRequestAnswer> serviceRequestAnswers) {
        this.serviceRequestAnswers = serviceRequestAnswers;
    }

    // One answer to one question. order and value are set by the caller, and isConfidential marks
    // the value as confidential.
    public static class CreateServiceRequestAnswer implements Parcelable {
        private String tempCreateId;
        private String questionId;
        private int order;
        private String value;
        private boolean isConfidential;

        public CreateServiceRequestAnswer() {
        }

        /**
         * Fields are read back as string, string, int, string, then byte, the same order as
         * writeToParcel.
         */
        protected CreateServiceRequestAnswer(Parcel in) {
            tempCreateId = in.readString();
            questionId = in.readString();
            order = in.readInt();
            value = in.readString();
            // Any non-zero byte reads back as true. writeToParcel writes 1 or 0.
            isConfidential = in.readByte() != 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tempCreateId);
            dest.writeString(questionId);
            dest.writeInt(order);
            dest.writeString(value);
            dest.writeByte((byte) (isConfidential ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public void setConfidential(boolean confidential) {
            isConfidential = confidential;
        }

        public String getTempCreateId() {
            return tempCreateId;
        }

        public void setTempCreateId(String tempCreateId) {
            this.tempCreateId = tempCreateId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public static final Creator<CreateServiceRequestAnswer> CREATOR = new Creator<CreateServiceRequestAnswer>() {
            @Override
            public CreateServiceRequestAnswer createFromParcel(Parcel in) {
                return new CreateServiceRequestAnswer(in);
            }

            @Override
            public CreateServiceRequestAnswer[] newArray(int size) {
                return new CreateServiceRequestAnswer[size];
            }
        };

        public void setOrder(int order) {
            this.order = order;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Only questionId is compared. Two answers for question A with values x and y are equal,
         * so List.contains or indexOf finds either one, and a Set keeps just one of them.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            CreateServiceRequestAnswer that = (CreateServiceRequestAnswer) o;
            return Objects.equals(questionId, that.questionId);
        }

        /**
         * Hashes the same single field that equals compares, keeping the two consistent.
         */
        @Override
        public int hashCode() {
            return Objects.hash(questionId);
        }
    }

    // Core fields of the new request: who asks, for whom, how to reach them, the quantity, the
    // required date and an optional asset.
    public static class ServiceRequest implements Parcelable {
        private String providerSourceName;
        private String tempCreateId;
        private String srdId;
        private String requestedByLoginId;
        private String requestedForLoginId;
        private String requestedForEmail;
        private String requestedForPhone;
        private int quantity;
        /**
         * A Long rather than a long, so a missing date can be null.
         */
        private Long dateRequired;
        private String assetId;

        public ServiceRequest() {
        }

        /**
         * Reads back seven strings, an int, a Serializable and a final string, in the same order
         * that writeToParcel uses.
         */
        protected ServiceRequest(Parcel in) {
            providerSourceName = in.readString();
            tempCreateId = in.readString();
            srdId = in.readString();
            requestedByLoginId = in.readString();
            requestedForLoginId = in.readString();
            requestedForEmail = in.readString();
            requestedForPhone = in.readString();
            quantity = in.readInt();
            // Parcel.readSerializable returns null when null was written, so an unset date stays
            // null instead of becoming 0.
            dateRequired = (Long) in.readSerializable();
            assetId = in.readString();
        }

        public static final Creator<ServiceRequest> CREATOR = new Creator<ServiceRequest>() {
            @Override
            public ServiceRequest createFromParcel(Parcel in) {
                return new ServiceRequest(in);
            }

            @Override
            public ServiceRequest[] newArray(int size) {
                return new ServiceRequest[size];
            }
        };

        public String getProviderSourceName() {
            return providerSourceName;
        }

        public void setProviderSourceName(String providerSourceName) {
            this.providerSourceName = providerSourceName;
        }

        public String getTempCreateId() {
            return tempCreateId;
        }

        public void setTempCreateId(String tempCreateId) {
            this.tempCreateId = tempCreateId;
        }

        public void setSrdId(String srdId) {
            this.srdId = srdId;
        }

        public void setRequestedByLoginId(String requestedByLoginId) {
            this.requestedByLoginId = requestedByLoginId;
        }

        public void setRequestedForLoginId(String requestedForLoginId) {
            this.requestedForLoginId = requestedForLoginId;
        }

        public void setRequestedForEmail(String requestedForEmail) {
            this.requestedForEmail = requestedForEmail;
        }

        public void setRequestedForPhone(String requestedForPhone) {
            this.requestedForPhone = requestedForPhone;
        }

        public void setDateRequired(Long dateRequired) {
            this.dateRequired = dateRequired;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setAssetId(String assetId) {
            this.assetId = assetId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(providerSourceName);
            dest.writeString(tempCreateId);
            dest.writeString(srdId);
            dest.writeString(requestedByLoginId);
            dest.writeString(requestedForLoginId);
            dest.writeString(requestedForEmail);
            dest.writeString(requestedForPhone);
            dest.writeInt(quantity);
            // dateRequired is written as a Serializable because it can be null, which writeLong
            // cannot take.
            dest.writeSerializable(dateRequired);
            dest.writeString(assetId);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
