/*
 * Fills a ServiceRequestInfo for a regular service request from the local content provider through
 * LoaderManager cursor loaders, then refreshes it once from the network DataProvider.
 * loadModelByRequestId starts the request loader and the activity-log loader. When the request row
 * arrives, it starts the requested-for profile loader, the questions-and-answers loader and the
 * inherited approval fetch, then notifies the listener. onCreateLoader and onLoadFinished dispatch
 * on the loader id and pass unknown ids to BaseDataLoader. The mIsFetchingAllowed flag limits the
 * network fetch to once per load call, even when the request cursor is delivered again.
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

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.util.DetailsUtils;
import com.zaldetra.myit.vo.RequestUrgency;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader to populate Service Request model.
 */
public class ServiceRequestDataLoader extends BaseDataLoader {

    private static String LOG_TAG = ServiceRequestDataLoader.class.getSimpleName();

    /**
     * Records whether the most recent request cursor held a row.
     */
    private boolean mIsRequestInDatabase;
    /**
     * Gate for the one-time network fetch; it is reset on each load and cleared after the first
     * request-cursor delivery.
     */
    private boolean mIsFetchingAllowed = true;
    /**
     * Public constructor.
     *
     * @param context Activity context.
     */
    public ServiceRequestDataLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    public void loadModelByRequestId(String sourceName, String requestId) {
        // Re-opens the gate so this load performs its own network fetch.
        mIsFetchingAllowed = true;
        mRequestInfo.setId(requestId);
        mRequestInfo.setProviderSourceName(sourceName);
        mRequestInfo.setDetailsType(ServiceRequestInfo.DetailsType.REQUEST);
        // initLoader reuses an existing loader with the same id instead of creating a new one, so
        // a reused loader keeps the query built when it was first created.
        mLoaderManager.initLoader(SERVICE_REQUEST_LOADER_ID, null, this);
        mLoaderManager.initLoader(SERVICE_REQUEST_ACTIVITY_LOG_LOADER_ID, null, this);
    }

