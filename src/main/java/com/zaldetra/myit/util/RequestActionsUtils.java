/*
 * Gathers the request actions a screen can start: confirm and cancel, reopen with or without a
 * comment, request again, and ordering a service bundle. Network work goes through
 * DataProviderFactory.create() and reports back through DataListener callbacks, so most methods
 * return at once and act later on the Context or activity passed in. Ordering runs in two steps.
 * requestSbItem loads the profile, checks its bundled services and submits the request. It then
 * hands off to startProfileToRequest, which resolves the requester's name before launching the
 * catalog item screen. Reopen results go through handleReopenResult, which reacts to a single
 * server error code.
 */
package com.zaldetra.myit.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.comments.message.ReopenMessageActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.SRReopenResponse;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.RequestAgainDialogFragment;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.RequestDetails;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class RequestActionsUtils
{
    /**
     * Log tag, used when the requester lookup in startProfileToRequest fails.
     */
    public static final String TAG = "RequestActionsUtils";
    /**
     * Server error code that handleReopenResult compares against data.getErrorCode() to decide
     * whether to show the not-supported dialog.
     */
    public static final int REOPEN_IMPOSSIBLE_BECAUSE_OF_DEF_FILE_VERSION_ERROR_CODE = 1017;
    /**
     * Reason sent by the reopen overload that takes no reason argument.
     */
    public static final String NO_REASON = "";

    /**
     * Only static helpers live here, so instances are never created.
     */
    private RequestActionsUtils()
    {

    }

    /**
     * Asks for confirmation before cancelling; nothing is sent unless the user taps yes.
     */
    public static void cancel(final String providerSourceName, final String id, final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.service_request_cancel_confirmation_title);
        builder.setMessage(R.string.service_request_cancel_confirmation_message);
        // Back and outside taps cannot dismiss the dialog, so the user must pick yes or no.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The cancel runs only from the positive button, using the provider and id
                // captured from the outer call.
                ServiceRequestUtils.cancel(context, providerSourceName, id);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The style is applied to the dialog after it has been created and shown.
        StyleUtils.applyBmcStyle(dialog);
    }

    public static void reopen(DataListener<SRReopenResponse> listener,
                              final String providerSourceName,
                              final String id,
                              final Context context)
    {
        // Delegates with NO_REASON, so this reopen differs from the five-argument form only in the
        // reason it sends.
        reopen(listener, providerSourceName, id, NO_REASON, context);
    }

    public static void reopen(DataListener<SRReopenResponse> listener,
                              final String providerSourceName,
                              final String id,
                              String reason,
                              final Context context)
    {
        // When offline, only a toast is shown and the listener gets neither onSuccess nor onError,
        // so callers must not wait on it for that case.
        if (DetectNetworkConnection.isNetworkAvailable(context)) {
            DataProviderFactory.create().serviceRequestReopen(listener, providerSourceName, id, reason);
        }
        else {
            Toast.makeText(context, R.string.service_request_reopening_message_offline, Toast.LENGTH_LONG).show();
        }
    }

    public static void reopen(final String providerSourceName, final String id, final Context context)
    {
        // Fire-and-forget reopen: the listener ignores both outcomes, so no result from this path
        // ever reaches handleReopenResult.
        reopen(new DataListener<SRReopenResponse>()
            {
                @Override
                public void onSuccess(SRReopenResponse data)
                {
                }

                @Override
                public void onError(ErrorCode errorCode)
                {
                }
            }, providerSourceName, id, context);

    }

    /**
     * Opens ReopenMessageActivity for result from the given activity.
     *
     * @param activity Calling activity
     */
    public static void reopenRequestWithComment(final String providerSourceName, final String id, final Activity activity)
    {
        // A null activity makes this a silent no-op.
        if (activity == null)
        {
            return;
        }

        Intent intent = new Intent(activity, ReopenMessageActivity.class);
        // ReopenMessageActivity is handed the provider name and id under the extra keys
        // "providerSourceName" and "ID".
        intent.putExtra("providerSourceName", providerSourceName);
        intent.putExtra("ID", id);
        // The result comes back to this activity's onActivityResult with request code 1280, so the
        // caller must check for that code.
        activity.startActivityForResult(intent, 1280);
    }

    /**
     * Opens ReopenMessageActivity for result from the given fragment.
     *
     * @param fragment Calling fragment
     */
    public static void reopenRequestWithComment(final String providerSourceName, final String id, final Fragment fragment)
    {
        if (fragment == null)
        {
            return;
        }

        // The intent is built from the host activity, but the fragment itself starts it below.
        Intent intent = new Intent(fragment.getActivity(), ReopenMessageActivity.class);
        intent.putExtra("providerSourceName", providerSourceName);
        intent.putExtra("ID", id);
        // Starting from the fragment routes the result to the fragment's onActivityResult, again
        // with request code 1280.
        fragment.startActivityForResult(intent, 1280);
    }

    public static void requestSBAFromMyStuff(SbeProfile serviceProfile, String userLoginId, long userSelectedQuantity, String bundleId, Context context,
                                             RequestResponse response, CatalogSectionItem catalogSectionItem)
    {
        // Builds the details from the profile and the user's chosen quantity and bundle, then
        // labels them with the item's own label.
        RequestDetails requestDetails = getRequestDetails(userLoginId, userSelectedQuantity, bundleId, serviceProfile);
        requestDetails.setMyStuffName(catalogSectionItem.getLabel());
        // Unlike startProfileToRequest, this launch passes true and the item's image URL.
        LaunchHelper.launchCatalogItemProfileRequestAgain(context, catalogSectionItem, requestDetails, true, catalogSectionItem.getImageUrl(), response);
    }

    /**
     * Builds a minimal catalog item that carries only the profile id, set as both id and external
     * id.
     */
    public static CatalogSectionItem getCatalogSectionFroRequestAgain(SbeProfile serviceProfile)
    {
        CatalogSectionItem catalogSectionItem = new CatalogSectionItem();
        catalogSectionItem.setExternalId(serviceProfile.getId());
        catalogSectionItem.setId(serviceProfile.getId());
        return catalogSectionItem;
    }

    /**
     * Shared builder: the name comes from the profile, the quantity limits from the profile's
     * Quantity, and the user's pick is stored apart. The first constructor argument is always
     * null, and bundleId may be null, as startProfileToRequest passes.
     */
    private static RequestDetails getRequestDetails(String userLoginId, long userSelectedQuantity, String bundleId, SbeProfile serviceProfile)
    {
        Quantity quantity = serviceProfile.getQuantity();
        RequestDetails requestDetails = new RequestDetails(null, serviceProfile.getName(), userLoginId, quantity);
        requestDetails.setUserSelectedQuantity(userSelectedQuantity);
        requestDetails.setServiceId(serviceProfile.getId());
        requestDetails.setBundleId(bundleId);
        return requestDetails;
    }

    /**
     * Request service bundle
     *
     * @param request         Prepared request
     * @param appCompatActivity Calling activity
     */
    public static void requestSbItem(final Request request,
                                     final AppCompatActivity appCompatActivity,
                                     final boolean isRequestAgain)
    {
        // Two-step async flow: it first fetches the profile for request.getServiceId(), and only
        // submits the request if the bundle checks pass.
        DataProviderFactory.create().getSbeProfile(new DataListener<SbeProfile>()
        {
            @Override
            public void onSuccess(SbeProfile serviceProfile)
            {
                // Runs before the checks below, which read the bundled and removed lists of this
                // profile.
                serviceProfile.setupOptionalItems();
                // Multi-request bundle whose removed list is as long as its bundled list: no
                // request is sent, and one of two warnings is shown.
                if(serviceProfile.isMultiRequestBundle() && serviceProfile.getBundledServices() != null && serviceProfile.getRemovedBundleItemList() != null && serviceProfile.getBundledServices().size() == serviceProfile.getRemovedBundleItemList().size()) {
                    boolean isAllOptionalServicesNotIncluded = false;
                    // The flag ends true only if every bundled service is available, optional and
                    // not included. The first service that fails sets it false and stops the loop.
                    // Example: three bundled services all optional and excluded give the
                    // empty-bundle message, while a required second one gives the unavailable
                    // message. An empty bundle skips the loop and leaves the flag false.
                    for (SbeProfile sbeProfile : serviceProfile.getBundledServices()) {
                        if(sbeProfile.isAvailable() && sbeProfile.isBundleOptional() && sbeProfile.isBundleOptionalIncluded() == false) {
                            isAllOptionalServicesNotIncluded = true;
                        }
                        else{
                            isAllOptionalServicesNotIncluded = false;
                            break;
                        }
                    }
                    if(isAllOptionalServicesNotIncluded) {
                        new SituationalAlert(appCompatActivity, R.id.content_view, R.drawable.situational_alert_warning_transition)
                                .addDuration(SituationalAlertDuration.LONG)
                                .addIcon(R.drawable.ic_alert_warning)
                                .addMessage(appCompatActivity.getString(R.string.empty_bundle_error))
                                .addActionButton(R.drawable.ic_close_white).show();
                    }
                    else {
                        new SituationalAlert(appCompatActivity, R.id.content_view, R.drawable.situational_alert_warning_transition)
                                .addDuration(SituationalAlertDuration.LONG)
                                .addIcon(R.drawable.ic_alert_warning)
                                .addMessage(appCompatActivity.getString(R.string.error_service_unavailable_item_unavailable))
                                .addActionButton(R.drawable.ic_close_white).show();
                    }
                }
                else {
                    // Ordinary path: unavailable bundled services are listed so the request can
                    // leave them out.
                    List<String> excludedServiceIds = new ArrayList<>();
                    // A null or empty bundle skips filtering, and the request is sent with an
                    // empty exclusion list.
                    if (!CollectionUtils.isEmpty(serviceProfile.getBundledServices())) {
                        for (SbeProfile s : serviceProfile.getBundledServices()) {
                            if (!s.isAvailable()) {
                                excludedServiceIds.add(s.getId());
                            }
                        }

                        // If every bundled service is unavailable, nothing is sent. Example: 4
                        // bundled with 1 unavailable excludes one id and continues, while 4 of 4
                        // unavailable stops here.
                        if (excludedServiceIds.size() == serviceProfile.getBundledServices().size()) {
                            // Display error message to user: All bundled services are excluded
                            showServiceUnavailableError(appCompatActivity);
                            return;
                        }
                    }

                    request.setExcludedServiceIds(excludedServiceIds);
                    DataProviderFactory.create().request(new DataListener<RequestResponse>()
                    {
                        @Override
                        public void onSuccess(RequestResponse requestResponse)
                        {
                            // The new profile carries only the returned service id, so the request
                            // details built later get no name from it.
                            SbeProfile serviceProfile = new SbeProfile();
                            serviceProfile.setId(requestResponse.getServiceId());
                            startProfileToRequest(serviceProfile, request, requestResponse, appCompatActivity, isRequestAgain);
                        }

                        @Override
                        public void onError(ErrorCode errorCode)
                        {
                            // These two codes show the unavailable-service alert; any other code
                            // shows the generic error.
                            if (errorCode == ErrorCode.INVALID_RESPONSE ||
                                    errorCode == ErrorCode.SERVICE_UNAVAILABLE) {
                                showServiceUnavailableError(appCompatActivity);
                            }
                            else {
                                showGenericError(appCompatActivity);
                            }
                        }
                    }, request);
                }
            }

            @Override
            public void onError(ErrorCode errorCode)
            {
                // Any failure to load the profile, whatever the code, shows the
                // unavailable-service alert.
                showServiceUnavailableError(appCompatActivity);
            }
        }, request.getServiceId());
    }

    /**
     * Shared alert used by the request flow for unavailable services; it differs from
     * showGenericError only in its message.
     */
    public static void showServiceUnavailableError(AppCompatActivity appCompatActivity) {
        new SituationalAlert(appCompatActivity, R.id.content_view, R.drawable.situational_alert_warning_transition)
                .addDuration(SituationalAlertDuration.LONG)
                .addIcon(R.drawable.ic_alert_warning)
                .addMessage(appCompatActivity.getString(R.string.unavailable_service_error_for_alert))
                .addActionButton(R.drawable.ic_close_white).show();
    }

    private static void showGenericError(AppCompatActivity appCompatActivity) {
        new SituationalAlert(appCompatActivity, R.id.content_view, R.drawable.situational_alert_warning_transition)
                .addDuration(SituationalAlertDuration.LONG)
                .addIcon(R.drawable.ic_alert_warning)
                .addMessage(appCompatActivity.getString(R.string.approval_password_error_internal_failure))
                .addActionButton(R.drawable.ic_close_white).show();
    }

    /**
     * Launches the catalog item screen for a submitted request, choosing how the requester's name
     * is found.
     */
    public static void startProfileToRequest(final SbeProfile serviceProfile, final Request request,
                                             final RequestResponse requestResponse,
                                             final Context context, final boolean fromRequestAgain) {
        final CatalogSectionItem catalogSectionItem = getCatalogSectionFroRequestAgain(serviceProfile);
        // The request-again flag is stored on the item, and it also decides the branch below.
        catalogSectionItem.setFromRequestAgain(fromRequestAgain);
        // With impersonation on and not requesting again, the impersonated person's display name
        // is used and the screen opens at once. Otherwise the requested-for user is fetched first.
        if (MyitApplication.getPreferencesManager().isImpersonationOn() && !fromRequestAgain)
        {
            LaunchHelper.launchCatalogItemProfileRequestAgain(context, catalogSectionItem,
                    getRequestDetails(MyitApplication.getPreferencesManager().getImpersonationPerson().getDisplayName(),
                            request.getQuantity(), null, serviceProfile), false, null, requestResponse);
        }
        else
        {
            // The launch waits for this lookup; on error it is only logged, so the user sees
            // nothing open.
            DataProviderFactory.create().personById(new DataListener<Person>()
            {
                @Override
                public void onSuccess(Person person)
                {
                    // The quantity comes from the request and the bundle id is null, the same as
                    // in the impersonation branch.
                    RequestDetails requestDetails = getRequestDetails(person.getFirstAndLastName(),
                            request.getQuantity(), null, serviceProfile);

                    LaunchHelper.launchCatalogItemProfileRequestAgain(context, catalogSectionItem, requestDetails,
                            false, null, requestResponse);
                }

                @Override
                public void onError(ErrorCode errorCode)
                {
                    Log.e(TAG, "Failed to get user for request");
                }
            }, request.getRequestedForLoginId());
        }
    }

    public static void requestAgain(String providerSourceName,
                                    String serviceId,
                                    String serviceRequestName,
                                    String userLoginId,
                                    AppCompatActivity activity,
                                    int requestCode)
    {
        // Shows the dialog with the activity's support fragment manager; the request code is
        // passed only into the dialog's arguments.
        createRequestAgainDialog(providerSourceName, serviceId, serviceRequestName,
                userLoginId, requestCode).show(activity.getSupportFragmentManager(), RequestAgainDialogFragment.TAG);
    }

    public static void requestAgain(String providerSourceName,
                                    String serviceId,
                                    String serviceRequestName,
                                    String userLoginId,
                                    Fragment fragment,
                                    int requestCode)
    {
        RequestAgainDialogFragment requestAgainDF = createRequestAgainDialog(providerSourceName, serviceId,
                serviceRequestName, userLoginId, requestCode);

        // Unlike the activity variant, this sets the fragment as the dialog's target with the same
        // request code.
        requestAgainDF.setTargetFragment(fragment, requestCode);
        // Uses the manager that hosts the fragment, not the activity's support manager.
        requestAgainDF.show(fragment.getFragmentManager(), RequestAgainDialogFragment.TAG);
    }

    /** Create Request Again dialog fragment with parameters */
    private static RequestAgainDialogFragment createRequestAgainDialog(String providerSourceName,
                                    String serviceId,
                                    String serviceRequestName,
                                    String userLoginId,
                                    int requestCode)
    {
        // Both requestAgain variants build the dialog here, so they pass the same arguments.
        return RequestAgainDialogFragment.newInstance(providerSourceName, serviceId,
                serviceRequestName, userLoginId, requestCode);
    }

    public static void showReopenNotSupportedBecauseOfDefFileVersionDialog(Context context, String serverMessage)
    {
        // Uses the framework AlertDialog, not the support one used by cancel.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.sr_reopen_error_dialog_title));
        // Shows the server's own message text, not a local string.
        builder.setMessage(serverMessage);
        builder.setCancelable(true);
        // A null listener means OK just closes the dialog.
        builder.setPositiveButton(R.string.dialog_ok, null);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
        StyleUtils.applyBmcStyle(dialog);
    }

    public static void handleReopenResult(SRReopenResponse data, Context context)
    {
        // Silently ignores a null response, a null context or a response with no error code.
        if ((data == null) || (context == null) || (data.getErrorCode() == null))
        {
            return;
        }

        // Only error code 1017 leads to the dialog; any other code is ignored here.
        if (data.getErrorCode().intValue() == REOPEN_IMPOSSIBLE_BECAUSE_OF_DEF_FILE_VERSION_ERROR_CODE)
        {
            RequestActionsUtils.showReopenNotSupportedBecauseOfDefFileVersionDialog(context, data.getDefaultMessage());
        }
    }
}
