/*
 * Captures one answered definition question as a request answer ready to send, keeping the
 * question's id and label, the answer text, its display text and its confidentiality flag. The
 * question-based constructor gives each answer its own random temporary id and converts the answer
 * value to a string, turning millisecond dates and times into seconds. Instances travel as a
 * Parcel or go out as JSON.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VO class that holds Service Request Answer data.
 */
public class ServiceRequestAnswer implements Parcelable {
    private String tempCreateId;
    private String questionId;
    /**
     * ServiceRequest fills this with the request's temporary id; it is sent as "srId".
     */
    private String serviceRequestId;
    private String questionText;
    /**
     * Question type code; it chooses how the value is converted and is parceled, but toJSON does
     * not send it.
     */
    private int type;
    private String value;
    private String displayValue;
    private boolean isConfidential;

    public ServiceRequestAnswer() {

    }

    /**
     * Precondition: question.getAnswer() must be non-null, since its confidentiality and display
     * value are read unconditionally; ServiceRequest only calls this for questions whose answer
     * and value are both set.
     */
    public ServiceRequestAnswer(String serviceRequestId, ServiceRequestDefinitionQuestion question) {
        tempCreateId = UUID.randomUUID().toString();
        this.serviceRequestId = serviceRequestId;
        this.questionId = question.getId();
        this.questionText = question.getLabel();
        this.type = question.getType();
        this.isConfidential = question.getAnswer().isConfidential();
        this.displayValue = question.getAnswer().getDisplayValue();

        Object answerValue = question.getAnswer().getValue();
        // A null answer value leaves value null, which org.json then leaves out of the JSON.
        if (answerValue != null) {
            switch (type) {
                case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_TIME:
                case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_ONLY:
                case ServiceRequestDefinitionQuestion.QUESTION_TYPE_TIME_ONLY:
                    // Date/time values held as milliseconds are sent as seconds
                    if (answerValue instanceof Long) {
                        this.value = "" + (((Long) answerValue) / 1000);
                    } else {
                        this.value = answerValue.toString();
                    }
                    break;
                default:
                    this.value = answerValue.toString();
                    break;
            }
        }
    }

    public ServiceRequestAnswer(Parcel in) {
        readFromParcel(in);
    }

    public String getTempCreateId() {
        return tempCreateId;
    }

    public void setTempCreateId(String tempCreateId) {
        this.tempCreateId = tempCreateId;
    }

    public String getServiceRequestId() {
        return serviceRequestId;
    }

    public void setServiceRequestId(String serviceRequestId) {
        this.serviceRequestId = serviceRequestId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The type code is not included; isConfidential is sent as a JSON boolean.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonAnswer = new JSONObject();
        jsonAnswer.put("tempCreateId", tempCreateId);
        jsonAnswer.put("srId", serviceRequestId);
        jsonAnswer.put("questionId", questionId);
        jsonAnswer.put("questionText", questionText);
        jsonAnswer.put("value", value);
        jsonAnswer.put("displayValue", displayValue);
        jsonAnswer.put("isConfidential", isConfidential);
        return jsonAnswer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tempCreateId);
        dest.writeString(serviceRequestId);
        dest.writeString(questionId);
        dest.writeString(questionText);
        dest.writeInt(type);
        dest.writeString(value);
        dest.writeString(displayValue);
        // The flag is stored as an int and read back as true only for exactly 1.
        dest.writeInt(isConfidential ? 1 : 0);
    }

    private void readFromParcel(Parcel source) {
        tempCreateId = source.readString();
        serviceRequestId = source.readString();
        questionId = source.readString();
        questionText = source.readString();
        type = source.readInt();
        value = source.readString();
        displayValue = source.readString();
        isConfidential = source.readInt() == 1;
    }

    public static final Creator<ServiceRequestAnswer> CREATOR = new Creator<ServiceRequestAnswer>() {
        @Override
        public ServiceRequestAnswer createFromParcel(Parcel in) {
            return new ServiceRequestAnswer(in);
        }

        @Override
        public ServiceRequestAnswer[] newArray(int size) {
            return new ServiceRequestAnswer[size];
        }
    };
}
