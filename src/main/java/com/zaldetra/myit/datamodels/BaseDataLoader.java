/*
 * Loads one service request's details into a single shared ServiceRequestInfo and tells a listener
 * as each part becomes ready. A request response passed to handleServiceRequest fills
 * mRequestInfo, starts a LoaderManager cursor query for the requested-for person's stored profile,
 * and reports the request and its activity logs. fetchApprovalData and handleQuestionsAndAnswers
 * read fields that handleServiceRequest sets, such as the provider source name, id, cost and
 * quantity, so they only give full results after it has run. The static helpers turn a
 * ServiceRequestInfo into the labelled MoreDetailsPair rows shown as more details, including
 * one-time, recurring and free prices.
 */
package com.zaldetra.myit.datamodels;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequest;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestAnswer;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.requests.utils.BaseDetailsBuilder;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DetailsUtils;
import com.zaldetra.myit.util.PriceUtils;
import com.zaldetra.myit.vo.RequestUrgency;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.CollectionUtils;

/**
 * Of the loader ids below, the callbacks here handle only SERVICE_REQUEST_REQUESTER_PROFILE_ID;
 * any other id gets a null loader from onCreateLoader and is ignored in onLoadFinished.
 */
public abstract class BaseDataLoader implements LoaderManager.LoaderCallbacks<Cursor>,
        DataLoader {

    public static final int DAYS_UNIT = 2000;
    public static final int HOURS_UNIT = 1000;
    public static final int MINUTES_UNIT = 500;

    protected static final int SERVICE_REQUEST_LOADER_ID = 9000;
    protected static final int SERVICE_REQUEST_ACTIVITY_LOG_LOADER_ID = 9001;
    protected static final int SERVICE_REQUEST_QUESTIONS_AND_ANSWERS_LOADER_ID = 9003;
    protected static final int SERVICE_REQUEST_REQUESTER_PROFILE_ID = 9004;

    private static String TAG = "BaseDataLoader";

    protected Context mContext;
    protected DataProvider mDataProvider;

    /**
     * Must be set through setDataLoadListener before any load completes, because every handler
     * below calls it without a null check.
     */
    protected transient OnDataLoadListener mDataLoadedListener;

    /**
     * Every handler writes into this one instance, and getInfo returns it, so the listener sees
     * each result added onto the earlier ones rather than a fresh copy.
     */
    protected ServiceRequestInfo mRequestInfo = new ServiceRequestInfo();
    protected final LoaderManager mLoaderManager;

    /**
     * Both formatters start with the default pattern; the constructor replaces it with patterns
     * read from string resources.
     */
    protected final SimpleDateFormat submittedFormatter = new SimpleDateFormat();
    protected final SimpleDateFormat submittedDateFormatter = new SimpleDateFormat();

    public interface OnDataLoadListener {
        void onServiceRequestLoaded(ServiceRequestInfo requestInfo);

        void onActivityLogsLoaded(ServiceRequestInfo requestInfo);

        void onMoreDetailsDataLoaded(ServiceRequestInfo requestInfo);

        void onApproversLoaded(ServiceRequestInfo requestInfo);

        void onApprovalLoaded(ServiceRequestInfo requestInfo);

        void onRequestedForProfileLoaded(ServiceRequestInfo requestInfo);

        void onLoadFailed();

    }

    public BaseDataLoader(Context pContext, LoaderManager pLoaderManager) {

        this.mLoaderManager = pLoaderManager;
        this.mContext = pContext;

        // The patterns come from resources, so they follow the device locale and configuration in
        // effect when the loader is created.
        submittedFormatter.applyPattern(pContext.getString(R.string.srd_date_format));
        submittedDateFormatter.applyPattern(pContext.getResources().getString(R.string.date_only_format));

        mDataProvider = DataProviderFactory.create();
    }

    @Override
    public void setDataLoadListener(OnDataLoadListener pDataLoadListener) {
        this.mDataLoadedListener = pDataLoadListener;
    }

    @Override
    public ServiceRequestInfo getInfo() {
        return mRequestInfo;
    }

    /**
     * A null login starts no query, so onRequestedForProfileLoaded is not called by this path for
     * that request.
     */
    protected void initRequestedForProfileLoader(String requestedForUserId) {
        if (null != requestedForUserId) {
            Bundle args = new Bundle();
            args.putString("requestedForUserId", requestedForUserId);
            // initLoader reuses an existing loader with this id if the LoaderManager already has
            // one, in which case these arguments are not applied to it.
            mLoaderManager.initLoader(SERVICE_REQUEST_REQUESTER_PROFILE_ID, args, this);
        }
    }

    /**
     * Needs the provider source name and id that handleServiceRequest copied into mRequestInfo;
     * called before that, it queries with whatever those fields hold.
     */
    protected void fetchApprovalData() {
        if (mRequestInfo == null) {
            return;
        }

        mDataProvider.approvalByRequestId(new DataListener<List<ApprovalDetails>>() {
            @Override
            public void onSuccess(List<ApprovalDetails> data) {
                handleApproval(data);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                mDataLoadedListener.onApprovalLoaded(mRequestInfo);
                mDataLoadedListener.onApproversLoaded(mRequestInfo);
            }
        }, mRequestInfo.getProviderSourceName(), mRequestInfo.getId());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        if (SERVICE_REQUEST_REQUESTER_PROFILE_ID == id) {
            return createRequesterProfileLoader(id, arguments);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (SERVICE_REQUEST_REQUESTER_PROFILE_ID == loader.getId()) {
            handleRequestedForProfileCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Do nothing
    }

    private Loader<Cursor> createRequesterProfileLoader(int id, Bundle arguments) {
        // The key matches the one written by initRequestedForProfileLoader; the query selects
        // profile rows whose ELEMENTID equals the requested-for login.
        String[] selArgs = new String[] { arguments.getString("requestedForUserId") };
        return new CursorLoader(mContext,
                MyitContentProvider.CONTENT_PROFILE_URI,
                null,
                "ELEMENTID = ?",
                selArgs,
                null);
    }

    private void handleRequestedForProfileCursor(Cursor data) {
        // Only the first row is used. When the profile table has no matching row, the lookup goes
        // to the data provider by login id instead.
        if (data.moveToFirst()) {
            SocialProfileVO profileVO = new SocialProfileVO(data);
            mRequestInfo.setRequesterProfile(profileVO);
            mDataLoadedListener.onRequestedForProfileLoaded(mRequestInfo);
        } else {
            fetchProfileForLoginId(mRequestInfo.getRequestedForLogin());
        }
    }

    /**
     * Asks the data provider for the person's profile as a PEOPLE item, using the login id stored
     * by handleServiceRequest.
     */
    private void fetchProfileForLoginId(String loginId) {
        mDataProvider.profile(new DataListener<SocialProfileVO>() {
            @Override
                public void onSuccess(SocialProfileVO data) {
                    //Do nothing
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    //Do nothing
                }
            }, loginId, SocialItemType.PEOPLE);
    }

    protected void handleServiceRequest(ServiceRequestsResponse data) {
        // A null response, an empty request list or a null first request is reported as a failed
        // load and leaves mRequestInfo untouched.
        if (data == null || CollectionUtils.isEmpty(data.getRequests())
                || data.getRequests().get(0) == null) {
            mDataLoadedListener.onLoadFailed();
            return;
        }

        // Receiving activity logs
        mRequestInfo.setActivityLogs(data.getActivityLogs());
        // Counts are derived from the logs just stored, so each update must follow its matching
        // setter.
        mRequestInfo.updateCommentCountFromLogs();
        // Receiving activity logs attachments
        mRequestInfo.setActivityLogAttachments(data.getAttachments());
        mRequestInfo.updateAttachmentCountFromLogs();

        // Setting the service request details to the info model
        ServiceRequest serviceRequest = data.getRequests().get(0);
        mRequestInfo.setSrdID(serviceRequest.getSrdId());
        mRequestInfo.setId(serviceRequest.getId());
        mRequestInfo.setRequestID(serviceRequest.getRequestId());
        mRequestInfo.setRequestTitle(serviceRequest.getSummary());
        mRequestInfo.setRequestedForLogin(serviceRequest.getRequestedForLoginId());
        mRequestInfo.setProviderSourceName(serviceRequest.getProviderSourceName());
        mRequestInfo.setExternalSource(serviceRequest.getExternalSource());
        mRequestInfo.setExternalId(serviceRequest.getExternalId());
        mRequestInfo.setOrderDescription(serviceRequest.getOrderDesc());
        mRequestInfo.setOrderId(serviceRequest.getOrderId());
        mRequestInfo.setRequestedForEMail(serviceRequest.getRequestedForEmail());
        mRequestInfo.setRequestedForPhone(serviceRequest.getRequestedForPhone());
        mRequestInfo.setmRequestedForCompany(serviceRequest.getRequestedForCompany());

        final String requestedByFirstName = serviceRequest.getRequestedByFirstName();
        final String requestedByLastName = serviceRequest.getRequestedByLastName();
        mRequestInfo.setRequestedByFullName(DetailsUtils.prepareFullName(requestedByFirstName, requestedByLastName));

        final String requestedForFirstName = serviceRequest.getRequestedForFirstName();
        final String requestedForLastName = serviceRequest.getRequestedForLastName();
        mRequestInfo.setRequestedForFullName(DetailsUtils.prepareFullName(requestedForFirstName, requestedForLastName));

        mRequestInfo.setQuantity(serviceRequest.getQuantity());
        final Double costValue = serviceRequest.getCostValue();
        mRequestInfo.setCostValue(costValue);
        mRequestInfo.setCostCurrencyCode(serviceRequest.getCostCurrencyCode());
        mRequestInfo.setCostFractionDigits(serviceRequest.getCostFractionDigits());
        mRequestInfo.setRequestDescription(serviceRequest.getSrdDescription());
        mRequestInfo.setImageUrl(serviceRequest.getImageUrl());
        // Runs after setRequestedForLogin because the cursor fallback in
        // handleRequestedForProfileCursor reads that login back from mRequestInfo.
        initRequestedForProfileLoader(mRequestInfo.getRequestedForLogin());
        if (serviceRequest.getCreateDate() != null) {
            // Dates arrive in seconds and are stored in milliseconds, e.g. 1500000000 becomes
            // 1500000000000; create and modified dates are skipped when null.
            mRequestInfo.setSubmittedTime(serviceRequest.getCreateDate() * 1000L);
        }
        if (serviceRequest.getModifiedDate() != null) {
            mRequestInfo.setLastUpdatedTime(serviceRequest.getModifiedDate() * 1000L);
        }
        mRequestInfo.setExpectedCompletionTime(serviceRequest.getExpectedDate() * 1000L);
        mRequestInfo.setDateRequired(serviceRequest.getDateRequired() * 1000L);
        mRequestInfo.setStatusCode(serviceRequest.getStatus());
        // The urgency code is turned into a RequestUrgency and stored as its string form.
        mRequestInfo.setUrgency(RequestUrgency.getRequestUrgencyByCode(serviceRequest.getUrgency()).toString());
        mRequestInfo.setTurnAroundTime(serviceRequest.getTurnaroundTime());
        mRequestInfo.setTurnAroundTimeUnits(serviceRequest.getTurnaroundTimeUnits());
        mRequestInfo.setTurnAroundTimeToDisplay(ApprovalUtils.prepareTurnaroundTimeToDisplay(
                serviceRequest.getTurnaroundTime(),
                serviceRequest.getTurnaroundTimeUnits(), mContext.getResources()));
        mRequestInfo.setFreeLabelText(serviceRequest.getFreeLabelText());
        // The listener hears about the request first and the activity logs second, both with the
        // same info object.
        mDataLoadedListener.onServiceRequestLoaded(mRequestInfo);
        mDataLoadedListener.onActivityLogsLoaded(mRequestInfo);
    }

    /**
     * Starts from the status, date, people and cost rows and appends the answers, so one list
     * holds both the summary and the answers.
     */
    protected void handleQuestionsAndAnswers(List<ServiceRequestAnswer> serviceRequestAnswerArray) {
        List<MoreDetailsPair> moreDetailsPairList = getMoreDetailPairsWithCostIfExists(mContext, mRequestInfo);
        String answerDisplayText;

        if (serviceRequestAnswerArray != null) {
            for (ServiceRequestAnswer srq : serviceRequestAnswerArray) {
                // An answer is shown only if it has display text and question text and is not
                // hidden; all other answers are dropped.
                if (!TextUtils.isEmpty(srq.getDisplayValue()) && !TextUtils.isEmpty(srq.getQuestionText()) && !srq.isHidden()) {

                    // For date, time and date-time formats the raw value is reformatted; e.g.
                    // value "1500000000" with the date-only format is shown as that instant's date
                    // in GMT.
                    if (isDataTimeAnswer(srq.getFormat())) {
                        answerDisplayText = createDateTimeAnswer(srq.getFormat(),
                                srq.getValue(),
                                srq.getDisplayValue());
                    } else {
                        answerDisplayText = srq.getDisplayValue();
                    }

                    moreDetailsPairList.add(new MoreDetailsPair(srq.getQuestionText(), answerDisplayText));
                }
            }
        }
        // A null answer list still stores and reports the summary rows, so the listener is called
        // either way.
        mRequestInfo.setMoreDetailPairs(moreDetailsPairList);
        mDataLoadedListener.onMoreDetailsDataLoaded(mRequestInfo);
    }

    /**
     * Each approval entry becomes one approver group built from its signature, order and level, in
     * the order the list gives them.
     */
    private void handleApproval(List<ApprovalDetails> dataArray) {
        List<Approver> approvers = new ArrayList<>();
        for (ApprovalDetails data : dataArray) {
            approvers.add(ApprovalUtils.getApproverGroup(data.getSignature(),
                    data.getOrder(), data.getLevel()));
        }

        // The overall approval status is taken from the first entry, upper-cased; an empty list
        // keeps whatever status was there before.
        if (dataArray.size() > 0) {
            mRequestInfo.setApprovalStatus(dataArray.get(0).getStatus().toString().toUpperCase());
        }
        mRequestInfo.setApprovalUrgency(ApprovalUtils.getApprovalUrgency(dataArray));
        mRequestInfo.setApprovers(approvers);
        mRequestInfo.setApproversCount(calculateApproversCount(approvers));

        // Approvers are reported before approval here, the reverse of the order used on the error
        // path.
        mDataLoadedListener.onApproversLoaded(mRequestInfo);
        mDataLoadedListener.onApprovalLoaded(mRequestInfo);
    }

    /**
     * Sums the children of each group rather than counting groups; e.g. groups with 2 and 3
     * children give 5, and an empty list gives 0.
     */
    protected int calculateApproversCount(List<Approver> approvers) {
        int approversCount = 0;
        for (Approver approver : approvers) {
            approversCount += approver.getChildCount();
        }
        return approversCount;
    }

    //Prepare basic more details pairs
    public static List<MoreDetailsPair> getBaseMoreDetailPairs(Context pContext, ServiceRequestInfo requestInfo) {
        // Rows are appended in a fixed order: status, dates, people and contact details,
        // turnaround, recurring cost, quantity, schedule dates, bundle name.
        List<MoreDetailsPair> moreDetailsPairList = new ArrayList<MoreDetailsPair>();
        Resources resources = pContext.getResources();

        // A null or non-positive status code adds no row, and neither does a code with no status
        // name.
        if (requestInfo.getStatusCode() != null && requestInfo.getStatusCode() > 0) {
            final String status = DetailsUtils.getRequestStatusNameByCode(requestInfo.getStatusCode(), pContext);
            if (!TextUtils.isEmpty(status)) {
                moreDetailsPairList.add(new MoreDetailsPair(resources
                        .getString(R.string.status_colon), status));
            }
        }

        // Each time field is skipped when null or zero, so a missing date shows no row instead of
        // the epoch.
        if ((requestInfo.getSubmittedTime() != null) && (requestInfo.getSubmittedTime() != 0)) {
            String sTime = DateUtil.getDateTimeString(requestInfo
                    .getSubmittedTime());
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.submitted_colon), sTime));
        }
        if ((requestInfo.getLastUpdateTime() != null)
                && (requestInfo.getLastUpdateTime() != 0)) {
            String uTime = DateUtil.getDateTimeString(requestInfo
                    .getLastUpdateTime());
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.last_updated_colon), uTime));
        }
        if ((requestInfo.getExpectedCompletionTime() != null)
                && (requestInfo.getExpectedCompletionTime() != 0)) {

            String time = DateUtil.getDateTimeString(requestInfo
                    .getExpectedCompletionTime());
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.expected_completion), time));
        }
        if (requestInfo.getDateRequired() != null &&
                requestInfo.getDateRequired() > 0) {
            moreDetailsPairList.add(new MoreDetailsPair(
                    resources.getString(R.string.required_completion),
                    DateUtil.getDateTimeString(requestInfo.getDateRequired()))
            );
        }

        if (!TextUtils.isEmpty(requestInfo.getRequestedByFullName())) {
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.requested_by_colon), requestInfo.getRequestedByFullName()));
        }

        if (!TextUtils.isEmpty(requestInfo.getRequestedForFullName())) {
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.requested_for_colon), requestInfo.getRequestedForFullName()));
        }

        if (!TextUtils.isEmpty(requestInfo.getmRequestedForCompany())) {
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.requested_for_company_label), requestInfo
                    .getmRequestedForCompany()));
        }

        // A phone stored as the literal text "null" is treated as absent, as is one that is "null"
        // padded with spaces.
        if (!TextUtils.isEmpty(requestInfo.getRequestedForPhone()) &&
                !requestInfo.getRequestedForPhone().trim().equals("null")) {
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.requested_for_phone_label), requestInfo
                    .getRequestedForPhone()));
        }

        if (!TextUtils.isEmpty(requestInfo.getRequestedForEMail())) {
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.requested_for_email_label), requestInfo
                    .getRequestedForEMail()));
        }

        if (!TextUtils.isEmpty(requestInfo.getTurnAroundTimeToDisplay())) {
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.turnaround), requestInfo.getTurnAroundTimeToDisplay()));
        }

        // The recurring row needs a currency code and a positive recurring value; e.g. recurring
        // 5.0 with quantity 3 shows the localized price of 15.0 followed by "/" and the cost
        // schedule.
        if (requestInfo.getCostCurrencyCode() != null) {
            if (requestInfo.getRecurringCostValue() > 0) {
                final double cost = requestInfo.getRecurringCostValue() * requestInfo.getQuantity();
                moreDetailsPairList.add(new MoreDetailsPair(BaseDetailsBuilder.getRecurringString(pContext,
                        requestInfo.getQuantity()), PriceUtils.getLocalizedPrice(
                        pContext, requestInfo.getCostCurrencyCode(), cost, requestInfo.getCostFractionDigits())
                        + "/" + requestInfo.getCostSchedule()));
            }
        }

        // Zero or negative quantity adds no quantity row.
        if (requestInfo.getQuantity() > 0) {
            moreDetailsPairList.add(new MoreDetailsPair(resources.getString(R.string.quantity),
                    String.valueOf(requestInfo.getQuantity())));
        }

        if (requestInfo.getScheduledStartDate() != null && requestInfo.getScheduledStartDate() != 0) {
            String startDate = DateUtil.getDateTimeString(requestInfo.getScheduledStartDate());
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.change_scheduled_start_date_colon), startDate));
        }

        if (requestInfo.getScheduledEndDate() != null && requestInfo.getScheduledEndDate() != 0) {
            String endDate = DateUtil.getDateTimeString(requestInfo.getScheduledEndDate());
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.change_scheduled_end_date_colon), endDate));
        }

        if (requestInfo.getBundleName() != null) {
            String bundleName = requestInfo.getBundleName();
            moreDetailsPairList.add(new MoreDetailsPair(resources
                    .getString(R.string.unified_catalog_bundle_name), bundleName));
        }
        return moreDetailsPairList;
    }

    public static final List<MoreDetailsPair> getMoreDetailPairsWithCostIfExists(Context pContext,
                                                                                 ServiceRequestInfo requestInfo) {
        // Adds at most one price row to the base rows: the free label text or the one-time cost.
        List<MoreDetailsPair> moreDetailsPairList = getBaseMoreDetailPairs(pContext, requestInfo);
        final String priceStr = pContext.getString(R.string.approval_detail_price);

        // A null cost counts as no cost, the same as zero.
        final boolean costNotExists = requestInfo.getCostValue() == null ||
                requestInfo.getCostValue() == 0;
        final boolean recurrentNotExists = requestInfo.getRecurringCostValue() == 0;
        //if costValue==0 and recurrent cost ==0 and free text exists -- we want to show free text
        if ((requestInfo.isSbe() || requestInfo.sbImported()) && !TextUtils.isEmpty(requestInfo
                .getFreeLabelText()) && recurrentNotExists && costNotExists) {
            moreDetailsPairList.add(new MoreDetailsPair(priceStr, requestInfo.getFreeLabelText()));
        } else {
            // Any non-negative cost with a currency code is passed on; addCostToMoreDetailsList
            // itself drops a zero cost for items where isSbe or sbImported is true.
            if (requestInfo.getCostCurrencyCode() != null) {
                if (requestInfo.getCostValue() != null && requestInfo.getCostValue() >= 0) {
                    addCostToMoreDetailsList(pContext, moreDetailsPairList, requestInfo);
                }
            }
        }
        return moreDetailsPairList;
    }

    public static void addCostToMoreDetailsList(Context pContext,
                                                List<MoreDetailsPair> moreDetailsPairList,
                                                ServiceRequestInfo requestInfo) {
        // Cost is the unit value times quantity when quantity is positive, otherwise the unit
        // value; e.g. 12.5 with quantity 2 gives 25.0, and with quantity 0 gives 12.5.
        double cost;
        if (requestInfo.getQuantity() > 0) {
            cost = requestInfo.getCostValue() * requestInfo.getQuantity();
        } else {
            cost = requestInfo.getCostValue();
        }

        // For these items a cost that is not positive adds no row; !(cost > 0) also stops a NaN
        // cost.
        if ((requestInfo.isSbe() || requestInfo.sbImported()) && !(cost > 0)) {
            return;
        }
        String pricePoint = PriceUtils.getLocalizedPrice(pContext,
                requestInfo.getCostCurrencyCode(), cost, requestInfo.getCostFractionDigits());

        // The label depends on quantity, so the row's label and value are both built from the same
        // quantity.
        String oneTimeString = BaseDetailsBuilder.getOneTimeString(pContext, requestInfo.getQuantity());

        moreDetailsPairList.add(new MoreDetailsPair(
                oneTimeString, pricePoint));
    }

    /**
     * Returns the first element whose dataSourceName equals the given name; if none matches it
     * returns the last element checked, and null for an empty array. An element without
     * dataSourceName makes getString throw JSONException.
     */
    public JSONObject getDataSourceFromJson(JSONArray jsonArray, String dataSourceName) throws JSONException {
        JSONObject ds = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            ds = jsonArray.getJSONObject(i);
            String name = ds.getString("dataSourceName");

            if (dataSourceName.equals(name)) {
                break;
            }
        }
        return ds;
    }

    /**
     * A value that does not parse as a whole number, including null, falls back to displayValue;
     * parsed values are treated as seconds and multiplied by 1000.
     */
    String createDateTimeAnswer(int format, String value, String displayValue) {
        String date;
        Long longDate = null;
        try {
            longDate = Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.i(TAG, "could not parse date = " + value);
        }
        if (longDate != null) {
            // Answer formats: 7 - date and time, 8 - date only, 9 - time only
            switch (format) {
                case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_TIME:
                    date = DateUtil.getDateTimeString(longDate * 1000);
                    break;
                // Time-only and date-only answers are formatted in GMT, while date-time answers
                // and unknown formats go through getDateTimeString without a time zone argument.
                case ServiceRequestDefinitionQuestion.QUESTION_TYPE_TIME_ONLY:
                    date = DateUtil.getTimeString(longDate * 1000, DateUtil.getGmtTimeZone());
                    break;
                case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_ONLY:
                    date = DateUtil.getDateString(longDate * 1000, DateUtil.getGmtTimeZone());
                    break;
                default:
                    date = DateUtil.getDateTimeString(longDate * 1000);
                    break;
            }
        } else {
            date = displayValue;
        }
        return date;
    }

    /**
     * True for exactly the three formats handled in createDateTimeAnswer; every other format keeps
     * its display value.
     */
    boolean isDataTimeAnswer(int format) {
        return (format == ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_ONLY ||
                format == ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_TIME ||
                format == ServiceRequestDefinitionQuestion.QUESTION_TYPE_TIME_ONLY);
    }
}
