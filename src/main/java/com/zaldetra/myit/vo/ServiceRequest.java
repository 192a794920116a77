/*
 * Builds a new service request from a filled-in definition and carries it between components as a
 * Parcel or to a server as JSON. The definition-based constructor gives the request a random
 * temporary id and copies summary, quantity and dates. It then walks the definition's
 * questionnaires from "root" and turns each answered question into a ServiceRequestAnswer tagged
 * with that temporary id. Answers and activity logs travel in the parcel but not in toJSON, which
 * emits only the request's own fields.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VO class that holds Service Request Information data.
 */
public class ServiceRequest implements Parcelable {
    /**
     * Random UUID assigned by the definition-based constructor; answers created during
     * construction store it as their request id.
     */
    private String tempCreateId;
    private String serviceRequestDefinitionId;
    private String requestedByLoginId;
    private String requestedForLoginId;
    private String requestedForEmail;
    private String requestedForPhone;
    private String summary;
    /**
     * Both lists start empty at declaration, which readFromParcel relies on because readTypedList
     * fills the list it is given.
     */
    private List<ServiceRequestAnswer> answers = new ArrayList<>();
    private List<ServiceRequestActivityLog> activityLogs = new ArrayList<>();
    /**
     * Boxed so that an absent value can be null; toJSON also treats -1 as absent.
     */
    private Long completionDate;
    private Long dateRequired;
    private Integer quantity;

    public ServiceRequest() {
        this.completionDate = null;
        this.dateRequired = null;
    }

    public ServiceRequest(Parcel in) {
        readFromParcel(in);
    }

    public ServiceRequest(String requestedById, ServiceRequestDefinition serviceRequestDefinition) {
        // tempCreateId must be assigned before the questionnaire walk below, because every
        // ServiceRequestAnswer it creates copies this id.
        tempCreateId = UUID.randomUUID().toString();
        serviceRequestDefinitionId = serviceRequestDefinition.getId();
        summary = serviceRequestDefinition.getTitle();
        quantity = serviceRequestDefinition.getQuantity();
        completionDate = serviceRequestDefinition.getCompletionDate();
        dateRequired = serviceRequestDefinition.getDateRequired();
        requestedByLoginId = requestedById;

        //traverse Answers/Questions by Questionnaires to get the Questions flagged as responded
        getAnswersByQuestionnaireId(serviceRequestDefinition, "root");

        // The requested-for login, email and phone are filled only when the definition has an
        // OboPerson; otherwise they stay null and are left out of the JSON.
        if (serviceRequestDefinition.getOboPerson() != null) {
            requestedForLoginId = serviceRequestDefinition.getOboPerson().getUserId();
            requestedForEmail = serviceRequestDefinition.getOboPerson().getEmail();
            requestedForPhone = serviceRequestDefinition.getOboPerson().getPhone();
        }
    }

    /**
     * Returns the answer for the question with the Id provided, will return null if answer not found
     *
     * @param serviceRequestDefinition (ServiceRequestDefinition)
     * @param srQuestionId             (String)
     * @return String
     */
    private String getAnswerByQuestionId(ServiceRequestDefinition serviceRequestDefinition, String srQuestionId) {
        ServiceRequestDefinitionQuestion question = serviceRequestDefinition.getQuestion(srQuestionId);
        // A missing question, a missing answer and a null answer value all give null; otherwise
        // the value's toString is returned, e.g. a Long 5 gives "5".
        if (question != null && question.getAnswer() != null && question.getAnswer().getValue() != null) {
            return question.getAnswer().getValue().toString();
        }
        return null;
    }

