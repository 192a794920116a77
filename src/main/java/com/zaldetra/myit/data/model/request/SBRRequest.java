/*
 * Builds requests for the MYIT_SB_REQ_BY_ID query. The constructor is private, so instances come
 * only from Builder. Its requestById passes the query name, the id parameter name and the caller's
 * id to a private helper, which creates the request, sets the name and wraps the single pair in a
 * new list. Every instance carries the same Attributes, which list the fields to return for
 * service requests, their answers, activity logs and log attachments.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.data.model.QueryParametersPair;

import java.util.ArrayList;
import java.util.List;

public class SBRRequest {

    public static final String QUERY_SB_REQUEST_BY_ID = "MYIT_SB_REQ_BY_ID";
    public static final String ID = "id";

    private String queryName;
    private List<QueryParametersPair> queryParameters;

    private Attributes attributes = new Attributes();

    /**
     * Private, so only code inside this class can create an instance; Builder sets both the query
     * name and the parameters.
     */
    private SBRRequest() {}

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show in
     * the request.
     */
    public void setQueryParams(List<QueryParametersPair> queryParameters) {
        this.queryParameters = queryParameters;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }


    /**
     * Builder holds no state, so one instance can build any number of requests.
     */
    public static class Builder {
        public SBRRequest requestById(String id) {
            return request(QUERY_SB_REQUEST_BY_ID, ID, id);
        }

        /**
         * Each call creates a new request and a new list, so requests from the same Builder never
         * share parameters.
         */
        private SBRRequest request(String queryName, String paramName, String paramValue) {
            SBRRequest request = new SBRRequest();
            request.setQueryName(queryName);
            List<QueryParametersPair> params = new ArrayList<>();
            params.add(new QueryParametersPair(paramName, paramValue));
            request.setQueryParams(params);
            return request;
        }
    }

    public static final class Attributes {
        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestActivityLogAttachment = {
                "id", "activityLogId", "attachmentName", "attachmentContentType", "attachmentSize"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestAnswer = {
                "id", "srId", "questionId", "format", "questionText", "value", "displayValue", "order", "isHidden",
                "isConfidential"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequestActivityLog = {
                "id", "attachmentContentType", "tempSRId", "workInfoType", "attachmentName", "srId",
                "createDate", "tempCreateId", "notes", "summary", "providerSourceName", "submitter",
                "getTime", "modifiedDate", "attachmentSize", "viewAccess"
        };

        @SuppressWarnings({"PMD.UnusedPrivateField"})
        private String[] ServiceRequest = {
                "orderId", "orderDesc", "summary", "id", "getTime", "requestedForCompany",
                "requestedForPhone", "turnaroundTime", "serviceId", "bundleId",
                "requestedByLastName", "requestedForLoginId", "requestedForFirstName", "requestId", "completionDate",
                "costValue", "modifiedDate", "requestedForLastName", "srdDescription",
                "bundleName", "status", "statusReason", "requestedForEmail", "quantity",
                "hasRead", "createDate", "costType", "requestedByLoginId", "expectedDate", "desc", "costCurrencyCode",
                "costSchedule", "recurringCostValue", "imageUrl", "title", "turnaroundTimeUnits",
                "requestedByFirstName", "providerSourceName", "description",
                "availableActions", "freeLabelText", "canRequestAgain"
        };
    }
}
