/*
 * Android Parcelable holder for four visibility strings. The Parcel constructor and writeToParcel
 * handle the fields in one fixed order, and CREATOR rebuilds instances from that order.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import android.os.Parcel;
import android.os.Parcelable;

public class KnowledgeVisibility implements Parcelable {

    private String id;
    private String visibilityGroupName;
    private String visibilityGroupId;
    private String company;

    /**
     * The reads follow writeToParcel exactly: id, group name, group id, then company. Swapping two
     * reads moves values into the wrong fields without any error.
     */
    protected KnowledgeVisibility(Parcel in) {
        id = in.readString();
        visibilityGroupName = in.readString();
        visibilityGroupId = in.readString();
        company = in.readString();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(visibilityGroupName);
        dest.writeString(visibilityGroupId);
        dest.writeString(company);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name when unparcelling and builds each instance
     * through the protected constructor.
     */
    public static final Creator<KnowledgeVisibility> CREATOR = new Creator<KnowledgeVisibility>() {
        @Override
        public KnowledgeVisibility createFromParcel(Parcel in) {
            return new KnowledgeVisibility(in);
        }

        @Override
        public KnowledgeVisibility[] newArray(int size) {
            return new KnowledgeVisibility[size];
        }
    };
}