    /**
     * Detail-id loading always throws for this model; only request-id loading is supported.
     */
    @Override
    public void loadModelByDetailId(String sourceName, String detailId) {
        // This method is not supported for this model.
        throw new UnsupportedOperationException();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;

        // Each id maps to one query builder, so the same id must be matched again in
        // onLoadFinished to route its cursor.
        if(SERVICE_REQUEST_QUESTIONS_AND_ANSWERS_LOADER_ID == id){
            loader  = createQuestionsAndAnswersLoader(id, args);
        } else if (SERVICE_REQUEST_LOADER_ID == id) { //Handle Service Request Loader
            loader = createServiceRequestLoader(id, args);
        }else if(SERVICE_REQUEST_ACTIVITY_LOG_LOADER_ID == id){
            loader = createActivityLogLoader(id, args);
        }else{
            loader = super.onCreateLoader(id, args);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(loader.getId() == SERVICE_REQUEST_QUESTIONS_AND_ANSWERS_LOADER_ID){
            handleQuestionsAndAnswersCursor(data);
        } else if(SERVICE_REQUEST_LOADER_ID == loader.getId()){
            handleServiceRequestCursor(data);
        } else if(SERVICE_REQUEST_ACTIVITY_LOG_LOADER_ID == loader.getId()){
            handleActivityLogCursor(data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    /**
     * Builds one question and answer pair per visible row with a non-empty display value, in
     * cursor order.
     */
    private List<MoreDetailsPair> loadQuestionsAndAnswersFromCursor(Cursor data) {
        ArrayList<MoreDetailsPair> SRQuestionAndAnswers = new ArrayList<MoreDetailsPair>();
        if (data.moveToFirst()) {
            do {
                String questionText = data.getString(data.getColumnIndexOrThrow("QUESTIONTEXT"));
                String value = data.getString(data.getColumnIndexOrThrow("VALUE"));
                String displayValue = data.getString(data.getColumnIndexOrThrow("DISPLAYVALUE"));
                // Both a SQL null and the literal text "null", in any case, count as empty; for
                // example, "NULL" becomes "" and the row is skipped.
                if (displayValue == null || displayValue.equalsIgnoreCase("null")) {
                    displayValue = "";
                }
                int format = data.getInt(data.getColumnIndexOrThrow("FORMAT"));
                boolean answerHidden = data.getInt(data.getColumnIndexOrThrow("ISHIDDEN")) == 1;
                if (!TextUtils.isEmpty(displayValue) && !answerHidden) {
                    // Date and time answers are rebuilt from the raw value by inherited helpers
                    // instead of using the stored display text.
                    if (isDataTimeAnswer(format)) {
                        displayValue = createDateTimeAnswer(format, value, displayValue);
                    }
                    SRQuestionAndAnswers.add(new MoreDetailsPair(questionText, displayValue));
                }
            } while (data.moveToNext());
        }
        return SRQuestionAndAnswers;
    }

    /**
     * Creates CursorLoader for Service Request SR
     * @param id tokken
     * @param args bundle, can be null
     * @return cursor loader
     */
    private Loader<Cursor> createServiceRequestLoader(int id, Bundle args) {
        String where = "ID = ?";
        // String.valueOf turns a null id into the text "null", so the query then matches no real
        // row instead of failing.
        return new CursorLoader(mContext, MyitContentProvider.CONTENT_SR_URI, null, where,
                new String[]{String.valueOf(mRequestInfo.getId())}, null);
    }

    /**
     * Creates CursorLoader for SR Questions and Answers
     * @param id tokken
     * @param args bundle, can be null
     * @return loader
     */
    private Loader<Cursor> createQuestionsAndAnswersLoader(int id, Bundle args) {
        String SR_Query_Answer_Selection_Statement = "SRID = ?";
        // Answers come back sorted by the ZORDER column, which sets their display order.
        return new CursorLoader(mContext, MyitContentProvider.CONTENT_SRANSWER_URI, null, SR_Query_Answer_Selection_Statement,
                new String[]{String.valueOf(mRequestInfo.getId())}, "ZORDER");
    }

    /**
     * Creates CursorLoader for activity logs
     * @param id tokken
     * @param args bundle, can be null
     * @return loader
     */
    private Loader<Cursor> createActivityLogLoader(int id, Bundle args) {
        // Only rows with VIEWACCESS set to 1 are loaded, oldest first, so the log reads in
        // chronological order.
        String where = "SRID = ? AND VIEWACCESS=1";
        return new CursorLoader(mContext, MyitContentProvider.CONTENT_SRACTIVITYLOG_URI, null, where,
                new String[]{String.valueOf(mRequestInfo.getId())}, "CREATEDATE ASC");
    }

    /**
     * Handles query result for Questions and Answers
     * for the Service Request Detail Page
     *
     * @param data query result
     */
    private void handleQuestionsAndAnswersCursor(Cursor data) {
        // Cost pairs go first and the answers are appended after them. The listener is called
        // without a null check, so it must be set before loading.
        List<MoreDetailsPair> moreDetailsPair = getMoreDetailPairsWithCostIfExists(mContext, mRequestInfo);
        moreDetailsPair.addAll(loadQuestionsAndAnswersFromCursor(data));
        mRequestInfo.setMoreDetailPairs(moreDetailsPair);
        mDataLoadedListener.onMoreDetailsDataLoaded(mRequestInfo);
    }

    /**
     * Handles query result for Activity Logs
     *
     * @param data query result
     */
    private void handleActivityLogCursor(Cursor data) {
        List<ServiceRequestActivityLog> serviceRequestActivityLogs = new ArrayList<ServiceRequestActivityLog>();
        // With an empty cursor the stored logs and counts are left as they were, but the listener
        // is still notified.
        if (data.moveToFirst()) {
            int attachmentsCount = 0;
            int commentsCount = 0;
            do {
                ServiceRequestActivityLog serviceRequestActivityLog = getActivityLog(data);
                serviceRequestActivityLogs.add(serviceRequestActivityLog);
                // Any row with a non-null attachment content type counts as an attachment.
                if (data.getString(data.getColumnIndexOrThrow("ATTACHMENTCONTENTTYPE")) != null) {
                    attachmentsCount++;
                }
                // Only rows with non-empty notes count as comments.
                if(!TextUtils.isEmpty(serviceRequestActivityLog.getNotes())) {
                    commentsCount++;
                }
            } while (data.moveToNext());
            mRequestInfo.setActivityLogs(serviceRequestActivityLogs);
            mRequestInfo.setCommentsCount(commentsCount);
            // The stored attachment count can only rise here; for example, a stored 3 and a local
            // count of 2 keep 3.
            if(attachmentsCount > mRequestInfo.getAttachmentsCount()){
                mRequestInfo.setAttachmentsCount(attachmentsCount);
            }
        }
        mDataLoadedListener.onActivityLogsLoaded(mRequestInfo);
    }


    /**
     * Builds one log entry from the current cursor row. The SUBMITTER and CREATEDATE columns are
     * required, and missing ones throw.
     */
    private ServiceRequestActivityLog getActivityLog(Cursor data) {

        ServiceRequestActivityLog serviceRequestActivityLog = new ServiceRequestActivityLog();

        serviceRequestActivityLog.setCreateDate(data.getLong(data.getColumnIndexOrThrow("CREATEDATE")));
        int idColumnIndex = data.getColumnIndexOrThrow("SUBMITTER");
        int notesColumnIndex = data.getColumnIndex("NOTES");
        int activityIdColumnIndex = data.getColumnIndex("ID");

        // Read notes, submitter and activity id
        String notes = data.getString(notesColumnIndex);
        String submitter = data.getString(idColumnIndex);
        String activityId = data.getString(activityIdColumnIndex);

        // Assign other data
        serviceRequestActivityLog.setId(activityId);
        serviceRequestActivityLog.setNotes(notes);
        serviceRequestActivityLog.setSubmitter(submitter);

        return serviceRequestActivityLog;
    }

    private void handleServiceRequestCursor(Cursor data) {

        // If no row matches, no fields are set and the listener is not notified, but the network
        // fetch below still runs.
        mIsRequestInDatabase = data.moveToFirst();
        if (mIsRequestInDatabase) {
            mRequestInfo.setSrdID(data.getString(data.getColumnIndexOrThrow("SRDID")));
            mRequestInfo.setStatusCode(data.getInt(data.getColumnIndexOrThrow("STATUS")));
            mRequestInfo.setRequestTitle(data.getString(data.getColumnIndex("SUMMARY")));
            mRequestInfo.setDisplayId(data.getString(data.getColumnIndex("DISPLAYID")));
            // The numeric urgency code is mapped to its enum and stored as that enum's string
            // form.
            mRequestInfo.setUrgency(RequestUrgency.getRequestUrgencyByCode(data.getInt(data.getColumnIndex("URGENCY"))).toString());
            // Database times are in seconds and the model uses milliseconds; for example, 1500
            // becomes 1,500,000.
            mRequestInfo.setSubmittedTime(data.getLong(data.getColumnIndex("CREATEDATE")) * 1000);
            mRequestInfo.setLastUpdatedTime(data.getLong(data.getColumnIndex("MODIFIEDDATE")) * 1000);
            mRequestInfo.setExpectedCompletionTime(data.getLong(data.getColumnIndex("EXPECTEDDATE")) * 1000);
            mRequestInfo.setCompletionTime(data.getLong(data.getColumnIndex("COMPLETIONDATE")) * 1000);
            mRequestInfo.setDateRequired(data.getLong(data.getColumnIndex("DATEREQUIRED")) * 1000);
            mRequestInfo.setOriginRequestId(data.getString(data.getColumnIndexOrThrow("REQUESTID")));
            // The origin request id and the request id are both taken from the same REQUESTID
            // column.
            mRequestInfo.setRequestID(data.getString(data.getColumnIndexOrThrow("REQUESTID")));
            mRequestInfo.setOrderId(data.getString(data.getColumnIndexOrThrow("ORDERID")));
            mRequestInfo.setTurnAroundTime(data.getLong(data.getColumnIndex("TURNAROUNDTIME")));
            mRequestInfo.setTurnAroundTimeUnits(data.getInt(data.getColumnIndex("TURNAROUNDTIMEUNITS")));
            mRequestInfo.setFreeLabelText(data.getString(data.getColumnIndex("FREELABELTEXT")));

            // The same label rule applies as for broker requests: a zero turnaround leaves the
            // label unset, and an unknown unit shows the bare number.
            if(mRequestInfo.getTurnAroundTime() != 0){
                Resources resources = mContext.getResources();
                int value = (int)mRequestInfo.getTurnAroundTime();
                int pluralsResId = -1;
                switch (mRequestInfo.getTurnAroundTimeUnits()) {
                    // (Minute, Hour, Day)
                    case MINUTES_UNIT:
                        pluralsResId = R.plurals.minute;
                        break;
                    case HOURS_UNIT:
                        pluralsResId = R.plurals.hour;
                        break;
                    case DAYS_UNIT:
                        pluralsResId = R.plurals.day;
                        break;
                    default:
                        // Unknown unit: the plain number is shown
                        break;
                }
                String turnAroundTimeToDisplay;
                if (pluralsResId != -1) {
                    turnAroundTimeToDisplay = resources.getQuantityString(pluralsResId, value, value);
                } else {
                    turnAroundTimeToDisplay = String.valueOf(value);
                }
                mRequestInfo.setTurnAroundTimeToDisplay(turnAroundTimeToDisplay);
            }

            // Get requested for request params
            mRequestInfo.setRequestedForLogin(data.getString(data.getColumnIndexOrThrow("REQUESTEDFORLOGINID")));

            // Set the requested for and requested by
            String requestedForFirstName = data.getString(data.getColumnIndexOrThrow("REQUESTEDFORFIRSTNAME"));
            String requestedForLastName = data.getString(data.getColumnIndexOrThrow("REQUESTEDFORLASTNAME"));
            mRequestInfo.setRequestedForFullName(DetailsUtils.prepareFullName(requestedForFirstName, requestedForLastName));

            String requestedByFirstName = data.getString(data.getColumnIndexOrThrow("REQUESTEDBYFIRSTNAME"));
            String requestedByLastName = data.getString(data.getColumnIndexOrThrow("REQUESTEDBYLASTNAME"));
            mRequestInfo.setRequestedByFullName(DetailsUtils.prepareFullName(requestedByFirstName, requestedByLastName));

            mRequestInfo.setmRequestedForCompany(data.getString(data.getColumnIndexOrThrow("REQUESTEDFORCOMPANY")));

            mRequestInfo.setRequestedForPhone(data.getString(data.getColumnIndexOrThrow("REQUESTEDFORPHONE")));
            mRequestInfo.setRequestedForEMail(data.getString(data.getColumnIndexOrThrow("REQUESTEDFOREMAIL")));
            mRequestInfo.setQuantity(data.getInt(data.getColumnIndexOrThrow("QUANTITY")));

            mRequestInfo.setCostValue(data.getDouble(data.getColumnIndexOrThrow("COSTVALUE")));
            mRequestInfo.setCostCurrencyCode(data.getString(data.getColumnIndexOrThrow("COSTCURRENCYCODE")));
            mRequestInfo.setCostFractionDigits(data.getInt(data.getColumnIndexOrThrow("COSTFRACTIONDIGITS")));
            // Any positive NEEDSATTENTION value counts as true.
            mRequestInfo.setNeedsAttention(data.getInt(data.getColumnIndexOrThrow("NEEDSATTENTION")) > 0);
            mRequestInfo.setRequestDescription(data.getString(data.getColumnIndexOrThrow("SRDDESCRIPTION")));
            mRequestInfo.setImageUrl(data.getString(data.getColumnIndexOrThrow("IMAGEURL")));
            mRequestInfo.setExternalSource(data.getString(data.getColumnIndexOrThrow("EXTERNALSOURCE")));
            // The profile and answer loaders start only once the row exists, because they depend
            // on the login and id it supplies.
            initRequestedForProfileLoader(mRequestInfo.getRequestedForLogin());
            initQuestionsAndAnswersLoader();

            fetchApprovalData();

            // The listener is notified only after the dependent loaders and the approval fetch
            // have been started.
            mDataLoadedListener.onServiceRequestLoaded(mRequestInfo);
        }
        // Only the first delivery after loadModelByRequestId triggers the network fetch; later
        // deliveries of this cursor do not fetch again.
        if (mIsFetchingAllowed) {
            fetchServiceRequest();
            mIsFetchingAllowed = false;
        }

    }

    /**
     * Fetches the request by source name and id. On success it runs the inherited request and
     * answer handlers; on error it reports onLoadFailed.
     */
    private void fetchServiceRequest() {
        mDataProvider.serviceRequestById(new DataListener<ServiceRequestsResponse>() {
            @Override
            public void onSuccess(ServiceRequestsResponse response) {
                handleServiceRequest(response);
                handleQuestionsAndAnswers(response.getAnswers());
            }

            @Override
            public void onError(ErrorCode errorCode) {
                mDataLoadedListener.onLoadFailed();
            }
        }, mRequestInfo.getProviderSourceName(), mRequestInfo.getId());
    }

    /**
     * Initializes loader for questionsAndAnswers
     */
    private void initQuestionsAndAnswersLoader(){
        // Has no effect when the loader already exists, because initLoader reuses a loader with
        // the same id.
        mLoaderManager.initLoader(SERVICE_REQUEST_QUESTIONS_AND_ANSWERS_LOADER_ID, null, this);
    }
}
