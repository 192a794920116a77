/*
 * Models one service request and moves it between components through a Parcel. It carries
 * requester and recipient details, status, urgency, dates, cost and order data. The Parcel
 * constructor and writeToParcel list the fields in the same order, which differs from the
 * declaration order, and both start with the BaseItem portion. A public no-argument constructor
 * and a few setters let code build or adjust an instance outside parcelling. A null costValue does
 * not survive a round trip; it comes back as 0.0.
 */
package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.BaseItem;

public class ServiceRequest extends BaseItem implements Parcelable {

    private String providerSourceName;

    private String externalId;

    private boolean needsAttention;

    private boolean cancel;

    private String requestedForEmail;

    /**
     * Stored as a long. The class only copies it and never interprets its unit; the same holds for
     * dateRequired.
     */
    private long expectedDate;

    private String requestedForLoginId;

    private long dateRequired;

    private int urgency;

    private String requestId;

    private String imageUrl;

    private int turnaroundTimeUnits;

    private String summary;

    private String requestedByLoginId;

    private int quantity;

    private String requestedForLastName;

    private String lastModifiedBy;

    private String srdId;

    private String srdDescription;

    private String requestedForFirstName;

    private String requestedByLastName;

    private String requestedForCompany;

    private String requestedForPhone;

    private String requestedByFirstName;

    private int status;

    private int turnaroundTime;

    /**
     * Boxed so that a cost can be absent. writeToParcel substitutes 0 for null, and the
     * constructor reads a plain double back, so an absent cost returns as 0.0.
     */
    private Double costValue;

    /**
     * Only stored alongside costValue and costCurrencyCode. The class applies no rounding to
     * costValue with it.
     */
    private int costFractionDigits;

    private String costCurrencyCode;

    private String orderId;

    private String orderDesc;

    private String tempCreateId;

    private String freeLabelText;

    private String externalSource;

    /**
     * Reads the fields in the order writeToParcel writes them, not in declaration order.
     * providerSourceName, orderId and tempCreateId come first, then the two flags, and externalId
     * is read last although it is declared second. Adding a field means inserting a read here and
     * a write there at the same position.
     */
    protected ServiceRequest(Parcel in) {
        super(in);
        providerSourceName = in.readString();
        orderId = in.readString();
        tempCreateId = in.readString();
        // Each flag arrives as one byte, and any non-zero byte reads as true.
        needsAttention = in.readByte() != 0;
        cancel = in.readByte() != 0;
        requestedForEmail = in.readString();
        expectedDate = in.readLong();
        requestedForLoginId = in.readString();
        dateRequired = in.readLong();
        urgency = in.readInt();
        requestId = in.readString();
        imageUrl = in.readString();
        turnaroundTimeUnits = in.readInt();
        summary = in.readString();
        requestedByLoginId = in.readString();
        quantity = in.readInt();
        requestedForLastName = in.readString();
        lastModifiedBy = in.readString();
        srdId = in.readString();
        srdDescription = in.readString();
        requestedForFirstName = in.readString();
        requestedByLastName = in.readString();
        requestedForCompany = in.readString();
        requestedForPhone = in.readString();
        requestedByFirstName = in.readString();
        status = in.readInt();
        turnaroundTime = in.readInt();
        // readDouble returns a primitive that autoboxes, so costValue is never null after
        // unparcelling.
        costValue = in.readDouble();
        costFractionDigits = in.readInt();
        costCurrencyCode = in.readString();
        orderDesc = in.readString();
        freeLabelText = in.readString();
        externalSource = in.readString();
        externalId = in.readString();
    }

