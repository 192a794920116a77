/*
 * Holds one condition record that links a parent question id, an operator and condition values to
 * a questionnaire and a service request definition. The class exposes getters only and assigns
 * none of its fields, so each one reads as null until it is populated from outside the class.
 */
package com.zaldetra.myit.data.model.servicerequest;

public class SRDQuestionConditionMap {

    private String questionConditionValues;
    private String serviceRequestDefinitionId;
    private String questionnaireId;
    private String id;
    private String operator;
    private String parentQuestionId;

    public String getQuestionConditionValues() {
        return questionConditionValues;
    }

    public String getServiceRequestDefinitionId() {
        return serviceRequestDefinitionId;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public String getId() {
        return id;
    }

    public String getOperator() {
        return operator;
    }

    public String getParentQuestionId() {
        return parentQuestionId;
    }
}
