/*
 * Choice-question model whose parcel layout is the full SRDQuestionDate layout followed by one
 * extra string, relatedQuestions. The constructor and writeToParcel call the superclass first, so
 * the shared fields come before that string.
 */
package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;

public class SRDQuestionChoice extends SRDQuestionDate implements Parcelable {

    private String relatedQuestions;

    protected SRDQuestionChoice(Parcel in) {
        super(in);
        relatedQuestions = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(relatedQuestions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reading through this CREATOR yields a SRDQuestionChoice, which expects the trailing
     * relatedQuestions string after the shared question block.
     */
    public static final Creator<SRDQuestionChoice> CREATOR = new Creator<SRDQuestionChoice>() {
        @Override
        public SRDQuestionChoice createFromParcel(Parcel in) {
            return new SRDQuestionChoice(in);
        }

        @Override
        public SRDQuestionChoice[] newArray(int size) {
            return new SRDQuestionChoice[size];
        }
    };

    public String getRelatedQuestions() {
        return relatedQuestions;
    }
}
