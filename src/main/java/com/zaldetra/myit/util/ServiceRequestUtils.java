/*
 * Creates a service request through a DataProvider, then posts each given activity log as a
 * comment on the new request and reports one combined outcome to the caller's listener. Creation
 * must succeed before any comment is posted, because each comment takes its request id and
 * provider source name from the creation response. When logs are given, all comment posts are
 * started together and a shared counter decides when the caller hears back. The class also cancels
 * a request, showing a toast on success, and tests whether a provider source name is "sb".
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.request.CommentServerWrapper;
import com.zaldetra.myit.data.model.request.CreateServiceRequest;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestCancelResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestResponse;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;

import java.util.List;

public class ServiceRequestUtils {
    private static final String EXTERNAL_SOURCE_SB = "sb";

    private ServiceRequestUtils() {
        // prevent from instantiating
    }

    /**
     * serviceRequest and attachment go straight to the provider. listener hears back in one of
     * three ways: with the creation error, at once with the creation response when the log list is
     * null or empty, or after every comment post has finished.
     */
    public static void createServiceRequest(final DataProvider dataProvider, final CreateServiceRequest serviceRequest, final List<Uri> attachment, final List<ServiceRequestActivityLog> serviceRequestActivityLogs, final DataListener<ServiceRequestResponse> listener) {
        dataProvider.createServiceRequest(new DataListener<ServiceRequestResponse>() {
            @Override
            public void onSuccess(final ServiceRequestResponse response) {
                if (serviceRequestActivityLogs == null || serviceRequestActivityLogs.isEmpty()) {
                    listener.onSuccess(response);
                } else {
                    // A one-element array lets the anonymous listener below change the count,
                    // which a captured local int cannot do.
                    final int[] remaining = {serviceRequestActivityLogs.size()};
                    // Posts still outstanding for this request; the listener fires once, when this
                    // reaches zero. Success and error both count down.
                    DataListener<ServiceRequestResponse> countingListener = new DataListener<ServiceRequestResponse>() {
                        @Override
                        public void onSuccess(ServiceRequestResponse data) {
                            remaining[0]--;
                            if (remaining[0] == 0) {
                                // The outcome passed on is that of whichever post finishes last.
                                // For example, if the first of 3 posts fails and the other two
                                // then succeed, listener gets onSuccess.
                                listener.onSuccess(data);
                            }
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            remaining[0]--;
                            if (remaining[0] == 0) {
                                listener.onError(errorCode);
                            }
                        }
                    };
                    for (ServiceRequestActivityLog log : serviceRequestActivityLogs) {
                        // Every post shares countingListener, so the count only reaches zero after
                        // all of them have reported.
                        postComment(dataProvider, response, log, countingListener);
                    }
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        }, serviceRequest, attachment);
    }

    /**
     * Copies the new request's provider source name and id into the log before sending it, so the
     * comment attaches to the request just created. On success the given listener receives the
     * creation response, not the comment result.
     */
    private static void postComment(DataProvider dataProvider, final ServiceRequestResponse response, ServiceRequestActivityLog log, final DataListener<ServiceRequestResponse> listener) {
        CommentServerWrapper wrapper = new CommentServerWrapper(log);
        wrapper.getServiceRequestActivityLog().setProviderSourceName(response.getServiceRequest().getProviderSourceName());
        wrapper.getServiceRequestActivityLog().setSrId(response.getServiceRequest().getId());

        dataProvider.commentRequest(new DataListener<CommentServerWrapper>() {
            @Override
            public void onSuccess(CommentServerWrapper data) {
                // Each outcome is reported; the given listener counts them down.
                listener.onSuccess(response);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                listener.onError(errorCode);
            }
        }, wrapper);
    }

    public static void cancel(final Context context, String srId, String providerSourceName) {
        // Returns without calling the server when the network check fails.
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)) {
            return;
        }

        DataProviderFactory.create().cancelServiceRequest(new DataListener<ServiceRequestCancelResponse>() {
            @Override
            public void onSuccess(ServiceRequestCancelResponse serviceRequest) {
                // context is held until this callback runs, because the toast needs it.
                Toast.makeText(context, R.string.service_request_cancelled_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // do nothing
            }
        }, false, srId, providerSourceName);
    }

    /**
     * True only for a non-empty name equal to "sb" ignoring case, such as "SB" or "Sb". Both null
     * and "" give false.
     */
    public static boolean sbImported(String providerSourceName) {
        return !TextUtils.isEmpty(providerSourceName) && providerSourceName.equalsIgnoreCase(EXTERNAL_SOURCE_SB);
    }
}
