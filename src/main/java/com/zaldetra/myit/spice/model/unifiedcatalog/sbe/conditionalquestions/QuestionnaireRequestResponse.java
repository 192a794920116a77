/*
 * Links a questionnaire to the request it was fetched for and moves both between components as a
 * Parcel. The questionnaire is nested with writeParcelable, which records its class name, and is
 * read back with readParcelable using Questionnaire's class loader. setRequestId lets the id be
 * set after the object is built.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The questionnaire of a request, tagged with the request id it was fetched for. Parcel layout:
 * requestId, questionnaire.
 */
public class QuestionnaireRequestResponse implements Parcelable {

    private String requestId;
    private Questionnaire questionnaire;

    protected QuestionnaireRequestResponse(Parcel in) {
        requestId = in.readString();
        // The class loader lets readParcelable find Questionnaire's CREATOR from the recorded
        // class name, and a null questionnaire comes back as null.
        questionnaire = in.readParcelable(Questionnaire.class.getClassLoader());
    }

    public static final Creator<QuestionnaireRequestResponse> CREATOR = new Creator<QuestionnaireRequestResponse>() {
        @Override
        public QuestionnaireRequestResponse createFromParcel(Parcel in) {
            return new QuestionnaireRequestResponse(in);
        }

        @Override
        public QuestionnaireRequestResponse[] newArray(int size) {
            return new QuestionnaireRequestResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeParcelable(questionnaire, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }
}
