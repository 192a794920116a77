/*
 * Carries one action attached to a service request definition (title, order, trigger type and
 * condition, related questions and a sync state) between Android components through a Parcel. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, after the
 * BaseItem portion. The two methods must change together, or every later field is read from the
 * wrong position. Once built, the object exposes its values only through getters.
 */
package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.BaseItem;

public class SRDActions extends BaseItem implements Parcelable {

    private int syncState;
    private String title;
    private int order;
    private String relatedQuestions;
    private String triggerCondition;
    private String type;
    private String triggerType;
    private String serviceRequestDefinitionId;

    /**
     * Used by CREATOR and by subclasses. Any field added here needs a matching write at the same
     * position in writeToParcel.
     */
    protected SRDActions(Parcel in) {
        super(in);
        syncState = in.readInt();
        title = in.readString();
        order = in.readInt();
        relatedQuestions = in.readString();
        triggerCondition = in.readString();
        type = in.readString();
        triggerType = in.readString();
        serviceRequestDefinitionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(syncState);
        dest.writeString(title);
        dest.writeInt(order);
        dest.writeString(relatedQuestions);
        dest.writeString(triggerCondition);
        dest.writeString(type);
        dest.writeString(triggerType);
        dest.writeString(serviceRequestDefinitionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<SRDActions> CREATOR = new Creator<SRDActions>() {
        @Override
        public SRDActions createFromParcel(Parcel in) {
            return new SRDActions(in);
        }

        @Override
        public SRDActions[] newArray(int size) {
            return new SRDActions[size];
        }
    };

    public int getSyncState() {
        return syncState;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public String getRelatedQuestions() {
        return relatedQuestions;
    }

    public String getTriggerCondition() {
        return triggerCondition;
    }

    public String getType() {
        return type;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public String getServiceRequestDefinitionId() {
        return serviceRequestDefinitionId;
    }
}
