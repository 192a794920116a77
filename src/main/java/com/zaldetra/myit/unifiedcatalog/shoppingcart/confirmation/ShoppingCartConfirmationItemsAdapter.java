/*
 * Builds the rows of a shopping cart confirmation list, where each wrapper's adapter type selects
 * either a header row that shows a category name or a normal row that shows an item's name, cost,
 * requester, quantity, bundle contents and failure state. getView chooses the layout and creates
 * and tags a view holder only when no recycled view is passed in, then binds the row. A normal row
 * with errors either offers one retry button, wired to the listener given in the constructor, or,
 * for multi-request bundles, a retry control on each child that calls createOrder itself. That
 * per-child path shows and hides the fragment's submitting dialog and keeps a count as an Integer
 * in the error text view's tag. After each per-child retry ends, notifyDataSetChanged makes the
 * list rebind its rows from the items' updated statuses.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart.confirmation;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.CreateOrderResponse;
import com.zaldetra.myit.unifiedcatalog.data.RequestError;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import org.springframework.util.CollectionUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;

/**
 * Adapter to show shopping cart items in table
 */
class ShoppingCartConfirmationItemsAdapter extends ArrayAdapter<ShoppingCartItemWrapper> {

    /**
     * Also passed to ShoppingCartRequestHelper so that retry failures and removals are logged
     * under this adapter's tag.
     */
    private static final String TAG = "ShoppingCartConfirmationItemsAdapter";

    private final LayoutInflater mLayoutInflater;
    private final View.OnClickListener mOnRetryRequestClickListener;
    private final ShoppingCartConfirmationFragment mFragment;
    /**
     * The request errors are looked up by request id when a normal row is bound, to decide whether
     * its error block is shown; the constructor keeps the list as given.
     */
    private List<RequestError> mErrors;
    private static final String WRONG_ITEM_TYPE = "Wrong item type, empty stub created, no data binding";

