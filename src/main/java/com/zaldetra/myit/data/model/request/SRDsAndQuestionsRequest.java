/*
 * Builds requests for service request definitions, with or without their questions, by choosing
 * both the query name and the attribute set. Builder is the only way to get an instance. allSRDs
 * pairs the all-definitions query with the base attribute set. allSRDsWithQuestions uses the same
 * query with the question attributes added. srdById uses the by-id query with the question
 * attributes and three parameters. Requests from the two list builders carry no parameters at all.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.QueryParametersPair;

import java.util.ArrayList;
import java.util.List;

public class SRDsAndQuestionsRequest {

    public static final String QUERY_ALL_SRDS_AND_QUESTIONS = "MYIT_ALL_SRDS_AND_QUESTIONS";
    public static final String QUERY_SRD_BY_ID = "MYIT_SRD_AND_QUESTIONS";
    private static final String PARAMETER_SRD_ID = "srdId";

    /**
     * Set once by the constructor; nothing in this class changes it afterwards.
     */
    private String queryName;
    /**
     * Stays null for allSRDs and allSRDsWithQuestions; only srdById fills it.
     */
    private List<QueryParametersPair> queryParameters;
    /**
     * Typed to the base class so it can hold either Attributes or AttributesWithQuestions. Which
     * subclass it holds decides how many entity attribute lists the request carries.
     */
    private BaseAttributes attributes;

    //Only builder should initialize instances.
    private SRDsAndQuestionsRequest(String queryName) {
        this.queryName = queryName;
    }

    /**
     * srdById always sends this parameter with the value false.
     */
    private static final String PARAMETER_SUPPORT_AIF = "supportAIF";

    /**
     * Replaces the list reference; srdById builds a new list for each request.
     */
    public void setQueryParams(List<QueryParametersPair> queryParameters) {
        this.queryParameters = queryParameters;
    }

    //Helper builders for requests, to make our life easier.
    public static class Builder {

        /**
         * Builder for request that retrieves all SRD's. does not receive any related questions
         */
        public SRDsAndQuestionsRequest allSRDs() {
            // Uses the same query name as allSRDsWithQuestions; the two differ only in the
            // attribute set.
            SRDsAndQuestionsRequest request = new SRDsAndQuestionsRequest(QUERY_ALL_SRDS_AND_QUESTIONS);
            request.attributes = new Attributes();
            return request;
        }

        /**
         * Builder for request that retrieves all SRD's with related questions
         */
        public SRDsAndQuestionsRequest allSRDsWithQuestions() {
            SRDsAndQuestionsRequest request = new SRDsAndQuestionsRequest(QUERY_ALL_SRDS_AND_QUESTIONS);
            request.attributes = new AttributesWithQuestions();
            return request;
        }

        /**
         * Builder for request that retrieves SRD with given id.
         *
         * @param srdId SRD id
         */
        public SRDsAndQuestionsRequest srdById(String providerSourceName, String srdId) {
            SRDsAndQuestionsRequest request = new SRDsAndQuestionsRequest(QUERY_SRD_BY_ID);
            // A single definition is also fetched with its questions.
            request.attributes = new AttributesWithQuestions();
            List<QueryParametersPair> params = new ArrayList<>();
            // The order is provider source name, definition id, then the supportAIF flag. There is
            // no null check, unlike SRRequest.requestById, which skips a null provider.
            params.add(new QueryParametersPair("providerSourceName", providerSourceName));
            params.add(new QueryParametersPair(PARAMETER_SRD_ID, srdId));
            // Passed as a Boolean false, not as a string.
            params.add(new QueryParametersPair(PARAMETER_SUPPORT_AIF, false));
            request.setQueryParams(params);
            return request;
        }
    }

    /**
     * Holds the ServiceRequestDefinition attribute list that both attribute sets share.
     */
    private static class BaseAttributes {

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinition = {
                "id", "isSupported", "isProblem", "title", "quickPickOrder",
                "turnaroundTime", "icon", "modifiedDate", "expectedDate", "turnaroundTimeUnits",
                "getTime", "desc", "createDate", "isQuickPick", "attachmentEnabled", "instructions",
                "expectedDate", "cost", "completionDate", "costCurrencyCode", "costFractionDigits", "quantity",
                "imageUrl", "phoneHidden", "emailHidden", "hasOboPrivileges", "dateRequired",
                "onlineStatus", "isHidden", "providerSourceName"
        };

    }

    /**
     * Adds nothing to BaseAttributes; as a distinct type it marks a request sent without
     * questions.
     */
    private static final class Attributes extends BaseAttributes {

    }

    /**
     * On top of the definition fields, adds one attribute list for each question kind (text,
     * choice, choice option, number, date), plus lists for question maps, condition maps and
     * actions.
     */
    private static final class AttributesWithQuestions extends BaseAttributes { //SRDsAndQuestions


        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinitionQuestionText = {
                "id", "isRequired", "defaultValue", "label", "numLines", "isReadOnly", "isHidden",
                "modifiedDate", "getTime", "createDate", "format", "maxChars", "validationExpression", "instructions",
                "confidentiality"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinitionQuestionChoice = {
                "isRequired", "isReadOnly", "modifiedDate", "id", "format", "label", "isHidden",
                "getTime", "createDate", "relatedQuestions", "instructions", "confidentiality"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinitionQuestionChoiceOption = {
                "questionId", "id", "order", "value", "getTime", "label", "isDefault"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinitionQuestionNumber = {
                "id", "isRequired", "maxValue", "defaultValue", "minLabel", "label", "isReadOnly", "isHidden",
                "minValue", "modifiedDate", "getTime", "maxLabel", "createDate", "format", "instructions",
                "confidentiality"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinitionQuestionDate = {
                "hasDate", "isRequired", "isReadOnly", "id", "format", "isHidden",
                "getTime", "label", "hasTime", "createDate", "modifiedDate", "instructions", "confidentiality"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinitionQuestionMap = {
                "id", "serviceRequestDefinitionId", "questionId", "getTime", "order", "questionnaireId"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinitionQuestionConditionMap = {
                "id", "conditionUser", "parentQuestionId", "questionConditionValues", "questionnaireId",
                "serviceRequestDefinitionId", "operator"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestDefinitionActions = {
                "id", "title", "order", "serviceRequestDefinitionId", "triggerCondition", "createDate",
                "modifiedDate", "type", "triggerType", "relatedQuestions"
        };
    }
}
