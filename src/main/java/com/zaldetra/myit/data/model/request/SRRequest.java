/*
 * Builds service request queries through Builder. One query covers every request made by a login
 * id; two others fetch a single request, by id or by request id. Each builder method fills a new
 * parameter list and passes it, with a query name, to a private helper that creates the request
 * and sets both. All instances carry the same Attributes, which list fields for service requests,
 * answers, activity logs and log attachments.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.QueryParametersPair;

import java.util.ArrayList;
import java.util.List;

public class SRRequest {
    public static final String QUERY_ALL_REQUESTS = "MYIT_ALL_SRS_WITH_ANSWERS_AND_ACTIVITY_LOGS";
    public static final String QUERY_REQUEST_BY_ID = "MYIT_SR_BY_ID";
    public static final String QUERY_REQUEST_BY_REQUEST_ID = "MYIT_SR_BY_REQUEST_ID";
    public static final String REQUEST_BY_LOGIN_ID = "requestedByLoginId";
    public static final String ID = "id";

    private String queryName;
    private List<QueryParametersPair> queryParameters;

    private Attributes attributes = new Attributes();

    /**
     * Private, so requests come only from Builder, which always sets a query name and a parameter
     * list.
     */
    private SRRequest() {}

    public void setQueryParams(List<QueryParametersPair> queryParameters) {
        this.queryParameters = queryParameters;
    }

    /**
     * This setter is public, so a caller can replace the query name after the request is built.
     */
    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }


    public static class Builder {
        public SRRequest allRequests(String requestedByLoginId) {
            List<QueryParametersPair> params = new ArrayList<>();
            // The only parameter is the requesting login id, under the key requestedByLoginId.
            params.add(new QueryParametersPair(REQUEST_BY_LOGIN_ID, requestedByLoginId));
            return request(QUERY_ALL_REQUESTS, params);
        }

        public SRRequest requestById(String providerSourceName, String id) {
            List<QueryParametersPair> params = new ArrayList<>();
            // The id always comes first; providerSourceName is added only when it is not null, so
            // a null provider gives a list with one pair.
            params.add(new QueryParametersPair(ID, id));
            if (providerSourceName != null) {
                params.add(new QueryParametersPair("providerSourceName", providerSourceName));
            }
            return request(QUERY_REQUEST_BY_ID, params);
        }

        public SRRequest requestByRequestId(String providerSourceName, String requestId) {
            List<QueryParametersPair> params = new ArrayList<>();
            // The request id goes under the key id, the same key requestById uses, so only the
            // query name tells the two requests apart.
            params.add(new QueryParametersPair(ID, requestId));
            if (providerSourceName != null) {
                params.add(new QueryParametersPair("providerSourceName", providerSourceName));
            }
            return request(QUERY_REQUEST_BY_REQUEST_ID, params);
        }

        /**
         * Stores the caller's list without copying it.
         */
        private SRRequest request(String queryName, List<QueryParametersPair> params) {
            SRRequest request = new SRRequest();
            request.setQueryName(queryName);
            request.setQueryParams(params);
            return request;
        }
    }

    /**
     * Each field is named after an entity type and lists that entity's attributes to return. The
     * ServiceRequestActivityLog and ServiceRequest lists here differ from those in SBRRequest, so
     * a change to one class does not carry over to the other.
     */
    public static final class Attributes {

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestActivityLogAttachment = {
                "id", "activityLogId", "attachmentName", "attachmentContentType",
                "attachmentSize"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestAnswer = {
                "id", "srId", "questionId", "format", "questionText", "value", "displayValue",
                "order", "isHidden", "isConfidential"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestActivityLog = {
                "id", "srId", "summary", "notes", "submitter", "viewAccess",
                "createDate", "modifiedDate", "attachment", "attachmentName", "attachmentContentType",
                "attachmentSize", "providerSourceName"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequest = {
                "id", "srdId", "orderId", "orderDesc", "requestId", "status",
                "summary", "requestedByLoginId", "cancel", "expectedDate", "getTime", "createDate", "modifiedDate",
                "lastModifiedBy", "dateRequired", "requestedForLoginId", "requestedForCompany",
                "requestedForPhone", "requestedForEmail", "turnaroundTime", "turnaroundTimeUnits",
                "requestedForFirstName", "requestedForLastName", "requestedByFirstName", "requestedByLastName",
                "needsAttention", "quantity", "cost", "costValue", "costCurrencyCode", "costFractionDigits",
                "srdDescription", "urgency", "imageUrl", "providerSourceName", "freeLabelText", "externalSource",
                "externalId"
        };
    }
}
