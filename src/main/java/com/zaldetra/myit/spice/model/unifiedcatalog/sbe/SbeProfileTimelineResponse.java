/*
 * Wraps a list of timeline items with a sync time and a data source name, and moves all three
 * between Android components as a Parcel. Only the items are exposed through a getter.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.spice.model.timeline.TimelineItem;

import java.util.List;

public class SbeProfileTimelineResponse implements Parcelable {

    public static final Creator<SbeProfileTimelineResponse> CREATOR = new Creator<SbeProfileTimelineResponse>() {
        @Override
        public SbeProfileTimelineResponse createFromParcel(Parcel source) {
            return new SbeProfileTimelineResponse(source);
        }

        @Override
        public SbeProfileTimelineResponse[] newArray(int size) {
            return new SbeProfileTimelineResponse[size];
        }
    };

    private List<TimelineItem> items;
    private String syncTime;
    private String dataSourceName;

    /**
     * Reads the items, then syncTime, then dataSourceName, in the same order writeToParcel writes
     * them. createTypedArrayList builds the list itself using the TimelineItem creator.
     */
    protected SbeProfileTimelineResponse(Parcel in) {
        this.items = in.createTypedArrayList(TimelineItem.CREATOR);
        this.syncTime = in.readString();
        this.dataSourceName = in.readString();
    }

    public List<TimelineItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        dest.writeString(syncTime);
        dest.writeString(dataSourceName);
    }
}
