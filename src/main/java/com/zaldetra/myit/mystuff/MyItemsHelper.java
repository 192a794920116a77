/*
 * Runs the actions offered for an item in the My Stuff list and shows their outcome on the item's
 * row. onActionPressed fetches the item's actions into the fragment's slide-up panel, and a tap
 * calls executeAction, which branches on the action type. Internal actions are posted to the
 * server while the row shows a submitting state, external sites open through a view intent, and
 * SRM requests open CreateServiceRequestActivity. SB requests chain person, profile and request-id
 * lookups before RequestActionsUtils takes over. setStatusForService turns a Status into the row's
 * text, color, icon and progress indicator.
 */
package com.zaldetra.myit.mystuff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.servicerequest.RequestNowRequest;
import com.zaldetra.myit.data.model.settings.Person;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.mystuff.adapter.MyItemsAdapter;
import com.zaldetra.myit.mystuff.adapter.MyItemsAdapter.RowHolder;
import com.zaldetra.myit.mystuff.adapter.MyItemsSlideUpPanelAdapter;
import com.zaldetra.myit.mystuff.fragment.MyItemsParentFragment;
import com.zaldetra.myit.mystuff.fragment.SlideUpPanelBaseFragment;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.mystuff.ActionPostResponse;
import com.zaldetra.myit.spice.model.mystuff.MyStuffAction;
import com.zaldetra.myit.spice.model.mystuff.Status;
import com.zaldetra.myit.spice.model.mystuff.StatusEnumType;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.util.RequestActionsUtils;
import com.zaldetra.myit.vo.OBOPerson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * It handles My stuff actions
 */
public class MyItemsHelper {

    private static final String LOG_TAG = "MyItemsHelper";

