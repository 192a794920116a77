/*
 * Carries one change request, including requester and customer names, schedule dates, risk and a
 * list of activity log entries, and parcels it between Android components. BaseItem's fields go
 * first through super, then this class's fields in a fixed order that the Parcel constructor and
 * writeToParcel must share exactly. The two full-name getters build display strings from the
 * stored name parts and fall back to the last name alone. Apart from the Parcel constructor,
 * nothing here sets a field.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Change Request model.
 */
public class ChangeRequest extends BaseItem implements Parcelable {

    public static final Creator<ChangeRequest> CREATOR = new Creator<ChangeRequest>() {
        @Override
        public ChangeRequest createFromParcel(Parcel source) {
            return new ChangeRequest(source);
        }

        @Override
        public ChangeRequest[] newArray(int size) {
            return new ChangeRequest[size];
        }
    };

    private String changeId;

    private int requestStatus;

    /**
     * Still parcelled next to its text value. Removing it means dropping it from both the
     * constructor and writeToParcel at the same position.
     */
    @Deprecated
    private int changeClass;
    private String changeClassValue;

    @Deprecated
    private int changeType;
    private String changeTypeValue;

    private int impact;
    private int urgency;
    private String description;

    private String requesterLastName;
    private String requesterFirstName;

    private String customerFirstName;
    private String customerLastName;
    private String customerEmail;
    private String customerPhone;

    /**
     * These dates are boxed Longs so they can be null. The parcel keeps that null because they are
     * written with writeValue rather than writeLong.
     */
    private Long scheduledStartDate;
    private Long scheduledEndDate;

    private String service;
    private String changeCoordinator;

    private int riskLevel;
    private String cisInvolved;

    /**
     * Written with writeTypedList and rebuilt through ActivityLog.CREATOR, so ActivityLog must be
     * Parcelable. A null list comes back as null, not as an empty list.
     */
    private List<ActivityLog> activityLogs;

    private String customerLoginId;

    protected ChangeRequest(Parcel in) {
        super(in);

        changeId = in.readString();
        requestStatus = in.readInt();

        changeClass = in.readInt();
        changeClassValue = in.readString();

        changeType = in.readInt();
        changeTypeValue = in.readString();

        impact = in.readInt();
        urgency = in.readInt();
        description = in.readString();

        // First name is read before last name even though the fields are declared the other way
        // round. writeToParcel uses the same first-then-last order, and the two must stay matched.
        requesterFirstName = in.readString();
        requesterLastName = in.readString();

        customerFirstName = in.readString();
        customerLastName = in.readString();
        customerEmail = in.readString();
        customerPhone = in.readString();

        // readValue needs a class loader to restore the boxed type. Passing Long's loader returns
        // either a Long or null, exactly as it was written.
        scheduledStartDate = (Long) in.readValue(Long.class.getClassLoader());
        scheduledEndDate = (Long) in.readValue(Long.class.getClassLoader());

        service = in.readString();
        changeCoordinator = in.readString();

        riskLevel = in.readInt();
        cisInvolved = in.readString();

        activityLogs = in.createTypedArrayList(ActivityLog.CREATOR);

        customerLoginId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(changeId);
        dest.writeInt(requestStatus);

        dest.writeInt(changeClass);
        dest.writeString(changeClassValue);

        dest.writeInt(changeType);
        dest.writeString(changeTypeValue);

        dest.writeInt(impact);
        dest.writeInt(urgency);
        dest.writeString(description);

        dest.writeString(requesterFirstName);
        dest.writeString(requesterLastName);

        dest.writeString(customerFirstName);
        dest.writeString(customerLastName);
        dest.writeString(customerEmail);
        dest.writeString(customerPhone);

        // writeValue tags each value with its type and writes a null marker for null, which
        // readValue in the constructor turns back into null.
        dest.writeValue(scheduledStartDate);
        dest.writeValue(scheduledEndDate);

        dest.writeString(service);
        dest.writeString(changeCoordinator);

        dest.writeInt(riskLevel);
        dest.writeString(cisInvolved);

        dest.writeTypedList(activityLogs);

        dest.writeString(customerLoginId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Getters

    public String getChangeId() {
        return changeId;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    @Deprecated
    public int getChangeClass() {
        return changeClass;
    }

    @Deprecated
    public int getChangeType() {
        return changeType;
    }

    public int getImpact() {
        return impact;
    }

    public int getUrgency() {
        return urgency;
    }

    public String getDescription() {
        return description;
    }

    public String getRequesterFirstName() {
        return requesterFirstName;
    }

    public String getRequesterLastName() {
        return requesterLastName;
    }

    public Long getScheduledStartDate() {
        return scheduledStartDate;
    }

    public Long getScheduledEndDate() {
        return scheduledEndDate;
    }

    public String getService() {
        return service;
    }

    public String getChangeCoordinator() {
        return changeCoordinator;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public String getCisInvolved() {
        return cisInvolved;
    }

    public List<ActivityLog> getActivityLogs() {
        return activityLogs;
    }

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public String getCustomerLastName() {
        return customerLastName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    /**
     * Returns "first last" only when both parts are non-null, e.g. "A" and "B" give "A B".
     * Otherwise it returns the last name alone, which drops a lone first name, so "A" with a null
     * last name gives null.
     */
    public String getCustomerFullName() {
        if (customerFirstName != null && customerLastName != null) {
            return customerFirstName.concat(" ").concat(customerLastName);
        } else {
            return customerLastName;
        }
    }

    /**
     * Same rule as the customer name: both parts give "first last"; otherwise only the last name
     * is returned, possibly null.
     */
    public String getRequesterFullName() {
        if (requesterFirstName != null && requesterLastName != null) {
            return requesterFirstName.concat(" ").concat(requesterLastName);
        } else {
            return requesterLastName;
        }
    }

    public String getChangeClassValue() {
        return changeClassValue;
    }

    public String getChangeTypeValue() {
        return changeTypeValue;
    }
    public String getCustomerLoginId() {
        return customerLoginId;
    }
}
