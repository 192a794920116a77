/*
 * Wraps the data provider calls that post comments and attachments for a service request. Each
 * public method checks or builds its arguments and hands them, with the caller's listener, to a
 * fresh provider from DataProviderFactory. Plain and approval comments share createRequest, which
 * stamps the current user's login as submitter.
 */
package com.zaldetra.myit.comments;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.request.CommentRequestWrapperBuilder;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.provider.DataProviderFactory;

import java.util.List;

public class CommentRequests {

    private final String LOG_TAG = CommentRequests.class.getSimpleName();

    private Context mContext;

    public enum LOG_STORAGE {LOCAL_STORAGE, SERVER_STORAGE}


    public CommentRequests(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        mContext = context;
    }

    public void postCommentWithAttachment(DataListener<Void> listener, String dataProviderSourceName, String id, String comment, Uri attachmentUri) {
        // Bad input is only logged; the method returns without calling the listener, so the caller
        // gets no result callback.
        if (id == null || comment == null || attachmentUri == null) {
            Log.e(LOG_TAG, "comment can't be added cause wrong params passed" + "id = " + id + "comment = " + comment + "attachmentUri = " + attachmentUri);
            return;
        }
        DataProviderFactory.create().postCommentWithAttachment(listener, dataProviderSourceName, id, comment, attachmentUri);
    }

    public void postAttachment(DataListener<Void> listener, String dataProviderSourceName, String id, Uri attachmentUri) {
        // Same rule as above, without the comment check.
        if (id == null || attachmentUri == null) {
            Log.e(LOG_TAG, "comment can't be added cause wrong params passed" + "id = " + id + "attachmentUri = " + attachmentUri);
            return;
        }
        DataProviderFactory.create().postAttachment(listener, dataProviderSourceName, id, attachmentUri);
    }

    public void commentRequest(String dataProviderSourceName, String srId, String comment, DataListener<CommentServerWrapper> requestListener) {
        CommentServerWrapper requestWrapper = createRequest(dataProviderSourceName, srId, null, comment);
        DataProviderFactory.create().commentRequest(requestListener, requestWrapper);
    }

    /**
     * Built exactly like commentRequest; the only difference is which provider method sends the
     * wrapper.
     */
    public void commentSbeRequest(String dataProviderSourceName, String srId, String comment, DataListener<CommentServerWrapper> requestListener) {
        CommentServerWrapper requestWrapper = createRequest(dataProviderSourceName, srId, null, comment);
        DataProviderFactory.create().commentSbeRequest(requestListener, requestWrapper);
    }

    /**
     * Only the activity log part of the built wrapper reaches the provider.
     */
    public void commentApproval(String dataProviderSourceName, String srId, String approvalId, String comment, DataListener<ServiceRequestActivityLog> requestListener) {
        CommentServerWrapper requestWrapper = createRequest(dataProviderSourceName, srId, approvalId, comment);
        DataProviderFactory.create().commentApproval(requestListener, requestWrapper.getServiceRequestActivityLog());
    }

    private CommentServerWrapper createRequest(String dataProviderSourceName, String srId, String approvalId, String comment) {
        // The submitter comes from the stored login rather than a parameter, so every comment is
        // sent as the signed-in user.
        String submitterLogin = MyitApplication.getPreferencesManager().getUserLogin();

        CommentRequestWrapperBuilder builder = new CommentRequestWrapperBuilder();
        builder.setProviderSourceName(dataProviderSourceName);
        builder.setSrId(srId);
        builder.setNotes(comment);
        builder.setSubmitter(submitterLogin);

        // Set even when null; the null check below picks the request type.
        builder.setApprovalId(approvalId);

        // A null approval id, which commentRequest and commentSbeRequest always pass, yields a
        // plain comment request. Any id, as passed by commentApproval, yields an approval request.
        if (approvalId == null) {
            return builder.createCommentRequestRequest();
        } else {
            return builder.createCommentRequestForApproval();
        }
    }

    /**
     * No null checks here; the srId annotation only marks the expectation for callers and tools.
     */
    public void postSbAttachment(DataListener<Void> listener, String sourceName, @NonNull String srId, List<Uri> attachments) {
        DataProviderFactory.create().postSbRequestAttachment(listener, sourceName, srId, attachments);
    }
}
