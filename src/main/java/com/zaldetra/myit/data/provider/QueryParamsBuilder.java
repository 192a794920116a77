package com.zaldetra.myit.data.provider;

import android.text.TextUtils;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.request.TimelineRequest;
import com.zaldetra.myit.vo.ServiceRequestDefinition;
import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;
import com.google.gson.internal.LinkedTreeMap;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.CollectionUtils;

/**
 * Provides method for getting query parameters map object to send to server
 */
public class QueryParamsBuilder {

    private static final String CRITERIA = "criteria";
    private static final String TOP = "top";
    private static final String SORT = "sort";
    private static final String MODIFIED_DATE = "-modifiedDate";
    private static final String FILTER_TYPES = "filter_types";
    private static final String EMBEDDED = "embedded";
    private static final String COMMENT = "comment";
    private static final String ARRAY_DELIMITER = ",";
    private static final String SEARCH_STRING = "search_string";
    private static final String SEARCH_TYPES = "search_types";
    /**
     * Filled as [modifier,modifiedDate,date]. For example, a modifier printing as M with date 1500
     * gives "[M,modifiedDate,1500]".
     */
    private static final String CRITERIA_MODIFIED_DATE = "[%s,modifiedDate,%s]";
    private static final String TERM = "term";
    private static final String FILTER = "filter";
    private static final String TYPE = "type";
    private static final String ELEMENT_ID = "element_id";
    private static final String STATUS_CODE = "statusCode";
    private static final String REQUESTED_FOR = "requestedfor";
    private static final String QUANTITY = "quantity";
    private static final String BUNDLE_ID = "bundleid";
    private static final String SUPPORT_AIF = "supportAIF";
    private static final String APPROVAL_STATUS = "approvalStatus";
    private static final String TYPES = "types";
    private static final String SEARCH_USER_TYPE = "user";
    private static final String ORDER_ID = "orderId";

    /**
     * Build activity query parameters
     * @param modifiedDate Modified date of last news feeds
     * @param count Count of news feeds to load
     * @param types Filter by type
     * @param modifier Criteria modifier: greater than, greater equal than or equal than
     * @return Map of parameters
     */
    public static final Map<String,String> buildActivityStreamParams(long modifiedDate, int count, String types, TimelineRequest.DateModifier modifier){
        // Gson's LinkedTreeMap iterates in insertion order, as the LinkedHashMap used by the other
        // builders does.
        Map<String, String> params = new LinkedTreeMap<>();
        params.put(TOP, String.valueOf(count));
        params.put(SORT, MODIFIED_DATE);
        params.put(EMBEDDED, COMMENT);
        // Without a modifier no criteria is sent, so modifiedDate has no effect.
        if(modifier != null) {
            params.put(CRITERIA, String.format(CRITERIA_MODIFIED_DATE, modifier.toString(), modifiedDate));
        }
        if (types != null) {
            params.put(FILTER_TYPES, types);
        }
        return params;
    }

    /**
     * Build search @mention query parameters
     * @param searchVal Searching value
     * @param searchTypes Filter by types
     * @return Map of parameters
     */
    public static final Map<String,String> buildSearchAtParams(String searchVal, String searchTypes){
        Map<String, String> params = new LinkedTreeMap<>();
        // The search value is always put, even when null. Only searchTypes is optional.
        params.put(SEARCH_STRING, searchVal);
        if(searchTypes != null) {
            params.put(SEARCH_TYPES, searchTypes);
        }
        return params;
    }

    /**
     * Builds serach group members parameters
     * @param term Search term
     * @return Map of parameters
     */
    public static Map<String,String> buildSearchGroupMemberParams(String term){
        Map<String,String> params = new LinkedTreeMap<>();
        params.put(SEARCH_STRING, term);
        params.put(TYPES, SEARCH_USER_TYPE);
        return params;
    }

    /**
     * Builds global search param
     * @param term Search term
     * @return Map of parameters
     */
    public static final Map<String,String> buildGlobalSearchParams(String term){
        Map<String, String> params = new LinkedHashMap<>();
        params.put(TERM, term);
        // supportAIF is always sent as the literal "false".
        params.put(SUPPORT_AIF, String.valueOf(false));
        // Adds requestedfor only while impersonation is on. Because putAll runs last, it
        // overwrites any earlier entry with the same key.
        params.putAll(buildImpersonationParams());
        return params;
    }