    /**
     * Shows a loading panel titled with the actions label, then replaces it with the fetched
     * action list. All work after the fetch happens in the listener callbacks.
     */
    public static void onActionPressed(final MyItemsAdapter.RowHolder rowHolder, final SlideUpPanelBaseFragment fragment,
                                final CatalogSectionItem item,
                                final DataProvider dataProvider) {
        fragment.showPanelLoading(fragment.getString(R.string.actions));
        dataProvider.getActionsForItem(new DataListener<List<MyStuffAction>>() {

            @Override
            public void onSuccess(final List<MyStuffAction> response) {
                // Names and URLs are filled in response order, so a tapped panel position indexes
                // straight back into response.
                List<String> actionNames = new ArrayList<>();
                final List<String> actionUrls = new ArrayList<>();
                for (MyStuffAction action : response) {
                    actionNames.add(action.getName());
                    actionUrls.add(action.getAbsoluteUrl());
                }

                MyItemsSlideUpPanelAdapter slideUpPanelAdapter = new MyItemsSlideUpPanelAdapter(fragment.getActivity(), actionNames, actionUrls, null);
                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Runs the action, hides the panel, then records the chosen row and action
                        // on the parent fragment. The cast requires the fragment to be a
                        // MyItemsParentFragment, otherwise it throws ClassCastException.
                        executeAction(rowHolder, response.get(position), dataProvider, fragment, item);
                        fragment.getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        ((MyItemsParentFragment) fragment).setActionRow(rowHolder, response.get(position));
                    }
                };
                // Passes the same title used for the loading state at the start of this method.
                fragment.showPanel(slideUpPanelAdapter, onItemClickListener, fragment.getString(R.string.actions));
            }

            @Override
            public void onError(final ErrorCode code) {
                // The answer can come after the screen is gone, when getString would throw.
                if (!fragment.isAdded()) {
                    return;
                }
                // Hiding the panel removes the loading state before the failure alert appears.
                fragment.getSlidingPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                createErrorSituationalAlert(fragment, fragment.getString(R.string.my_stuff_failed));
            }
        }, item);
    }

    /**
     * Posts the action and, when the server answers, overwrites the submitting status set by
     * executeAction with the server's status or a critical failure status. substring(1) drops the
     * first character of the relative URL, so '/actions/7' becomes 'actions/7'; an empty relative
     * URL throws StringIndexOutOfBoundsException.
     */
    private static void startInternalAction(final RowHolder rowHolder, final MyStuffAction action,
                                            DataProvider dataProvider, final SlideUpPanelBaseFragment fragment, final CatalogSectionItem item) {
        dataProvider.postActionForItem(new DataListener<ActionPostResponse>() {

            @Override
            public void onSuccess(final ActionPostResponse response) {
                //Everything was alright
                Status status = new Status(response.getMessage(), response.getModifiedDate(), response.getType());
                // The status carries the server's message, date and type, so setStatusForService
                // shows the date when it is above zero.
                setStatus(rowHolder, status);
                //Showing alert
                String situationalAlertFormat = fragment.getString(R.string.my_stuff_alert_format);
                String notification = fragment.getString(R.string.my_stuff_success_notification);
                // The alert format receives the action name, the success notification and the item
                // label, in that order.
                createSuccessSituationalAlert(fragment, String.format(situationalAlertFormat, action.getName(), notification, item.getLabel()));
            }

            @Override
            public void onError(final ErrorCode code) {
                showActionError(rowHolder, fragment, item, action);
            }
        }, action.getRelativeUrl().substring(1));
    }

    /**
     * Both alert builders cast the fragment's activity to AppCompatActivity and attach the alert
     * to R.id.content_view; only the transition drawable, icon and message differ.
     */
    private static void createErrorSituationalAlert(final Fragment fragment, final String description) {
        new SituationalAlert((AppCompatActivity) fragment.getActivity(),
                R.id.content_view, R.drawable.situational_alert_error_transition)
                .addDuration(SituationalAlertDuration.LONG)
                .addIcon(R.drawable.ic_alert_error)
                .addMessage(description)
                .addActionButton(R.drawable.ic_close_white)
                .show();
    }

    private static void createSuccessSituationalAlert(final Fragment fragment, final String description) {
        new SituationalAlert((AppCompatActivity) fragment.getActivity(),
                R.id.content_view, R.drawable.situational_alert_success_transition)
                .addDuration(SituationalAlertDuration.LONG)
                .addMessage(description)
                .addActionButton(R.drawable.ic_close_white)
                .addIcon(R.drawable.ic_alert_success)
                .show();
    }

    /**
     * Marks the row CRITICAL with date 0, so the row shows the failure text alone in the error
     * color, then shows a matching error alert.
     */
    private static void showActionError(final RowHolder rowHolder, final SlideUpPanelBaseFragment fragment, final CatalogSectionItem item, final MyStuffAction action) {
        Status status = new Status(fragment.getString(R.string.my_stuff_failed), 0, StatusEnumType.CRITICAL);
        setStatus(rowHolder, status);
        //error message
        String situationalAlertFormat = fragment.getString(R.string.my_stuff_alert_format);
        String notification = fragment.getString(R.string.my_stuff_failed_notification);
        createErrorSituationalAlert(fragment, String.format(situationalAlertFormat, action.getName(), notification, item.getLabel()));
    }


    /**
     * Dispatches on the action type; a type without a case here does nothing.
     */
    private static void executeAction(final RowHolder rowHolder, final MyStuffAction action, final DataProvider dataProvider, final SlideUpPanelBaseFragment fragment, final CatalogSectionItem item) {
        final Activity context = fragment.getActivity();
        final Intent intent;
        switch (action.getType()) {
            case INTERNAL_URL_ACTION:
                // SUBMITTING hides the row icon and shows its progress bar until
                // startInternalAction's callback sets the final status.
                Status status = new Status(fragment.getString(R.string.submitting_request), 0, StatusEnumType.SUBMITTING);
                setStatus(rowHolder, status);
                startInternalAction(rowHolder, action, dataProvider, fragment, item);
                break;
            case EXTERNAL_WEB_SITE_ACTION:
                final String absoluteUrl = action.getAbsoluteUrl();
                // A null absolute URL skips the launch without any message.
                if (absoluteUrl != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(absoluteUrl));
                    context.startActivity(intent);
                }
                break;
            case SRM_REQUEST_ACTION:
                // The request screen gets the SRD id and the catalog item's external id under the
                // extras srd_id and catalog_item_id.
                intent = new Intent(context, CreateServiceRequestActivity.class);
                intent.putExtra("srd_id", action.getSrdId());
                intent.putExtra("catalog_item_id", item.getExternalId());
                context.startActivity(intent);
                break;
            case SB_REQUEST_ACTION:
                getUserForSbRequest(action, dataProvider, fragment, item);
                break;
        }

    }

    /**
     * Last step of the SB chain: asks for request ids for the profile's minimum quantity, on
     * behalf of obo and tied to the My Stuff item. On success it hands everything to
     * RequestActionsUtils.requestSBAFromMyStuff.
     */
    public static void getRequestIds(final MyStuffAction action, DataProvider dataProvider, final SlideUpPanelBaseFragment fragment,
                              final SbeProfile profile, final OBOPerson obo, final CatalogSectionItem item) {
        // The minimum quantity is sent as a string here and cast to int for the hand-off below.
        RequestNowRequest request = new RequestNowRequest(String.valueOf(profile.getQuantity().getMin()), action.getServiceId(), obo.getUserId(), null);
        request.setMyStuffItemId(item.getExternalId());
        dataProvider.getRequestIds(new DataListener<RequestResponse>() {
            @Override
            public void onSuccess(RequestResponse data) {
                RequestActionsUtils.requestSBAFromMyStuff(profile, obo.getDisplayName(), (int) profile.getQuantity().getMin(),
                        null, fragment.getActivity(), data, item);
            }

            @Override
            public void onError(ErrorCode errorCode) {

            }
        }, request);
    }


    /**
     * First step of the SB chain: loads the current user, wraps them as an OBOPerson marked as
     * myself, and continues with getProfile. A null person stops the chain, and a failure is only
     * logged.
     */
    public static void getUserForSbRequest(final MyStuffAction action, final DataProvider dataProvider, final SlideUpPanelBaseFragment fragment, final CatalogSectionItem item) {
        //Try to get local user information to autopopulate user info
        dataProvider.person(new DataListener<Person>() {
            @Override
            public void onSuccess(final Person person) {
                if (person != null) {
                    final OBOPerson obo = new OBOPerson(person.getFirstName(), person.getLastName(), person.getLoginId(),
                            person.getEmail(), person.getPhone());
                    obo.setMyself(true);
                    getProfile(action, dataProvider, fragment, obo, item);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.e(LOG_TAG, "failed to request user's credentials ");
            }
        });
    }

    /**
     * Middle step of the SB chain: fetches the SbeProfile for the action's service id and passes
     * it with the person to getRequestIds.
     */
    private static void getProfile(final MyStuffAction action, final DataProvider dataProvider, final SlideUpPanelBaseFragment fragment, final OBOPerson obo, final CatalogSectionItem item) {
        dataProvider.getSbeProfile(new DataListener<SbeProfile>() {
            @Override
            public void onSuccess(SbeProfile data) {
                getRequestIds(action, dataProvider, fragment, data, obo, item);
            }

            @Override
            public void onError(ErrorCode errorCode) {

            }
        }, action.getServiceId());
    }

    /**
     * For views without a progress bar; SUBMITTING then only hides the icon.
     */
    public static void setStatusForService(final ImageView icon, final TextView status, final Status myStuffStatus) {
        setStatusForService(icon, status, null, myStuffStatus);
    }

    /**
     * Renders a status on a row's views; a null status hides the icon, progress bar and text.
     * Otherwise the icon and text become visible and the progress bar is hidden first, so only
     * SUBMITTING turns it back on.
     */
    public static void setStatusForService(final ImageView icon, final TextView status, final ProgressBar progressBar, final Status myStuffStatus) {
        if (myStuffStatus != null) {
            icon.setVisibility(View.VISIBLE);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            status.setVisibility(View.VISIBLE);
            Context context = status.getContext();
            final String text;
            // A positive modified date, in epoch milliseconds, is shown after the message as a
            // short locale date through the bracket format string. A date of 0, as used for the
            // submitting and failure statuses, shows the message alone.
            if (myStuffStatus.getModifiedDate() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(myStuffStatus.getModifiedDate());
                DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
                text = String.format(status.getContext().getString(R.string.my_stuff_value_and_value_with_brackets), myStuffStatus.getMessage(), String.valueOf(format.format(calendar.getTime())));
            } else {
                text = myStuffStatus.getMessage();
            }
            status.setText(text);

            // The info color is the starting value, so a type with no case below still gets a
            // color.
            int color = ContextCompat.getColor(context, R.color.situational_alert_info_background);

            switch (myStuffStatus.getType()) {
                case SUCCESS:
                    color = ContextCompat.getColor(context, R.color.situational_alert_success_background);
                    icon.setImageResource(R.drawable.ic_alert_success);
                    break;
                case INFO:
                    color = ContextCompat.getColor(context, R.color.situational_alert_info_background);
                    icon.setImageResource(R.drawable.ic_alert_info);
                    break;
                // SUBMITTING sets no image; the icon is hidden, and the progress bar is shown only
                // when one was passed.
                case SUBMITTING:
                    color = ContextCompat.getColor(context, R.color.situational_alert_info_background);
                    //Show Progress bar
                    icon.setVisibility(View.GONE);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case WARNING:
                    color = ContextCompat.getColor(context, R.color.situational_alert_warning_background);
                    icon.setImageResource(R.drawable.ic_alert_warning);
                    break;
                case CRITICAL:
                    color = ContextCompat.getColor(context, R.color.situational_alert_error_background);
                    icon.setImageResource(R.drawable.ic_alert_error);
                    break;
            }
            // The same color tints both the text and the icon, even when the icon is hidden.
            status.setTextColor(color);
            icon.setColorFilter(color);
        } else {
            icon.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            status.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a status to the row's status icon, text and progress views.
     */
    public static void setStatus(RowHolder rowHolder, final Status myStuffStatus) {
        setStatusForService(rowHolder.mStatusImageView, rowHolder.mStatusTextView, rowHolder.mProgressView, myStuffStatus);
    }
}