    ShoppingCartConfirmationItemsAdapter(Context context, List<ShoppingCartItemWrapper> shoppingCartItems,
                                         List<RequestError> errors,
                                         View.OnClickListener onRetryRequestClickListener,
                                         ShoppingCartConfirmationFragment fragment) {
        // The resource id passed to ArrayAdapter is -1 because getView always inflates its own
        // layouts and never falls back to the superclass view.
        super(context, -1, shoppingCartItems);
        mLayoutInflater = LayoutInflater.from(context);
        mOnRetryRequestClickListener = onRetryRequestClickListener;
        mFragment = fragment;
        mErrors = errors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is the wrapper enum's int value, 0 for normal and 1 for header, which ListView
        // uses to hand back a recycled view of the same kind.
        int itemType = getItemViewType(position);

        if (itemType == ShoppingCartItemWrapper.ShoppingCartItemAdapterType.NORMAL_ITEM.type) {
            // A recycled view of this type already carries its holder in the tag, so only a
            // freshly inflated view needs a new holder.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.shopping_cart_confirmation_list_item, parent, false);
                NormalViewHolder viewHolder = new NormalViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            bindNormalItem(convertView, position);
        } else if (itemType == ShoppingCartItemWrapper.ShoppingCartItemAdapterType.HEADER_ITEM.type) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.shopping_cart_confirmation_header_item, parent, false);
                HeaderViewHolder viewHolder = new HeaderViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            bindHeaderItem(convertView, position);
        } else {
            //prevent error, create empty stub.
            Log.e(TAG, WRONG_ITEM_TYPE);
            // For an unknown type the header layout is used as a blank placeholder and nothing is
            // bound to it.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.shopping_cart_confirmation_header_item, parent, false);
                HeaderViewHolder viewHolder = new HeaderViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        }
        return convertView;
    }

    private void bindHeaderItem(View convertView, int position) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) convertView.getTag();
        ShoppingCartItemWrapper item = getItem(position);
        String category = item.getName();
        // Visibility is set in both branches because a recycled header may still show the title
        // from an earlier category.
        if (category == null) {
            viewHolder.mTitle.setVisibility(View.GONE);
        } else {
            viewHolder.mTitle.setText(category);
            viewHolder.mTitle.setVisibility(View.VISIBLE);
        }
    }

    private void bindNormalItem(View convertView, int position) {
        final NormalViewHolder viewHolder = (NormalViewHolder) convertView.getTag();
        // A normal row expects its wrapper to hold a cart item, although the getter is marked
        // nullable for header rows.
        final ShoppingCartItem item = getItem(position).getShoppingCartItem();

        //hide divider for last item
        if (position == getCount() - 1) { //last item
            viewHolder.mDivider.setVisibility(View.GONE);//hide divider
        } else {
            viewHolder.mDivider.setVisibility(View.VISIBLE);
        }

        // The MyStuff name comes from the wrapper, not from the cart item, and a null value hides
        // the description line.
        String myStuffName = getItem(position).getMyStuffName();

        //title
        viewHolder.mTitle.setText(item.getName());
        //title description
        if (myStuffName != null) {
            viewHolder.mTitleDescription.setVisibility(View.VISIBLE);
            viewHolder.mTitleDescription.setText(myStuffName);
        } else {
            viewHolder.mTitleDescription.setVisibility(View.GONE);
        }
        //price & recurring price
        item.displayCostText(viewHolder.mPrice, viewHolder.mRecurringPrice);

        //requested for
        String requestedFor = item.getOboUser() != null ? item.getOboUser().getDisplayName() : MyitApplication.getPreferencesManager().getUserLogin();
        // The two_strings format joins the "requested for" label and the name in one string.
        String req = String.format(getContext().getString(R.string.two_strings), getContext().getString(R.string.requested_for_colon), requestedFor);
        viewHolder.mRequestedFor.setText(req);

        //qty
        String qty = String.format("%s %d", getContext().getString(R.string.details_quantity_label), item.getSelectedQuantity());
        viewHolder.mQty.setText(qty);

        //bundle items
        if (item.isBundle()) {
            String bundleTemplate = getContext().getResources().getString(R.string.profile_bundle_text);
            viewHolder.mBundleItems.setVisibility(View.VISIBLE);
            // The bundle text template is filled with the number of bundled services.
            viewHolder.mBundleItems.setText(String.format(bundleTemplate, item.getBundledServices().size()));
        } else {
            viewHolder.mBundleItems.setVisibility(View.GONE);
        }
        //error reason
        if (RequestError.containsKey(mErrors, item.getRequestId()) || item.getRequestId() == null) { //display retry only if there's error
            // Multi-request bundles get no single retry button, because loadBundleItems gives each
            // child its own retry control.
            if (item.getSbeProfile().isMultiRequestBundle()) { // multi SBE bundle profile
                viewHolder.mRetryRequestButton.setVisibility(View.GONE);
                // Children marked SUBMITTED are counted: with 3 children of which 1 is submitted,
                // the block is shown, the tag becomes 1, and the text reports 3 - 1 = 2 failed.
                int completedSubmission = 0;
                for (ShoppingCartItem bundleItem : item.getShoppingCartBundleItems()) {
                    if (bundleItem.getStatus() == ShoppingCartItem.Status.SUBMITTED) {
                        completedSubmission++;
                    }
                }
                if (completedSubmission < item.getShoppingCartBundleItems().size()) {
                    viewHolder.mErrorBlock.setVisibility(View.VISIBLE);
                    // The count is kept on the view so that setErrorTextForMultiRequest and
                    // updateUIAfterSubmit can read it later without scanning the children again.
                    viewHolder.mErrorText.setTag(completedSubmission); //keep number of submitted requests
                    setErrorTextForMultiRequest(item, viewHolder);
                } else {
                    viewHolder.mErrorBlock.setVisibility(View.GONE);
                }
            } else { // not multi SBE bundle profile
                viewHolder.mErrorBlock.setVisibility(View.VISIBLE);
                viewHolder.mRetryRequestButton.setVisibility(View.VISIBLE);
                viewHolder.mImageWarning.setVisibility(View.VISIBLE);
                // The server message matched by request id is preferred, and the item's own fail
                // reason is used when no entry matches.
                String errorMessage = RequestError.getErrorById(mErrors, item.getRequestId());
                if (errorMessage == null) {
                    errorMessage = item.getFailReason();
                }
                viewHolder.mErrorText.setText(errorMessage);
                // The item is stored under a tag id so that the shared retry listener can tell
                // which row's item was clicked.
                viewHolder.mRetryRequestButton.setTag(R.id.shopping_cart_item_tag_id, item);
                viewHolder.mRetryRequestButton.setOnClickListener(mOnRetryRequestClickListener);
            }

        } else { // if no errors
            viewHolder.mErrorBlock.setVisibility(View.GONE);
            viewHolder.mImageWarning.setVisibility(View.GONE);
        }

        //load image
        MyitApplication.getInstance().getImageDownloader()
                .load(item.getIconUrl(), viewHolder.mImage, R.color.unified_catalog_placeholder_gray, R.drawable.ic_srd);
        initBundleUi(item, convertView, viewHolder);
    }

    private void setErrorTextForMultiRequest(ShoppingCartItem item, NormalViewHolder viewHolder) {
        // The error text tag must already hold an Integer, and the failed figure shown is the
        // bundle's child count minus that value.
        int completedSubmission = (int) viewHolder.mErrorText.getTag();
        viewHolder.mErrorText.setText(String.format(getContext().getResources().getString(R.string.unified_catalog_bundle_items_failed), item.getShoppingCartBundleItems().size() - completedSubmission));
    }

    /**
     * Methods which initialize UI for bundle item (bundled profiles and bundled Iterabow profiles).
     *
     * @param item        shopping cart item, can be bundle
     * @param convertView contains all UI elements from row view
     */
    private void initBundleUi(final ShoppingCartItem item, final View convertView, final NormalViewHolder viewHolder) {
        // These views are looked up on every bind instead of being kept in the view holder.
        final LinearLayout bundleItemsContainer = (LinearLayout) convertView.findViewById(R.id.bundleItemsContainer);
        final LinearLayout bundleContainer = (LinearLayout) convertView.findViewById(R.id.bundleContainer);
        final TextView hideShowTextView = (TextView) convertView.findViewById(R.id.hideShowTextView);
        List<SbeProfile> bundledProfiles = item.getBundledServices();

        // Only items with at least one bundled service get the expandable bundle section.
        if (bundledProfiles != null && bundledProfiles.size() > 0) {
            LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams)hideShowTextView.getLayoutParams();
            textViewLayoutParams.weight = 1;
            textViewLayoutParams.gravity = Gravity.END;
            hideShowTextView.setLayoutParams(textViewLayoutParams);

            bundleContainer.setVisibility(View.VISIBLE);
            // Each bind starts collapsed with the "more info" label, because a recycled row may
            // have been left expanded.
            bundleItemsContainer.setVisibility(View.GONE);
            hideShowTextView.setText(convertView.getResources().getString(R.string.shopping_cart_more_info));
            LinearLayout bundleButtonContainer = (LinearLayout) convertView.findViewById(R.id.bundleButtonContainer);
            final View bundleLineBreak = convertView.findViewById(R.id.bundleLineBreak);
            // Each click toggles the child list and the line break together and switches the label
            // between "more info" and "less info".
            bundleButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bundleItemsContainer.getVisibility() == View.VISIBLE) {
                        bundleItemsContainer.setVisibility(View.GONE);
                        bundleLineBreak.setVisibility(View.GONE);
                        hideShowTextView.setText(view.getContext().getResources().getString(R.string.shopping_cart_more_info));
                    } else {
                        hideShowTextView.setText(view.getContext().getResources().getString(R.string.shopping_cart_less_info));
                        bundleItemsContainer.setVisibility(View.VISIBLE);
                        bundleLineBreak.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The children are filled in now, even while collapsed, so expanding the section only
            // changes visibility.
            loadBundleItems(viewHolder, item, bundleItemsContainer);
        } else {
            bundleContainer.setVisibility(View.GONE);
        }
    }

    private void loadBundleItems(NormalViewHolder mainViewHolder, ShoppingCartItem bundle, LinearLayout container) {
        // Children left by an earlier bind of the same row view are cleared before adding new
        // ones.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // A multi-request bundle gets one row per child cart item, each with its own retry
        // control; any other bundle gets one plain row per bundled profile.
        if (bundle.getSbeProfile().isMultiRequestBundle()) {
            for (ShoppingCartItem bundleItem : bundle.getShoppingCartBundleItems()) {
                LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View profileView = inflater.inflate(R.layout.view_sbe_shopping_cart_multi_bundle_item, container, false);
                TextView textView = (TextView) profileView.findViewById(R.id.textView);
                TextView errorTextView = (TextView) profileView.findViewById(R.id.error_text_view);
                ImageView imageView = (ImageView) profileView.findViewById(R.id.imageView);
                LinearLayout retryContainer = (LinearLayout) profileView.findViewById(R.id.button_retry);
                TextView retryText = (TextView) profileView.findViewById(R.id.retry_text);
                ImageView refreshImage = (ImageView) profileView.findViewById(R.id.refresh_image_view);
                int refreshImageColor = getContext().getResources().getColor(R.color.bmc_blue_lighter3);
                refreshImage.setColorFilter(refreshImageColor);
                retryText.setTextColor(refreshImageColor);
                // The retry control carries both the parent bundle and the child; the click
                // listener reads the child.
                retryContainer.setTag(R.id.shopping_cart_item_tag_id, bundle);
                retryContainer.setTag(R.id.shopping_cart_multi_item_tag_id, bundleItem);
                textView.setText(bundleItem.getName());
                // The listener captures the parent row's holder and this child's view, so a
                // successful retry can update the parent's failed count and hide this child's
                // retry control.
                retryContainer.setOnClickListener(getMultiRequestListener(mainViewHolder, profileView));
                MyitApplication.getInstance().getImageDownloader()
                        .load(bundleItem.getIconUrl(), imageView, R.color.unified_catalog_placeholder_gray, R.drawable.ic_srd);
                container.addView(profileView);
                // Retry is hidden when the child is submitted or its fail reason is null or empty,
                // e.g. a child marked SUBMITTED with an old fail reason still has no retry.
                if (bundleItem.getStatus() == ShoppingCartItem.Status.SUBMITTED || bundleItem.getFailReason() == null || bundleItem.getFailReason().length() <= 0) {
                    retryContainer.setVisibility(View.GONE);
                } else {
                    retryContainer.setVisibility(View.VISIBLE);
                    errorTextView.setText(bundleItem.getFailReason());
                }
            }
        } else {
            // For bundles that are not multi-request, the row's main retry button is made visible
            // here, whatever the error branch in bindNormalItem set.
            mainViewHolder.mRetryRequestButton.setVisibility(View.VISIBLE);
            for (SbeProfile profile : bundle.getBundledServices()) {
                LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View profileView = inflater.inflate(R.layout.view_sbe_shopping_cart_bundle_item, container, false);
                TextView textView = (TextView) profileView.findViewById(R.id.textView);
                ImageView imageView = (ImageView) profileView.findViewById(R.id.imageView);
                textView.setText(profile.getName());
                MyitApplication.getInstance().getImageDownloader()
                        .load(profile.getIconUrl(), imageView, R.color.unified_catalog_placeholder_gray, R.drawable.ic_srd);
                container.addView(profileView);
            }
        }
    }

    private View.OnClickListener getMultiRequestListener(final NormalViewHolder holder, final View bundleItemView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final ShoppingCartItem multiRequestItem = (ShoppingCartItem) view.getTag(R.id.shopping_cart_multi_item_tag_id);

                // The control stays disabled until onRetryRequestFinished, so repeated taps cannot
                // start more requests while one is in flight.
                view.setEnabled(false);
                mFragment.showSubmittingDialog(multiRequestItem.getName());

                // The order is re-created from the child's request id, with null as the last
                // argument.
                DataProviderFactory.create().createOrder(new DataListener<CreateOrderResponse>() {

                    @Override
                    public void onSuccess(CreateOrderResponse createOrderResponse) {
                        // A successful response that still carries request errors is treated as a
                        // failure, and only the first error's message is used.
                        if (!CollectionUtils.isEmpty(createOrderResponse.getRequestErrors())) {
                            final String errorMessage = createOrderResponse.getRequestErrors().get(0).getMessage();
                            // The helper stores the message as the child's fail reason and marks
                            // it SUBMISSION_FAILED, so the rebind shows its retry again.
                            ShoppingCartRequestHelper.onRetrySubmitRequestFailure(new SpiceException(errorMessage), multiRequestItem, view, ShoppingCartConfirmationItemsAdapter.TAG);
                            onRetryRequestFinished(view);
                            //show alert
                            new SituationalAlert((AppCompatActivity) getContext(), R.id.content_view, R.drawable.situational_alert_warning_transition)
                                    .addDuration(SituationalAlertDuration.INFINITE)
                                    .addIcon(R.drawable.ic_alert_warning)
                                    .addMessage(getContext().getString(R.string.shopping_cart_1_request_failed))
                                    .addActionButton(R.drawable.ic_close_white)
                                    .showWithDelay();

                        } else {
                            // The status is set before onRetryRequestFinished so that the rebind
                            // counts this child as submitted.
                            multiRequestItem.setStatus(ShoppingCartItem.Status.SUBMITTED);
                            onRetryRequestFinished(view);
                            // The submitted child is deleted from the server cart; the helper
                            // removes it from the local cart holder only when that call succeeds.
                            ShoppingCartRequestHelper.removeItemOnServer(multiRequestItem, TAG);
                            updateUIAfterSubmit(multiRequestItem, holder, bundleItemView);
                            holder.mImageWarning.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        // An error code is wrapped in a SpiceException to reuse the same failure
                        // path; unlike a response with request errors, no alert is shown here.
                        ShoppingCartRequestHelper.onRetrySubmitRequestFailure(new SpiceException(errorCode.toString()), multiRequestItem, view, ShoppingCartConfirmationItemsAdapter.TAG);
                        onRetryRequestFinished(view);
                    }
                }, multiRequestItem.getRequestId(), null);
            }
        };
    }

    private void updateUIAfterSubmit(ShoppingCartItem item, NormalViewHolder holder, View bundleItemView) {
        LinearLayout retryContainer = (LinearLayout) bundleItemView.findViewById(R.id.button_retry);
        // With no count stored yet, the count starts at 1. The value is then reduced by one, so a
        // tag of 2 becomes 1 and the text shows the child count minus 1.
        if (holder.mErrorText.getTag() == null) {
            holder.mErrorText.setTag(1);
        }
        int numberFailed = (int) holder.mErrorText.getTag() - 1;
        holder.mErrorText.setTag(numberFailed);
        setErrorTextForMultiRequest(item, holder);
        retryContainer.setVisibility(View.GONE);
    }

    private void onRetryRequestFinished(View view) {
        // The whole list is rebound so that status changes made in the callbacks appear, then the
        // clicked control is re-enabled and the dialog closed.
        notifyDataSetChanged();
        view.setEnabled(true);
        mFragment.hideSubmittingDialog();
    }

    @Override
    public int getViewTypeCount() {
        // Returns 2, which matches type values 0 and 1; ListView requires each view type to lie in
        // the range 0 to the count minus 1.
        return ShoppingCartItemWrapper.ShoppingCartItemAdapterType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getShoppingCartItemAdapterType().type;
    }

    /**
     * View holder for category (header)
     */
    private static class HeaderViewHolder {
        private TextView mTitle;

        public HeaderViewHolder(View convertView) {
            mTitle = (TextView) convertView.findViewById(R.id.title);
        }
    }

    /**
     * View holder for shopping cart card
     */
    private static class NormalViewHolder {
        private ImageView mImage, mImageWarning;
        private TextView mTitle, mTitleDescription, mRequestedFor, mPrice, mRecurringPrice, mQty;
        private View mErrorBlock;
        private TextView mErrorText;
        private Button mRetryRequestButton;
        private View mDivider;
        private TextView mBundleItems;

        /**
         * Each view is looked up once, when a row is inflated, and the bind methods reuse these
         * references for recycled rows.
         */
        public NormalViewHolder(View convertView) {
            mImage = (ImageView) convertView.findViewById(R.id.image);
            mImageWarning = (ImageView) convertView.findViewById(R.id.warningIcon);
            mTitle = (TextView) convertView.findViewById(R.id.title);
            mTitleDescription = (TextView) convertView.findViewById(R.id.titleDescription);
            mRequestedFor = (TextView) convertView.findViewById(R.id.requested_for);
            mPrice = (TextView) convertView.findViewById(R.id.price);
            mRecurringPrice = (TextView) convertView.findViewById(R.id.recurring_price);
            mQty = (TextView) convertView.findViewById(R.id.qty);
            mErrorBlock = convertView.findViewById(R.id.error_block);
            mErrorText = (TextView) convertView.findViewById(R.id.error_text);
            mRetryRequestButton = (Button) convertView.findViewById(R.id.retry_request_button);
            mDivider = convertView.findViewById(R.id.list_divider);
            mBundleItems = (TextView) convertView.findViewById(R.id.bundle_items);
        }
    }
}