    /**
     * Traverse through Answers/Questions of the ServiceRequestDefinition to get the ones that have ben flagged as having responses
     *
     * @param serviceRequestDefinition (ServiceRequestDefinition)
     * @param questionnaireId          (String) QuestionnaireId, used to traverse recursively through the questions
     */
    private void getAnswersByQuestionnaireId(ServiceRequestDefinition serviceRequestDefinition, String questionnaireId) {
        // Looks up the questions of one questionnaire; an id with no entry gives null, and the
        // call then adds nothing.
        List<ServiceRequestDefinitionQuestion> questions = serviceRequestDefinition.getQuestionsByQuestionnaire().get(questionnaireId);
        if (questions != null) {
            for (ServiceRequestDefinitionQuestion question : questions) {
                // Only questions whose answer and answer value are both non-null become answers;
                // unanswered ones are skipped along with any sub-questionnaire their condition
                // would open.
                if (question.getAnswer() != null && question.getAnswer().getValue() != null) {
                    ServiceRequestAnswer answer = new ServiceRequestAnswer(tempCreateId, question);
                    answers.add(answer);

                    // For Questions with conditional SubQuestionnaires we have to traverse recursively
                    ServiceRequestDefinitionQuestionCondition condition = question.getQuestionConditionMet();
                    // The sub-questionnaire is walked right after its parent question, so answers
                    // are listed depth-first: for root questions A and B where A opens
                    // sub-questionnaire S, the order is A, then S's answers, then B.
                    if (condition != null) {
                        getAnswersByQuestionnaireId(serviceRequestDefinition, condition.getSubQuestionnaireId());
                    }
                }
            }
        }
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary( String summary ) {
        this.summary = summary;
    }

    public String getTempCreateId() {
        return tempCreateId;
    }

    public void setTempCreateId(String tempCreateId) {
        this.tempCreateId = tempCreateId;
    }

    public String getServiceRequestDefinitionId() {
        return serviceRequestDefinitionId;
    }

    public void setServiceRequestDefinitionId(String serviceRequestDefinitionId) {
        this.serviceRequestDefinitionId = serviceRequestDefinitionId;
    }

    public String getRequestedByLoginId() {
        return requestedByLoginId;
    }

    public void setRequestedByLoginId(String requestedByLoginId) {
        this.requestedByLoginId = requestedByLoginId;
    }

    public List<ServiceRequestAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<ServiceRequestAnswer> answers) {
        this.answers = answers;
    }

    /**
     * Dates are written only when non-null and not -1, e.g. a dateRequired of -1 leaves that key
     * out; with org.json a put of a null value also leaves its key out. Answers and activity logs
     * are not included.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonSR = new JSONObject();
        jsonSR.put( "tempCreateId", tempCreateId );
        jsonSR.put( "srdId", serviceRequestDefinitionId );
        jsonSR.put( "summary", summary );
        jsonSR.put( "requestedByLoginId", requestedByLoginId );
        jsonSR.put( "requestedForLoginId", requestedForLoginId );
        jsonSR.put( "requestedForEmail", requestedForEmail );
        jsonSR.put( "requestedForPhone", requestedForPhone );
        jsonSR.put( "quantity", quantity );
        if (completionDate != null && completionDate != -1) {
            jsonSR.put( "completionDate", completionDate);
        }
        if (dateRequired != null && dateRequired != -1) {
            jsonSR.put( "dateRequired", dateRequired);
        }
        return jsonSR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tempCreateId);
        dest.writeString(serviceRequestDefinitionId);
        dest.writeString(summary);
        dest.writeString(requestedByLoginId);
        dest.writeString(requestedForLoginId);
        dest.writeString(requestedForEmail);
        dest.writeString(requestedForPhone);
        dest.writeTypedList(answers);
        dest.writeTypedList(activityLogs);
        dest.writeSerializable(quantity);
        dest.writeSerializable(completionDate);
        dest.writeSerializable(dateRequired);
    }

    /**
     * readTypedList fills the existing answer and log lists in place rather than replacing them,
     * so those lists must be non-null here.
     */
    private void readFromParcel(Parcel source) {
        tempCreateId = source.readString();
        serviceRequestDefinitionId = source.readString();
        summary = source.readString();
        requestedByLoginId = source.readString();
        requestedForLoginId = source.readString();
        requestedForEmail = source.readString();
        requestedForPhone = source.readString();
        source.readTypedList(answers, ServiceRequestAnswer.CREATOR);
        source.readTypedList(activityLogs, ServiceRequestActivityLog.CREATOR);
        quantity = (Integer) source.readSerializable();
        completionDate = (Long) source.readSerializable();
        dateRequired = (Long) source.readSerializable();
    }

    /**
     * Lets Android rebuild requests, and arrays of them, from a Parcel through the parcel
     * constructor.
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

    public List<ServiceRequestActivityLog> getActivityLogs() {
        return activityLogs;
    }

    public void setActivityLogs(List<ServiceRequestActivityLog> activityLogs) {
        this.activityLogs = activityLogs;
    }
}