    /**
     * Build timeline query parameters
     * @param timelineRequest Timeline request object
     * @return Map of parameters
     */
    public static final Map<String,String> buildTimelineParams(TimelineRequest timelineRequest){
        Map<String, String> params = new LinkedHashMap<>();
        // A null request gives an empty map instead of failing.
        if(timelineRequest == null ) {
            return params;
        }
        params.put(TYPE, SocialItemType.convertFetchTimelineSocialTypeParam(timelineRequest.getType()));
        params.put(ELEMENT_ID,timelineRequest.getId());
        params.put(SORT,MODIFIED_DATE);
        if(!TextUtils.isEmpty(timelineRequest.getFilter())) {
            params.put(FILTER,timelineRequest.getFilter());
        }
        if(!TextUtils.isEmpty(timelineRequest.getFilterTypes())) {
            params.put(FILTER_TYPES,timelineRequest.getFilterTypes());
        }
        // -1 marks an unset modified date. The criteria is sent only when both a date and a
        // modifier are set.
        if(timelineRequest.getModifiedDate() != -1L && timelineRequest.getDateModifier() != null ) {
            params.put(CRITERIA, String.format(CRITERIA_MODIFIED_DATE,timelineRequest.getDateModifier().toString(), timelineRequest.getModifiedDate()));
        }
        // Default page size of 30 when fetching newer items or when no count is given
        int topValue = timelineRequest.getDateModifier() != TimelineRequest.DateModifier.GREATER_THAN && timelineRequest.getCount() != -1 ? timelineRequest.getCount() : 30;
        // For example, count 50 with any modifier other than GREATER_THAN sends top=50. Count 50
        // with GREATER_THAN, or count -1, sends top=30.
        params.put(TOP, String.valueOf(topValue));

        // Status codes go as one comma-joined value, so [A, B] becomes "A,B". A null or empty list
        // adds nothing.
        if(!CollectionUtils.isEmpty(timelineRequest.getRequestStatusFilter())){
            params.put(STATUS_CODE, TextUtils.join(ARRAY_DELIMITER, timelineRequest.getRequestStatusFilter()));
        }

        if(!CollectionUtils.isEmpty(timelineRequest.getApprovalStatusFilters())){
            params.put(APPROVAL_STATUS, TextUtils.join(ARRAY_DELIMITER, timelineRequest.getApprovalStatusFilters()));
        }

        return params;
    }

    /**
     * Build dynamic question options parameters
     * @param request Service request definition object of question
     * @param question Question with dynamic options
     * @return Map of parameters
     */
    public static Map<String,String> buildDynamicOptionsParams(ServiceRequestDefinition request, ServiceRequestDefinitionQuestion question){
        Map<String, String> params = new LinkedHashMap<>();

        // Only questions of type 6 (dynamic options) have related questions
        if (question.getType() != ServiceRequestDefinitionQuestion.QUESTION_TYPE_DYNAMIC_QUERY) {
            return params;
        }

        String[] relatedQuestionIds = question.getRelatedQuestionIds();
        // Both null and empty related id arrays give an empty map.
        if(ArrayUtils.isEmpty(relatedQuestionIds)){
            return params;
        }

        for (String questionId : relatedQuestionIds) {
            // Related ids that the request does not contain are skipped, so they are not sent at
            // all.
            ServiceRequestDefinitionQuestion currentQuestion = request.getQuestion(questionId);
            if(currentQuestion != null) {
                ServiceRequestDefinitionAnswer answer = currentQuestion.getAnswer();
                if(answer!= null) {
                    // Expects the answer value to be a String or null; the cast throws for any
                    // other type.
                    String value = (String) answer.getValue();
                    if (value == null) {
                        value = "";
                    }
                    params.put(questionId, value);
                } else {
                    // A missing answer, like a null value, is sent as an empty string, so the
                    // related id still appears in the map.
                    params.put(questionId, "");
                }
            }
        }
        return params;
    }

    /**
     * Builds conditional questions parameters
     * @param assignmentEntityIdSrc Assignment entity id, which contains questions (product id, service request id)
     * @param quantity Product quantity
     * @param orderId Quote order id
     * @param requestedFor User the request is made for
     * @return Map of parameters
     */
    public static Map<String,String> buildConditionalQuestionsParams(String assignmentEntityIdSrc, String quantity, String orderId, String requestedFor) {
        Map<String, String> parameters = new LinkedHashMap<>();

        if(!TextUtils.isEmpty(quantity)){
            parameters.put(QUANTITY, quantity);
        }
        // bundleid is sent only when both ids are set and differ. Entity P1 with order O7 sends
        // bundleid=O7, while P1 with order P1 sends nothing.
        if(!TextUtils.isEmpty(assignmentEntityIdSrc) && !TextUtils.isEmpty(orderId) && !assignmentEntityIdSrc.equals(orderId)){
            parameters.put(BUNDLE_ID, orderId);
        }
        if(!TextUtils.isEmpty(requestedFor)){
            parameters.put(REQUESTED_FOR, requestedFor);
        }
        return parameters;
    }

    /**
     * Builds catalog sections params
     * @return Map of parameters
     */
    public static final Map<String,String> buildCatalogSectionParams() {
       // Same as the global search parameters, without the term.
       Map<String, String> params = new LinkedHashMap<>();
        params.put(SUPPORT_AIF, String.valueOf(false));
        params.putAll(buildImpersonationParams());
        return params;
    }

    /**
     * Build impersonation params
     * @return Map of parameters
     */
    public static Map<String,String> buildImpersonationParams(){
        Map<String, String> params = new LinkedHashMap<>();
        // While impersonation is on, an impersonation person must be set, because its user id is
        // read without a null check.
        if (MyitApplication.getPreferencesManager().isImpersonationOn()) {
            params.put(REQUESTED_FOR, MyitApplication.getPreferencesManager().getImpersonationPerson().getUserId());
        }
        return params;
    }

    /**
     * Builds params for user name which request should be created on behalf of
     * @param userName User name
     * @return Map of parameters
     */
    public static Map<String,String> buildRequestForParams(String userName) {
        Map<String, String> params = new LinkedHashMap<>();
        // The user name is put as given, even when null or empty.
        params.put(REQUESTED_FOR, userName);
        return params;
    }
}
