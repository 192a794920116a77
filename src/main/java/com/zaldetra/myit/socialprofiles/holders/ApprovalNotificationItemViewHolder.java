/*
 * Binds approval notification feed items to one row layout in three variants: rejected, approved
 * and pending approval. Each public setup method parses the item's application string into an
 * ApprovalType and then calls setupCommonView. That call fills the title, short details and date,
 * installs the dismiss handler, and resets every optional section to its default visibility. The
 * caller then shows only the sections its variant needs. The listeners given to setActionListeners
 * decide whether approval buttons and service request actions appear at all. A DataProvider from
 * the factory handles both the dismiss call and the local lookup that turns request again on or
 * off.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ActivityFeedCursorAdapter;
import com.zaldetra.myit.approvalactions.OnApprovalActionListener;
import com.zaldetra.myit.components.ApprovalOptionsComponent;
import com.zaldetra.myit.components.NotificationApprovalSRActions;
import com.zaldetra.myit.components.RequestOptionsComponent;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.requests.utils.BaseDetailsBuilder;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.RequestUtils;
import com.zaldetra.myit.util.StringCache;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.vo.ActivityFeedApprovalItemVO;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.ApprovalNotificationFeedDataVO;
import com.zaldetra.myit.vo.feeddata.ApprovalNotificationFeedData;

import java.text.SimpleDateFormat;

public class ApprovalNotificationItemViewHolder {

    /**
     * Shared span instances used by the text builders below: bold for each label, italic for the
     * rejection reason.
     */
    private static final StyleSpan BOLD = new StyleSpan(Typeface.BOLD);
    private static final StyleSpan ITALIC = new StyleSpan(Typeface.ITALIC);

    /**
     * Kinds of approval the row can show. When no kind is parsed, setupCommonView lays the row out
     * as SERVICE_REQUEST.
     */
    private enum ApprovalType {

        SERVICE_REQUEST,
        CHANGE_REQUEST,
        SBE_REQUEST;

        /**
         * Maps exact lowercase application strings to a type. Matching is case sensitive, so
         * "Change", any unknown value or null yields null.
         */
        static ApprovalType fromString(String rawType) {

            ApprovalType result = null;

            if ("change".equals(rawType)) {

                result = ApprovalType.CHANGE_REQUEST;

            } else if ("service_request".equals(rawType)) {

                result = ApprovalType.SERVICE_REQUEST;

            } else if ("sbe_request".equals(rawType)) {

                result = ApprovalType.SBE_REQUEST;

            }

            return result;

        }

    }

    /* ============================================================================================= */

    private RequestOptionsComponent.OnRequestActionListener srActionListener;

    /**
     * When null, setupApprovalView keeps the approval buttons hidden. It is set through
     * setActionListeners.
     */
    private OnApprovalActionListener approvalActionListener;

    /**
     * The dismiss handler reads this at click time, so it can be set or replaced after the row is
     * bound. When it is null, dismissal reports nothing.
     */
    private ActivityFeedCursorAdapter.NotificationDismissListener generalEventListener;

    /**
     * Serves the dismiss request and the local SRD lookup. It is created once per holder, in the
     * constructor.
     */
    private DataProvider mDataProvider;

    public final ImageView requestIcon;

    public final ImageView dismissBtn;

    public final TextView title;

    public final TextView approvalEndDate;

    public final TextView descriptionView;

    public final TextView requestedByView;

    public final TextView rejectReasonView;

    public final TextView shortDetailsView;

    public final TextView approvalStatusMarker;

    public final View mediumDivider;

    public final ViewGroup requestedByContainer;

    public final LinearLayout rejectDescriptionReasonContainer;

    public final ApprovalOptionsComponent approvalOptionsComponent;

    public final TextView mActingAsFullNameTextView;

    public final NotificationApprovalSRActions mNotificationSrActions;

    private final TextView cartDescription;

    private final TextView myStuffItemName;

    /**
     * Caches every child view from the inflated row once, so binding never searches the tree
     * again. Later setup methods use these views without null checks.
     */
    public ApprovalNotificationItemViewHolder(View view) {
        requestIcon = (ImageView) view.findViewById(R.id.icon);
        dismissBtn = (ImageView) view.findViewById(R.id.dismiss);

        title = (TextView) view.findViewById(R.id.item_title);
        cartDescription = (TextView) view.findViewById(R.id.description);
        myStuffItemName = (TextView) view.findViewById(R.id.my_stuff_item);
        approvalStatusMarker = (TextView) view.findViewById(R.id.status_marker);
        shortDetailsView = (TextView) view.findViewById(R.id.short_details_view);
        approvalEndDate = (TextView) view.findViewById(R.id.create_date_view);

        mediumDivider = view.findViewById(R.id.medium_divider);

        mActingAsFullNameTextView =  (TextView) view.findViewById(R.id.acting_as_full_name_text_view);

        requestedByContainer = (ViewGroup) view.findViewById(R.id.requested_by_container);
        requestedByView = (TextView) view.findViewById(R.id.requested_by_view);

        rejectDescriptionReasonContainer = (LinearLayout) view.findViewById(R.id.reject_description_reason_container);
        rejectReasonView = (TextView) view.findViewById(R.id.approval_reject_reason);

        descriptionView = (TextView) view.findViewById(R.id.approval_description);

        approvalOptionsComponent = (ApprovalOptionsComponent) view.findViewById(R.id.approval_actions_container);
        mNotificationSrActions = (NotificationApprovalSRActions) view.findViewById(R.id.notification_sr_actions);

        mDataProvider = DataProviderFactory.create();
    }

    /**
     * Replaces any earlier click listener with one bound to this item's id. This matters because
     * the holder is rebound as rows are recycled. It is called from setupCommonView on every bind.
     */
    private void initDismissClickListener(final Context ctx, final String itemId) {

        dismissBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An offline tap shows the connectivity error and sends nothing. The cast requires
                // ctx to be an AppCompatActivity.
                if (!DetectNetworkConnection.isNetworkAvailable(ctx)) {
                    NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) ctx);
                    return;
                }
                // The data provider reports the outcome through onDismissOk or onDismissFail.
                mDataProvider.dismissNotification(new DataListener<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        if (generalEventListener != null) {
                            generalEventListener.onDismissOk();
                        }
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        if (generalEventListener != null) {
                            generalEventListener.onDismissFail();
                        }
                    }
                }, itemId);

                // onDismiss fires once the request has been handed to the provider, without
                // waiting for either outcome callback.
                if (generalEventListener != null) {
                    generalEventListener.onDismiss();
                }
            }

        });

    }

    /* ============================================================================================= */

    public void setActionListeners(ActivityFeedCursorAdapter.NotificationDismissListener generalEventListener,
                                   RequestOptionsComponent.OnRequestActionListener srActionListener,
                                   OnApprovalActionListener approvalActionsListener) {

        // Any of the three may be null. Each one is read while a setup method runs, so a change
        // affects the next bind, not the row already shown.
        this.generalEventListener = generalEventListener;

        this.srActionListener = srActionListener;

        this.approvalActionListener = approvalActionsListener;

    }

    /* ============================================================================================= */

    public void setupRejectedView(ActivityFeedApprovalItemVO item,
                                  SimpleDateFormat dateFormat,
                                  Context ctx) {

        /** Reject notification - notification feed
         * Reason for rejection: rejection reason
         * Finish date of the action notification
         * Request details
         * **/
        ApprovalType type = parseType(getFeedData(item));
        // This must come first, because setupCommonView hides every optional section and would
        // undo the visibility changes below.
        ApprovalNotificationFeedData afd = setupCommonView(item, type, dateFormat, ctx);
        dismissBtn.setVisibility(View.VISIBLE);
        setupApprovalStatusMarker(ctx , afd);
        // Rejected and approved rows use the generic header icon instead of a type-specific one.
        requestIcon.setImageResource(R.drawable.header_item);

        // The approval justification is shown as the rejection reason. If it is null or empty, the
        // reason view is hidden and the container stays as setupCommonView left it.
        String rejectReason = afd.getJustification();
        if (!TextUtils.isEmpty(rejectReason)) {

            rejectDescriptionReasonContainer.setVisibility(View.VISIBLE);
            rejectReasonView.setVisibility(View.VISIBLE);

            /** Text:
             *  Reason for rejection:
             *  rejection reason **/
            CharSequence spanableReason = prepareRejectionReasonText(rejectReason);

            rejectReasonView.setText(spanableReason);

        } else {

            rejectReasonView.setVisibility(View.GONE);

        }
        // Adds the service request action bar, but only when an SR listener was set.
        setupSRActions(afd, type);
    }

    private void setupApprovalStatusMarker(Context ctx , ApprovalNotificationFeedData afd) {

        approvalStatusMarker.setVisibility(View.VISIBLE);
        ApprovalUtils.setupApprovalStatusMarker(afd.getApprovalStatus(), approvalStatusMarker);
    }

    /**
     * Builds "label reason" with the label bold and everything after the separating space italic.
     * For example, a 7-character label "Reason:" and the reason "Late" give "Reason: Late", 12
     * chars long. The italic span covers 8 to 12, which is exactly the reason.
     */
    private CharSequence prepareRejectionReasonText(String rejectReason) {
        String rejectionLabel = StringCache.getInstance().getString(R.string.reason_for_rejection);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // making text bold
        builder.append(rejectionLabel);
        builder.setSpan(BOLD, 0, rejectionLabel.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ").append(rejectReason);
        // making next text italic
        builder.setSpan(ITALIC, rejectionLabel.length() + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Same layout as the rejection text, a label, a space and then the description, but only the
     * label is styled.
     */
    private CharSequence prepareDescriptionText(String description) {
        String notificationDescriptionLabel = StringCache.getInstance().getString(R.string.notification_description);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // making text bold
        builder.append(notificationDescriptionLabel);
        builder.setSpan(BOLD, 0, notificationDescriptionLabel.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ").append(description);

        return builder;
    }

    /**
     * When there is text, shows the shared reason and description container. A null or empty
     * description hides only the description view.
     */
    private void setupDescription(String description) {

        if (!TextUtils.isEmpty(description)) {

            rejectDescriptionReasonContainer.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);

            CharSequence spanableDescription = prepareDescriptionText(description);

            descriptionView.setText(spanableDescription);

        } else {

            descriptionView.setVisibility(View.GONE);

        }

    }

    /* ============================================================================================= */

    public void setupApprovedView(ActivityFeedApprovalItemVO item,
                                  SimpleDateFormat dateFormat,
                                  Context ctx) {

        /** Approval notification - notification feed
         * Finish date of the action notification
         * Request details
         * **/
        ApprovalType type = parseType(getFeedData(item));
        ApprovalNotificationFeedData afd = setupCommonView(item, type, dateFormat, ctx);
        dismissBtn.setVisibility(View.VISIBLE);
        // Unlike the other variants, hides the medium divider that setupCommonView made visible.
        mediumDivider.setVisibility(View.GONE);
        requestIcon.setImageResource(R.drawable.header_item);
        setupApprovalStatusMarker(ctx, afd);

        setupSRActions(afd, type);

    }

    /* ============================================================================================= */

    public void setupApprovalView(ActivityFeedApprovalItemVO item,
                                  SimpleDateFormat dateFormat,
                                  Context ctx) {

        /** Approval request notification - notification feed
         * Request description
         * Request ID
         * Urgency flag as "status" marker
         * Approval actions
         * Requested by
         * Description
         * **/
        ApprovalType type = parseType(getFeedData(item));
        ApprovalNotificationFeedData afd = setupCommonView(item, type, dateFormat, ctx);

        // Pending approvals hide the dismiss button that the other two variants show.
        dismissBtn.setVisibility(View.GONE);

        // For changes, this replaces the title set by setupCommonView with the id and description.
        // For example, id "C1" and description "Fix" give "C1: Fix".
        if (type == ApprovalType.CHANGE_REQUEST) {

            String changeTitle = afd.getChangeId() + ": " + afd.getChangeDescription();
            title.setText(changeTitle);

            ApprovalUtils.initIconView(ApprovalApplication.change, requestIcon);
        }
        else {
            // Every non-change type, including a null type, uses the service request icon.
            ApprovalUtils.initIconView(ApprovalApplication.service_request, requestIcon);
        }

		/* URGENCY icon or Approval status marker */
        String status = afd.getApprovalStatus();
        // Here the marker shows urgency from the approval priority, emphasized, instead of the
        // approval status used by the other variants.
        approvalStatusMarker.setVisibility(View.VISIBLE);

        final boolean emphasize = true;
        RequestUtils.initUrgencyTextView(afd.getApprovalPriority(), approvalStatusMarker, emphasize);

        requestedByContainer.setVisibility(View.VISIBLE);

        // Requestor configuration
        String requestedFor = afd.getRequestorFullName();
        // A full name that is null, empty, or the text "null" in any case with surrounding spaces
        // (for example " NULL ") falls back to the login id.
        if (requestedFor == null || requestedFor.isEmpty() || requestedFor.trim().equalsIgnoreCase("null")) {

            requestedFor = afd.getRequestorLoginId();
        }
        requestedByView.setText(requestedFor);

        // The SB request description is used only when the SRD description is null. An empty SRD
        // description is kept, and setupDescription then hides it.
        String description = afd.getSrdDescription();
        if (description == null) {
            description = afd.getSbRequestDescription();
        }

        setupDescription(description);

        // Without an approval listener the buttons stay hidden. Otherwise they get this approval's
        // id, source, justification and password rules, and are then adjusted to its current
        // status.
        if (approvalActionListener != null) {

            approvalOptionsComponent.setVisibility(View.VISIBLE);
            approvalOptionsComponent.setActionListener(approvalActionListener);
            approvalOptionsComponent.setApprovalId(afd.getApprovalId());
            approvalOptionsComponent.setProviderSourceName(afd.getProviderSourceName());
            approvalOptionsComponent.setJustificationRequired(afd.getRejectRequiresJustification());
            approvalOptionsComponent.setPasswordRequired(afd.isPasswordRequired());

            approvalOptionsComponent.updateAccordingToStatus(afd.getApprovalStatus());

        }
        else {
            approvalOptionsComponent.setVisibility(View.GONE);
        }

        // This is the last step, because setupCommonView hid the acting-as label. The helper
        // receives the acting-as full name.
        ApprovalUtils.setActingAsLabelIfNeeded(mActingAsFullNameTextView, afd.getActingAsFullName());
    }

    /**
     * Shows the SR action bar only when an SR listener is set. It passes the provider source, SR
     * id, SRD id, and the request id as the name, then settles request again.
     */
    private void setupSRActions(ApprovalNotificationFeedData afd, ApprovalType type) {
        if (srActionListener == null) {
            mNotificationSrActions.setVisibility(View.GONE);

        } else {
            mNotificationSrActions.setProviderSourceName(afd.getProviderSourceName());
            mNotificationSrActions.setSrId(afd.getSrId());
            mNotificationSrActions.setSrdId(afd.getSrdId());
            mNotificationSrActions.setSrName(afd.getSrRequestId());

            mNotificationSrActions.setVisibility(View.VISIBLE);

            mNotificationSrActions.setActionListener(srActionListener);

            setupRequestAgain(afd.getSrdId(), type);
        }
    }

    /**
     * Changes and SBE requests always disable request again. Any other type, including a null
     * type, asks the local store for the SRD and sets the action from its isSupported flag. A
     * lookup error disables it.
     */
    private void setupRequestAgain(String srdId, ApprovalType type) {
        if (type == ApprovalType.CHANGE_REQUEST || type == ApprovalType.SBE_REQUEST) {
            mNotificationSrActions.enableRequestAgain(false);
            return;
        }

        mDataProvider.localSRDById(new DataListener<SRD>() {
            @Override
            public void onSuccess(SRD object) {
                mNotificationSrActions.enableRequestAgain(object.isSupported());
            }

            @Override
            public void onError(ErrorCode errorCode) {
                mNotificationSrActions.enableRequestAgain(false);
            }
        }, srdId);
    }

    /* ============================================================================================= */

    private ApprovalNotificationFeedData getFeedData(ActivityFeedApprovalItemVO item) {

        // Casts the generic feed data. An item carrying another feed data type fails here with a
        // ClassCastException.
        return (ApprovalNotificationFeedData) item.getFeedData();
    }

    /**
     * Fills the fields all three variants share and returns the item's feed data for further use.
     * The switch treats a null type as SERVICE_REQUEST. The date step below compares against
     * CHANGE_REQUEST directly, so a null type also takes the non-change date path.
     */
    private ApprovalNotificationFeedData setupCommonView(ActivityFeedApprovalItemVO item,
                                                         ApprovalType type,
                                                         SimpleDateFormat dateFormat,
                                                         Context ctx) {


        Double costValue = null;
        String costCurrency = null;
        ApprovalNotificationFeedData afd = getFeedData(item);

        // The default branch uses the generic SR cost. For SBE, it only decides whether the SB
        // cost schedule and recurring cost are added.
        ApprovalNotificationFeedDataVO.SRCost srCost = afd.getSrCost();
        if (srCost != null) {
            costValue = srCost.getValue();
            costCurrency = srCost.getCurrency();
        }

        BaseDetailsBuilder builder = new BaseDetailsBuilder(ctx);
        switch (type == null ? ApprovalType.SERVICE_REQUEST : type) {
            case CHANGE_REQUEST:
                // Change rows put only a request id in their details and hide both the cart line
                // and the My Stuff line.
                title.setText(afd.getChangeDescription());
                builder.setRequestId(afd.getSrRequestId());
                cartDescription.setVisibility(View.GONE);
                myStuffItemName.setVisibility(View.GONE);
                break;
            case SBE_REQUEST:
                // The schedule and recurring cost are added only when there is no generic SR cost.
                // Each is skipped when it is null.
                if (srCost == null) {
                    if (afd.getSbCostSchedule() != null) {
                        builder.setCostSchedule(afd.getSbCostSchedule());
                    }
                    if (afd.getSbRecurringCostValue() != null) {
                        builder.setRecurringCost(afd.getSbRecurringCostValue());
                    }
                }
                builder.setCostValue(afd.getSbCostValues()) // set cost values
                        .setCostCurrencyCode(afd.getSbCostCurrencyCode()) // set currency values
                        .setQuantity(afd.getQuantity())
                        .setTurnAroundTime(afd.getTurnaroundTime())
                        .setTurnAroundTimeUnits(afd.getTurnaroundTimeUnits())
                        .setRequestId(afd.getSbId())
                        .setOrderId(afd.getOrderId()).setOrderDesc(afd.getOrderDesc())
                        .setStartDate(item.getCreateDate())
                        .setIsSB(true)
                        .setFreeLabelText(afd.getFreeTextLabel())
                        .setDateFormatter(dateFormat);
                title.setText(afd.getSbTitle());

                if (afd.getOrderDesc() != null && afd.getOrderDesc().length() > 0) {

                    cartDescription.setVisibility(View.VISIBLE);
                    cartDescription.setText(afd.getOrderDesc());

                } else {

                    cartDescription.setVisibility(View.GONE);

                }

                // Any non-null name is shown, even an empty one, unlike the order description
                // check above.
                if (afd.getMyStuffItemName() != null) {

                    myStuffItemName.setVisibility(View.VISIBLE);
                    myStuffItemName.setText(afd.getMyStuffItemName());

                } else {

                    myStuffItemName.setVisibility(View.GONE);
                }

                break;
            default:
                // Service requests and unparsed types mark the details as SB when the feed data is
                // SBE or SB-imported.
                builder.setCostValue(costValue).setCostCurrencyCode(costCurrency)
                        .setQuantity(afd.getQuantity())
                        .setTurnAroundTime(afd.getTurnaroundTime())
                        .setTurnAroundTimeUnits(afd.getTurnaroundTimeUnits())
                        .setRequestId(afd.getDisplayId())
                        .setOrderId(afd.getOrderId()).setOrderDesc(afd.getOrderDesc())
                        .setStartDate(item.getCreateDate())
                        .setDateFormatter(dateFormat)
                        .setIsSB(afd.isSbe() || afd.sbImported())
                        .setFreeLabelText(afd.getFreeTextLabel());

                title.setText(afd.getSrdTitle());
                myStuffItemName.setVisibility(View.GONE);

                if (afd.getOrderDesc() != null && afd.getOrderDesc().length() > 0) {

                    cartDescription.setVisibility(View.VISIBLE);
                    cartDescription.setText(afd.getOrderDesc());

                } else {

                    cartDescription.setVisibility(View.GONE);

                }

                break;
        }
        // An empty details string hides the short details line instead of leaving a blank row.
        String item_details = builder.build();
        if (!TextUtils.isEmpty(item_details)) {
            shortDetailsView.setText(item_details);
            shortDetailsView.setVisibility(View.VISIBLE);
        } else {
            shortDetailsView.setVisibility(View.GONE);
        }

        // Change rows take their date from the change's create date, formatted without resources.
        // Other rows use the item's modified date.
        if (type == ApprovalType.CHANGE_REQUEST) {
            String itemDate = ApprovalUtils.getLastModificationTimeString(null, dateFormat, afd.getChangeCreateDate());
            setApprovalEndDate(itemDate);
        }
        else {
            String itemDate = ApprovalUtils.getLastModificationTimeString(ctx.getResources(), dateFormat, item.getModifiedDate());
            setApprovalEndDate(itemDate);
        }
        initDismissClickListener(ctx, item.getId());

        // defaults for visibility
        approvalOptionsComponent.setVisibility(View.GONE);
        // Every bind resets the optional sections, so a recycled row never keeps sections from its
        // previous item. Callers then re-enable what their variant needs.
        approvalStatusMarker.setVisibility(View.GONE);
        mediumDivider.setVisibility(View.VISIBLE);

        // hide all sections specific to notifications
        rejectDescriptionReasonContainer.setVisibility(View.GONE);
        rejectReasonView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        mNotificationSrActions.setVisibility(View.GONE);
        requestedByContainer.setVisibility(View.GONE);
        mActingAsFullNameTextView.setVisibility(View.GONE);

        return afd;
    }

    private void setApprovalEndDate(String itemDate) {
        if (!TextUtils.isEmpty(itemDate)) {
            approvalEndDate.setText(itemDate);
            approvalEndDate.setVisibility(View.VISIBLE);
        } else {
            approvalEndDate.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the SRDID column of the SR whose ID matches, through the app's content provider.
     * Returns the first matching row's value, or null when no row matches. The cursor is closed
     * before returning.
     */
    public static String getSrdId(String srId, Context ctx) {
        String[] projection = { "SRDID" };
        String selection = "ID=?";
        Cursor c = ctx.getContentResolver().query(MyitContentProvider.CONTENT_SR_URI, projection,
                selection, new String[] { String.valueOf(srId) }, null);

        String srdId = null;
        if (c.moveToFirst()) {
            srdId = c.getString(c.getColumnIndexOrThrow("SRDID"));
        }
        c.close();

        return srdId;

    }

    /**
     * A null or empty application string gives a null type without calling fromString.
     */
    private ApprovalType parseType(ApprovalNotificationFeedData afd) {

        ApprovalType result = null;
        String rawType = afd.getApplication();

        if (!TextUtils.isEmpty(rawType)) {

            result = ApprovalType.fromString(rawType);
        }

        return result;

    }

}