    /**
     * Leaves every field at its Java default (null, 0 or false) and does not pass through the
     * Parcel constructor. The setters are how this class lets callers fill in values afterwards.
     */
    public ServiceRequest() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseItem writes its own portion first, and the constructor's super(in) consumes it
        // before reading providerSourceName.
        super.writeToParcel(dest, flags);
        dest.writeString(providerSourceName);
        dest.writeString(orderId);
        dest.writeString(tempCreateId);
        // Each boolean becomes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (needsAttention ? 1 : 0));
        dest.writeByte((byte) (cancel ? 1 : 0));
        dest.writeString(requestedForEmail);
        dest.writeLong(expectedDate);
        dest.writeString(requestedForLoginId);
        dest.writeLong(dateRequired);
        dest.writeInt(urgency);
        dest.writeString(requestId);
        dest.writeString(imageUrl);
        dest.writeInt(turnaroundTimeUnits);
        dest.writeString(summary);
        dest.writeString(requestedByLoginId);
        dest.writeInt(quantity);
        dest.writeString(requestedForLastName);
        dest.writeString(lastModifiedBy);
        dest.writeString(srdId);
        dest.writeString(srdDescription);
        dest.writeString(requestedForFirstName);
        dest.writeString(requestedByLastName);
        dest.writeString(requestedForCompany);
        dest.writeString(requestedForPhone);
        dest.writeString(requestedByFirstName);
        dest.writeInt(status);
        dest.writeInt(turnaroundTime);
        // Writes 0 when costValue is null, because writeDouble takes a primitive. For example, a
        // request with no cost set is parcelled as 0.0 and reads back as 0.0 instead of null.
        dest.writeDouble(costValue != null ? costValue : 0d);
        dest.writeInt(costFractionDigits);
        dest.writeString(costCurrencyCode);
        dest.writeString(orderDesc);
        dest.writeString(freeLabelText);
        dest.writeString(externalSource);
        // Written last to match the final readString in the constructor.
        dest.writeString(externalId);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild ServiceRequest objects and arrays from a parcel,
     * so it must stay public, static and named CREATOR.
     */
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

    /**
     * Setters exist only for a subset of fields: provider source, external id, cancel, cost and
     * order. The other fields keep their parcelled or default values.
     */
    public void setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public boolean isNeedsAttention() {
        return needsAttention;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getRequestedForEmail() {
        return requestedForEmail;
    }

    public long getExpectedDate() {
        return expectedDate;
    }

    public String getRequestedForLoginId() {
        return requestedForLoginId;
    }

    public long getDateRequired() {
        return dateRequired;
    }

    public int getUrgency() {
        return urgency;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTurnaroundTimeUnits() {
        return turnaroundTimeUnits;
    }

    public String getSummary() {
        return summary;
    }

    public String getRequestedByLoginId() {
        return requestedByLoginId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRequestedForLastName() {
        return requestedForLastName;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public String getSrdId() {
        return srdId;
    }

    public String getSrdDescription() {
        return srdDescription;
    }

    public String getRequestedForFirstName() {
        return requestedForFirstName;
    }

    public String getRequestedByLastName() {
        return requestedByLastName;
    }

    public String getRequestedForCompany() {
        return requestedForCompany;
    }

    public String getRequestedForPhone() {
        return requestedForPhone;
    }

    public String getRequestedByFirstName() {
        return requestedByFirstName;
    }

    public int getStatus() {
        return status;
    }

    public int getTurnaroundTime() {
        return turnaroundTime;
    }

    /**
     * Can return null for an instance built with the no-argument constructor. It cannot return
     * null after unparcelling, because null has by then become 0.0.
     */
    public Double getCostValue() {
        return costValue;
    }

    /**
     * Accepts null, in which case writeToParcel stores 0.
     */
    public void setCostValue(Double costValue) {
        this.costValue = costValue;
    }

    public int getCostFractionDigits() {
        return costFractionDigits;
    }

    public void setCostFractionDigits(int costFractionDigits) {
        this.costFractionDigits = costFractionDigits;
    }

    public String getCostCurrencyCode() {
        return costCurrencyCode;
    }

    public void setCostCurrencyCode(String costCurrencyCode) {
        this.costCurrencyCode = costCurrencyCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getFreeLabelText() {
        return freeLabelText;
    }
    public String getExternalSource() {
        return externalSource;
    }
}
