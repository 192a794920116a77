/*
 * Links a question, through the inherited id, order and question id, to a questionnaire and a
 * service request definition. All fields are read-only.
 */
package com.zaldetra.myit.data.model.servicerequest;

public class SRDQuestionMap extends SRDQuestionBase {

    private String serviceRequestDefinitionId;
    private String questionnaireId;

    public String getServiceRequestDefinitionId() {
        return serviceRequestDefinitionId;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }
}
