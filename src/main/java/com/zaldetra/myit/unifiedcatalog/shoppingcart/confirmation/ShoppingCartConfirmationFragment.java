/*
 * Shows the outcome of a shopping-cart order submission and lets the user retry failed items. The
 * arguments carry the submitted items, the order id, the server's order errors and the cart title.
 * onCreate keeps only top-level items and turns the errors into RequestError entries in mErrors.
 * onViewCreated builds the adapter rows, with a header before failed and completed items, wires
 * the Done button, and asks the server to drop finished items from the cart. updateLabels runs on
 * every resume and after each retry; it compares the number of distinct requests with mErrors to
 * choose the completed, partial or failed text.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart.confirmation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.components.HeaderFooterListView;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.LoadingModalDialogSupportFragment;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.socialprofiles.TimelineFragment;
import com.zaldetra.myit.spice.model.mystuff.Status;
import com.zaldetra.myit.spice.model.mystuff.StatusEnumType;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.CreateOrderResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.RequestDetails;
import com.zaldetra.myit.unifiedcatalog.data.RequestError;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.SbeShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import org.springframework.util.CollectionUtils;
import com.zaldetra.myit.util.PreferencesManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ShoppingCartConfirmationFragment extends Fragment {

    private static final String LOG_TAG = ShoppingCartConfirmationFragment.class.getSimpleName();

    /**
     * Result-intent key for the Status that Done returns: CRITICAL when mErrors is non-empty,
     * SUCCESS otherwise.
     */
    public static final String CONFIRM_STATUS = "CONFIRM_STATUS";
    /**
     * Same string as the activity's extra key, but used here as the key of this fragment's own
     * argument.
     */
    private static final String BUNDLE_ITEMS = "BUNDLE_ITEMS";
    static final String TAG = ShoppingCartConfirmationFragment.class.getCanonicalName();
    /**
     * Only items without a parent id; bundle children are reached through
     * getShoppingCartBundleItems.
     */
    private List<ShoppingCartItem> mShoppingCartItems;
    private ShoppingCartConfirmationItemsAdapter mItemsAdapter;
    private HeaderFooterListView mListView;
    private Button mDoneButtonTop;
    private TextView mSlaTextView;
    private TextView mCompletedTitle;
    private TextView mCompletedCount;
    private TextView mCompletedOrderId;
    private TextView mCompletedTextDetails;
    /**
     * Set from the arguments, then replaced by the order id from each successful retry.
     */
    private String mOrderId;
    private TextView mDescription;
    private String mDescriptionString;
    private View mDetailsLayout;
    private LoadingModalDialogSupportFragment mSubmittingDialog;

    /**
     * Markers in the completed-text string resources around the part that becomes a clickable
     * link; showCompletedText strips them before display.
     */
    static final String BEGIN_SPAN = "<span>";
    static final String END_SPAN = "</span>";


    /**
     * One entry per failed request from order creation. Its size is the failed-request count in
     * updateLabels and picks the Done status.
     */
    private List<RequestError> mErrors = new ArrayList<>();

    /**
     * The errors list is cast to ArrayList, so callers must pass an ArrayList or null. The items
     * are copied into a new ArrayList before they go into the bundle.
     */
    public static ShoppingCartConfirmationFragment newInstance(List<ShoppingCartItem> shoppingCartItems, final String orderId, List<CreateOrderResponse.OrderError> errors, String title) {
        ShoppingCartConfirmationFragment fragment = new ShoppingCartConfirmationFragment();
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList(BUNDLE_ITEMS, new ArrayList<ShoppingCartItem>(shoppingCartItems));
        bundle.putString(ShoppingCartConfirmationActivity.ORDER_ID, orderId);
        bundle.putParcelableArrayList(ShoppingCartConfirmationActivity.REQUEST_ERRORS, (ArrayList<? extends Parcelable>) errors);
        bundle.putString(ShoppingCartConfirmationActivity.CART_DESCRIPTION, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Example: items A (no parent), A1 (parent A) and B give mShoppingCartItems = [A, B]. When
     * there are no error arguments, mErrors stays empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ShoppingCartItem> shoppingCartItems = getArguments().getParcelableArrayList(BUNDLE_ITEMS);
        List<ShoppingCartItem> parentShoppingCartItems = new ArrayList<>();
        mOrderId = getArguments().getString(ShoppingCartConfirmationActivity.ORDER_ID);
        mDescriptionString = getArguments().getString(ShoppingCartConfirmationActivity.CART_DESCRIPTION);

        final List<CreateOrderResponse.OrderError> errors = getArguments().getParcelableArrayList(ShoppingCartConfirmationActivity.REQUEST_ERRORS);
        if (errors != null) {
            for (CreateOrderResponse.OrderError error : errors) {
                mErrors.add(new RequestError(error.getId(), error.getMessage()));
            }
        }

        if (shoppingCartItems != null) {
            for (ShoppingCartItem item : shoppingCartItems) {
                if (item.getShoppingCartParentId() == null) {
                    parentShoppingCartItems.add(item);
                }
            }
        }
        mShoppingCartItems = parentShoppingCartItems;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_cart_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (HeaderFooterListView) view.findViewById(R.id.item_list);
        mDoneButtonTop = (Button) view.findViewById(R.id.done_button_top);
        mSlaTextView = (TextView) view.findViewById(R.id.sla_text);
        mCompletedTitle = ((TextView) view.findViewById(R.id.completed_count));
        mCompletedCount = (TextView) view.findViewById(R.id.completed_count_message);
        mCompletedOrderId = (TextView) view.findViewById(R.id.completed_order_id);
        mCompletedTextDetails = (TextView) view.findViewById(R.id.completed_text_details);
        mDescription = (TextView) view.findViewById(R.id.description);
        mDetailsLayout = view.findViewById(R.id.details_layout);
        // init needs the views found above, and it must build the adapter rows from the item
        // statuses as they stand.
        init();
        removeSubmittedItemsOnServer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels are recomputed on each resume, so the failure alert in updateLabels can appear
        // again after returning to this screen.
        updateLabels();
    }

    /**
     * Removes items from the server-side cart when they are SUBMITTED, QUESTIONNAIRE_NOT_LOADED or
     * SUBMISSION_FAILED. A multi-request bundle in any other status is removed only when every
     * child is SUBMITTED. Example: three children with two submitted keeps the bundle; a bundle
     * with no children matches 0 == 0 and is removed.
     */
    private void removeSubmittedItemsOnServer() {
        for (ShoppingCartItem item : mShoppingCartItems) {
            if (item.getStatus() == ShoppingCartItem.Status.SUBMITTED
                    || item.getStatus() == ShoppingCartItem.Status.QUESTIONNAIRE_NOT_LOADED
                    || item.getStatus() == ShoppingCartItem.Status.SUBMISSION_FAILED) {

                ShoppingCartRequestHelper.removeItemOnServer(item, LOG_TAG);
            } else if (item.getSbeProfile().isMultiRequestBundle()) {
                int countSuccessSubmittedBundleItems = 0;
                for (ShoppingCartItem bundleItem : item.getShoppingCartBundleItems()) {
                    if (bundleItem.getStatus() == ShoppingCartItem.Status.SUBMITTED) {
                        countSuccessSubmittedBundleItems++;
                    }
                }
                if (countSuccessSubmittedBundleItems == item.getShoppingCartBundleItems().size()) {
                    ShoppingCartRequestHelper.removeItemOnServer(item, LOG_TAG);
                }
            }
        }
    }

    /**
     * The description is shown only for a non-empty cart title. Retry rows must carry their item
     * under R.id.shopping_cart_item_tag_id, because the retry listener reads it from the clicked
     * view's tag.
     */
    private void init() {

        if (mDescriptionString != null && mDescriptionString.length() > 0) {
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setText(mDescriptionString);
        } else {
            mDescription.setVisibility(View.GONE);
        }

        final View.OnClickListener retryOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShoppingCartItem item = (ShoppingCartItem) v.getTag(R.id.shopping_cart_item_tag_id);
                retrySubmitRequest(item, v);
            }
        };

        List<ShoppingCartItemWrapper> wrappedItems = createWrappedItemsList();

        mItemsAdapter = new ShoppingCartConfirmationItemsAdapter(getActivity(), wrappedItems, mErrors,
                retryOnClickListener, this
        );
        mListView.setAdapter(mItemsAdapter);
        final View.OnClickListener doneButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Status status = new Status();
                if (mErrors.size() > 0) {
                    status.setType(StatusEnumType.CRITICAL);
                } else {
                    status.setType(StatusEnumType.SUCCESS);
                }
                Intent result = new Intent();
                result.putExtra(CONFIRM_STATUS, status);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        };
        mDoneButtonTop.setOnClickListener(doneButtonListener);

        // The SLA date, taken from the first item's profile, appears only for a one-item or
        // one-bundle cart with no errors.
        if ((isSingleBundle() || mShoppingCartItems.size() == 1) && mErrors.size() == 0) {
            SbeProfile sbeProfile = mShoppingCartItems.get(0).getSbeProfile();
            if (sbeProfile.getProvisioningTime() != null) {
                SbeUtils.displaySLADate(sbeProfile.getProvisioningTime(), mSlaTextView);
            }
        }
    }

    /**
     * True when every item after the first has a bundle id equal, ignoring case, to the first
     * item's id. With one item the loop never runs and the result is true. Example: [P id "x", C1
     * bundle "X", C2 bundle null] is false because of C2.
     */
    private boolean isSingleBundle() {
        boolean singleBundle = true;
        ShoppingCartItem firstItem = mShoppingCartItems.get(0);
        for (int i = 1; i < mShoppingCartItems.size(); i++) {
            ShoppingCartItem item = mShoppingCartItems.get(i);
            if (item.getBundleId() == null || !item.getBundleId().equalsIgnoreCase(firstItem.getId())) {
                singleBundle = false;
            }
        }
        return singleBundle;
    }

    /**
     * Builds the adapter rows from a status-sorted copy, leaving mShoppingCartItems unchanged.
     * Items with a bundle id get no row of their own. An item counts as failed when its request id
     * is in mErrors, when one of its bundle children's ids is, or when it has no request id.
     */
    @NonNull
    private List<ShoppingCartItemWrapper> createWrappedItemsList() {
        List<ShoppingCartItem> shoppingCartItems = new ArrayList<>(mShoppingCartItems);
        sortCartItems(shoppingCartItems);

        List<ShoppingCartItemWrapper> wrappedItems = new ArrayList<>();
        boolean isSuccessHeaderAdded = false;
        for (int i = 0; i < shoppingCartItems.size(); i++) {
            ShoppingCartItem shoppingCartItem = shoppingCartItems.get(i);
            if (shoppingCartItem.getBundleId() != null) {
                continue;
            }
            boolean containsBundleItem = false;
            if (shoppingCartItem.isBundle()) {
                for (SbeShoppingCartItem sbeShoppingCartItem : shoppingCartItem.getShoppingCartBundleItems()) {
                    if (RequestError.containsKey(mErrors, sbeShoppingCartItem.getRequestId())) {
                        containsBundleItem = true;
                        break;
                    }
                }
            }
            if (RequestError.containsKey(mErrors, shoppingCartItem.getRequestId())
                    || containsBundleItem
                    || shoppingCartItem.getRequestId() == null) {
                String failedMessage;
                // The singular text is used when there is at most one error and the failure does
                // not come from a bundle child.
                if (mErrors.size() <= 1 && !containsBundleItem) {
                    failedMessage = getString(R.string.failed_item_shopping_card);
                } else {
                    failedMessage = getString(R.string.failed_items_shopping_card);
                }
                // A failed header is added only when no row exists yet, so it appears only if the
                // first processed item fails. Example: sorted [S, F] gives no failed header.
                if (wrappedItems.size() == 0) {
                    wrappedItems.add(new ShoppingCartItemWrapper(null, ShoppingCartItemWrapper.ShoppingCartItemAdapterType.HEADER_ITEM, failedMessage));
                }
            } else {
                String successMessage = null;
                // Every completed item gets a header row, but only the first one has a message;
                // later ones carry null. Example: [F, S1, S2] gives failed header, F, "completed"
                // header, S1, null header, S2.
                if (!isSuccessHeaderAdded) {
                    successMessage = getString(R.string.completed_items_shopping_card);
                    isSuccessHeaderAdded = true;
                }
                wrappedItems.add(new ShoppingCartItemWrapper(null, ShoppingCartItemWrapper.ShoppingCartItemAdapterType.HEADER_ITEM, successMessage));
            }
            ShoppingCartItemWrapper wrapper = new ShoppingCartItemWrapper(shoppingCartItem,
                    ShoppingCartItemWrapper.ShoppingCartItemAdapterType.NORMAL_ITEM, null);
            // Name of the added my stuff item, when passed in the activity's intent
            final RequestDetails details =
                    (RequestDetails) getActivity().getIntent().getExtras().get("BUNDLE_REQUEST_DETAILS");
            // The same RequestDetails, read from the hosting activity's intent under
            // "BUNDLE_REQUEST_DETAILS", names every row.
            if (details != null) {
                wrapper.setMyStuffName(details.getMyStuffName());
            }
            wrappedItems.add(wrapper);
        }
        return wrappedItems;
    }

    private void sortCartItems(List<ShoppingCartItem> shoppingCartItems) {
        // Ascending by status code. Collections.sort is stable, so items with equal codes keep
        // their original order.
        Collections.sort(shoppingCartItems, new Comparator<ShoppingCartItem>() {
            @Override
            public int compare(ShoppingCartItem lhs, ShoppingCartItem rhs) {
                int result = 0;
                final int lhsStatus = lhs.getStatus().getStatusCode();
                final int rhsStatus = rhs.getStatus().getStatusCode();
                if (lhsStatus > rhsStatus) {
                    result = 1;
                } else if (lhsStatus < rhsStatus) {
                    result = -1;
                }
                return result;
            }
        });
    }

    /**
     * Disables the retry view and shows the modal dialog, then resubmits the item's request id
     * through createOrder. Both callbacks end in onRetryRequestFinished, which re-enables the view
     * and hides the dialog. On success the order id is replaced and the item is marked SUBMITTED
     * before the refresh, and only after that is it removed from the server cart.
     */
    public void retrySubmitRequest(final ShoppingCartItem item, final View view) {

        view.setEnabled(false);
        showSubmittingDialog(item.getName());
        DataProviderFactory.create().createOrder(new DataListener<CreateOrderResponse>() {
            @Override
            public void onSuccess(CreateOrderResponse response) {
                mOrderId = response.getOrderId();
                item.setStatus(ShoppingCartItem.Status.SUBMITTED);
                onRetryRequestFinished(view);
                ShoppingCartRequestHelper.removeItemOnServer(item, LOG_TAG);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                ShoppingCartRequestHelper.onRetrySubmitRequestFailure(new SpiceException(errorCode.toString()), item, view, TAG);
                onRetryRequestFinished(view);
            }
        }, item.getRequestId(), null);
    }

    /**
     * Rebuilds the rows from the changed item status and recomputes the labels.
     */
    private void onRetryRequestFinished(View view) {
        mItemsAdapter.notifyDataSetChanged();
        updateLabels();

        view.setEnabled(true);
        hideSubmittingDialog();
    }

    /**
     * Counts requests as distinct request ids, plus one for each item or bundle child that has
     * none. A bundle is counted through its children and its own id is ignored;
     * CollectionUtils.isEmpty treats null and empty alike. Example: A with r1, and bundle B with
     * children r1, r2 and null, gives {r1, r2} + 1 = 3.
     */
    private int getRequestCount() {
        Set<String> requests = new HashSet<>();
        int singleItemRequestCount = 0;
        for (ShoppingCartItem item : mShoppingCartItems) {
            if (!CollectionUtils.isEmpty(item.getShoppingCartBundleItems())) {
                for (SbeShoppingCartItem bundleItem : item.getShoppingCartBundleItems()) {
                    if (bundleItem.getRequestId() == null) {
                        singleItemRequestCount++;
                    } else {
                        requests.add(bundleItem.getRequestId());
                    }
                }
            } else if (item.getRequestId() == null) {
                singleItemRequestCount++;
            } else {
                requests.add(item.getRequestId());
            }
        }
        return requests.size() + singleItemRequestCount;
    }

    private void showRequestFailedNotification() {
        int requestsFailedCount = mErrors.size();
        final String requestFaildMsg;
        // With more than one request overall, the plural message is formatted with the error
        // count. Example: 3 requests and 1 error give the plural text with "1".
        if (getRequestCount() > 1) {
            requestFaildMsg = String.format(getString(R.string.shopping_cart_request_failed),
                    String.valueOf(requestsFailedCount));
        } else {
            requestFaildMsg = getString(R.string.shopping_cart_1_request_failed);
        }
        createWarningSituationalAlert(requestFaildMsg).showWithDelay();
    }

    private void updateLabels() {
        mDoneButtonTop.setVisibility(View.VISIBLE);
        mDetailsLayout.setVisibility(View.VISIBLE);
        getActivity().setTitle(R.string.confirm_confirmation);
        // Example: 3 requests and 1 error give 2 completed, which takes the partial branch. 0
        // completed hides the details, count and order id; when completed equals the request
        // count, everything succeeded.
        int requestsCompletedCount = getRequestCount() - mErrors.size();
        if (requestsCompletedCount == 0) {
            mCompletedTitle.setText(R.string.confirm_request_fail);
            mCompletedTextDetails.setVisibility(View.GONE);
            mCompletedCount.setVisibility(View.GONE);
            mCompletedOrderId.setVisibility(View.GONE);
            showRequestFailedNotification();
        } else if (requestsCompletedCount != getRequestCount()) {
            String successOrdersTxt = getString(R.string.confirm_request_submitted_partly_text);
            // The order-id variant of the text is used only when an order id is present, and only
            // then is the order id line filled.
            if (!TextUtils.isEmpty(mOrderId)) {
                successOrdersTxt = String.format(
                        getContext().getResources().getString(R.string.confirm_request_submitted_partly_orderid_text),
                        mOrderId);
                feedOrderIDData(mOrderId, requestsCompletedCount);
            }
            mCompletedTitle.setText(R.string.confirm_request_incomplete);
            showCompletedText(successOrdersTxt);
            showRequestFailedNotification();
        } else {
            String successOrdersTxt = getString(R.string.confirm_request_submitted_text);
            if (!TextUtils.isEmpty(mOrderId)) {
                successOrdersTxt = String.format(
                        getContext().getResources().getString(R.string.confirm_request_submitted_orderid_text),
                        mOrderId);
                // In the full-success branch the count passed is the number of top-level items
                // rather than the request count.
                feedOrderIDData(mOrderId, mShoppingCartItems.size());
            }
            mCompletedTitle.setText(R.string.confirm_request_completed);
            showCompletedText(successOrdersTxt);
        }
    }

    /**
     * Sets the order id line as label, space, id. It then formats today's date as "MMM dd, yyyy"
     * in the default locale and uses the plural item word when the count is above 1. The count
     * message is set, but its view stays GONE.
     */
    private void feedOrderIDData(final String orderId, final int requestsCompletedCount) {

        final String orderIdLabelText = getString(R.string.orderid_colon);

        final StringBuilder bldOrderId = new StringBuilder().append(orderIdLabelText).append(" ").append(orderId);
        mCompletedOrderId.setText(bldOrderId);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        String dateMsg = simpleDateFormat.format(calendar.getTime());

        String itemsText = requestsCompletedCount > 1 ?
                getString(R.string.confirm_message_items) : getString(R.string.confirm_message_item);

        mCompletedCount.setText(getString(R.string.shopping_cart_completed_message, requestsCompletedCount, itemsText, dateMsg));
        mCompletedCount.setVisibility(View.GONE);
    }

    /**
     * Link bounds are found while stripping the markers. The begin index is taken before anything
     * is removed. The end index is read after only the begin marker is gone, so it is an offset in
     * the final text. Example: "See <span>requests</span>." gives 4 and 12, and the link covers
     * "requests" in "See requests.". Without markers indexOf returns -1 and no link is added.
     */
    private void showCompletedText(String successOrdersTxt) {


        int firstSpanIndex = successOrdersTxt.indexOf(BEGIN_SPAN);

        //remove BEGIN span
        successOrdersTxt = StringUtils.remove(successOrdersTxt, BEGIN_SPAN);

        int secondSpanIndex = successOrdersTxt.lastIndexOf(END_SPAN);

        //remove END span
        successOrdersTxt = StringUtils.remove(successOrdersTxt, END_SPAN);

        SpannableString profilesString = new SpannableString(successOrdersTxt);
        setClickableSpan(firstSpanIndex, secondSpanIndex, profilesString);

        mCompletedTextDetails.setText(profilesString);

    }

    private void setClickableSpan(int firstSpanIndex, int secondSpanIndex, Spannable string) {

        // The link is added only when it starts after index 0 and before its end.
        if (firstSpanIndex > 0 && firstSpanIndex < secondSpanIndex) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the signed-in user's own profile detail on the requests timeline.
                    PreferencesManager preferencesManager = MyitApplication.getPreferencesManager();

                    ProfileDetailBaseActivity.startProfileDetailActivity(getContext(),
                            preferencesManager.getUserLogin(), SocialItemType.PEOPLE, TimelineFragment.TimelineDisplayType.REQUESTS);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is drawn teal with no underline instead of the default link look.
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.bmc_teal));
                }
            };
            string.setSpan(clickableSpan, firstSpanIndex, secondSpanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
            mCompletedTextDetails.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The alert stays until closed, is attached to the activity's R.id.content_view, and needs the
     * host to be an AppCompatActivity.
     */
    private SituationalAlert createWarningSituationalAlert(final String message) {
        return new SituationalAlert((AppCompatActivity) getActivity(), R.id.content_view, R.drawable.situational_alert_warning_transition)
                .addDuration(SituationalAlertDuration.INFINITE)
                .addIcon(R.drawable.ic_alert_warning)
                .addMessage(message)
                .addActionButton(R.drawable.ic_close_white);

    }

    /**
     * Counts SUBMITTED items, plus multi-request bundles whose children are all SUBMITTED.
     * Example: one submitted item and a bundle with 2 of 2 children submitted give 2.
     */
    private int getSuccessRequestsCount() {
        int count = 0;
        for (ShoppingCartItem item : mShoppingCartItems) {

            if (item.getStatus() == ShoppingCartItem.Status.SUBMITTED) {
                count++;
            } else if (item.getSbeProfile().isMultiRequestBundle()) {
                int countSuccessSubmittedBundleItems = 0;
                for (ShoppingCartItem bundleItem : item.getShoppingCartBundleItems()) {
                    if (bundleItem.getStatus() == ShoppingCartItem.Status.SUBMITTED) {
                        countSuccessSubmittedBundleItems++;
                    }
                }
                if (countSuccessSubmittedBundleItems == item.getShoppingCartBundleItems().size()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The dialog goes into the child fragment manager, and only the latest instance is kept for
     * hideSubmittingDialog.
     */
    public void showSubmittingDialog(String cartItemName) {
        mSubmittingDialog = LoadingModalDialogSupportFragment.newInstance(
                getString(R.string.submit),
                getString(R.string.conditional_questions_submit_text) + ": " + cartItemName);
        mSubmittingDialog.show(getChildFragmentManager(), LoadingModalDialogSupportFragment.TAG);
    }

    public void hideSubmittingDialog() {
        if (mSubmittingDialog != null) {
            // Dismissing while allowing state loss avoids an IllegalStateException when the retry
            // callback arrives after the state has been saved.
            mSubmittingDialog.dismissAllowingStateLoss();
        }
    }
}
