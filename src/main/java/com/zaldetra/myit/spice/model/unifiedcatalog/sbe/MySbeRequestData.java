/*
 * Holds one submitted request record and parcels it for passing between Android components. The
 * record is made of two ids, a status, and start and completion times kept as strings.
 * MySbeRequests rebuilds lists of these through this type's class loader.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

public class MySbeRequestData implements Parcelable {

    private String id;
    private String serviceId;
    private MySbeRequestStatus status;
    private String startTime;
    private String completeTime;

    /**
     * Leaves every field null, and the class has no setters.
     */
    public MySbeRequestData() {
    }

    protected MySbeRequestData(Parcel in) {
        id = in.readString();
        serviceId = in.readString();
        // Status travels as its ordinal, with -1 standing for null. CLOSED is written as 1 and
        // read back as values()[1], so reordering the MySbeRequestStatus constants changes which
        // status a given number decodes to.
        int tmpStatus = in.readInt();
        status = tmpStatus == -1 ? null : MySbeRequestStatus.values()[tmpStatus];
        startTime = in.readString();
        completeTime = in.readString();
    }

    public static final Creator<MySbeRequestData> CREATOR = new Creator<MySbeRequestData>() {
        @Override
        public MySbeRequestData createFromParcel(Parcel in) {
            return new MySbeRequestData(in);
        }

        @Override
        public MySbeRequestData[] newArray(int size) {
            return new MySbeRequestData[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public MySbeRequestStatus getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(serviceId);
        dest.writeInt(status == null ? -1 : status.ordinal());
        dest.writeString(startTime);
        dest.writeString(completeTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
