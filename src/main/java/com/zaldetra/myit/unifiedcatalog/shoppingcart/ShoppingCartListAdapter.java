/*
 * Binds each shopping-cart item to a recycled list row: name, cost, entitlement badge, icon,
 * requester text, bundle list, quantity control, in-progress label and availability state. getView
 * runs these steps in a fixed order on every bind, so each step must reset whatever it may have
 * set for an earlier item on the same recycled view. Edit mode, the requester-change privilege and
 * the two callbacks belong to the whole adapter and are shared by every row. The two flag setters
 * call notifyDataSetChanged so that visible rows rebind. Row taps go out through the
 * requester-change listener and the quantity interface.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.unifiedcatalog.interfaces.IShoppingCartListAdapter;
import com.zaldetra.myit.unifiedcatalog.utils.UnavailableController;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.vo.OBOPerson;

import java.text.SimpleDateFormat;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * Resource id -1 is passed to ArrayAdapter because this class overrides getView and inflates its
 * own row layout, so the default single-view binding is never used.
 */
public class ShoppingCartListAdapter extends ArrayAdapter<ShoppingCartItem> {

    /**
     * Raised when a row's change-requester link is tapped. The link is shown only for rows that
     * are unsubmitted and available, and only while requester-change privileges are on.
     */
    public static interface OnOboChangeListener {
        void onOboChangeClicked(ShoppingCartItem item);
    }

    private static final String TAG = ShoppingCartListAdapter.class.getSimpleName();
    private static final String DATE_FORMAT = "MMM dd, yyyy";
    private static final String PROGRESS_TITLE = "%d%%";

    private final LayoutInflater mLayoutInflater;

    /**
     * When true, rows show the selection checkbox, the title and requester links are disabled, and
     * touches on the quantity control are consumed.
     */
    private boolean mEditMode;
    private SimpleDateFormat mDateFormatter;
    /**
     * Controls whether the change-requester link can appear. It stays false until refreshOboButton
     * is called.
     */
    private boolean mHasOboPrivileges;
    private OnOboChangeListener mOboChangeListener;
    /**
     * Receives quantity taps. It must be set through setInterface before any quantity control is
     * tapped, because the click handler calls it without a null check.
     */
    private IShoppingCartListAdapter mIShoppingCartListAdapter;

    public ShoppingCartListAdapter(Context context, List<ShoppingCartItem> shoppingCartItems) {
        super(context, -1, shoppingCartItems);
        mLayoutInflater = LayoutInflater.from(context);
        mEditMode = false;
        mHasOboPrivileges = false;
        mDateFormatter = new SimpleDateFormat(DATE_FORMAT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. Its child lookups are cached in
        // a ViewHolder tag so later binds skip those findViewById calls.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.shopping_cart_list_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (mEditMode) {
            holder.mEditModeCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.mEditModeCheckBox.setVisibility(View.GONE);
        }

        // Disable Change Request For and Service Name
        holder.mChangeRequestFor.setEnabled(!mEditMode);
        holder.mTitle.setEnabled(!mEditMode);

        final ShoppingCartItem item = getItem(position);

        // Service name
        holder.mTitle.setText(item.getName());
        holder.mImage.setContentDescription(item.getName());
        // A new listener is attached on every bind so the captured item always matches the current
        // position on a recycled row. It opens the item's profile by id.
        holder.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchHelper.showSBProfile(getContext(), item.getId());
            }
        });

        // The item writes its own one-time and recurring cost into the two price views.
        item.displayCostText(holder.mPrice, holder.mRecurringPrice);

        // This preference is read on every bind. When the key is absent the full catalog counts as
        // enabled, so the badge then depends only on the item's entitlement.
        SharedPreferences sharedPreferences = convertView.getContext().getSharedPreferences("UnifiedCatalog", Context.MODE_PRIVATE);
        boolean isFullCatalogEnabled = sharedPreferences.getBoolean("isFullCatalogEnabled", true);

        if (isFullCatalogEnabled && item.getSbeProfile().isEntitled()) {
            holder.mEntitledBadge.setVisibility(View.VISIBLE);
        } else {
            holder.mEntitledBadge.setVisibility(View.GONE);
        }

        // Icon
        MyitApplication.getInstance().getImageDownloader().load(item.getIconUrl(), holder.mImage, R.color.unified_catalog_placeholder_gray, R.drawable.ic_srd);

        // Computed once and used twice: it hides the change-requester link and shows the
        // in-progress label.
        boolean hasBeenSubmitted = isItemInProgress(item);
        //Requested For Layout
        setupRequestedFor(holder, item, hasBeenSubmitted);
        // These two helpers find their views by id on the row itself rather than through the
        // holder.
        initBundleUi(item, convertView);
        initQtyUi(item, convertView);

        if ( hasBeenSubmitted) {
            holder.mProgressTitle.setVisibility(View.VISIBLE);
            // The resource string is parsed as HTML so that its inline markup shows as styled
            // text.
            Spannable htmlProgressText = (Spannable)Html.fromHtml(getContext().getString(R.string.shopping_cart_in_progress));
            holder.mProgressTitle.setText(htmlProgressText);


        } else {
            holder.mProgressTitle.setVisibility(View.GONE);
        }

        handleItemAvailability(item, holder, convertView);

        return convertView;
    }

    /**
     * Builds the requester text as the first name, up to two more names, then either the last name
     * or a plus-N-others suffix. For example, A to E gives "A, B, C" plus 2 others; A to D gives
     * "A, B, C, D". A null item returns null, which the caller shows as the user themselves.
     */
    private String getOboUserString(ShoppingCartItem item){
        if (item == null){
            return null;
        }

        if (item.getOboUsers() != null && item.getOboUsers().size() > 0){
            StringBuilder stringBuilder = new StringBuilder();

            for (int index = 0; index < item.getOboUsers().size() ; index++){
                OBOPerson oboPerson = item.getOboUsers().get(index);
                if (oboPerson == null){
                    continue;
                }

                //If first or last user (first if size is 1) then display name
                if (index == 0 || index == item.getOboUsers().size()-1){
                    if (index > 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(oboPerson.getDisplayName());
                } else  {
                    //If count is at 3 break and append plus N others
                    if (index >= 3){

                        //Get how many are left and append that are not displayed
                        String remainingCount = String.valueOf(item.getOboUsers().size() - index);
                        //Output plus remaining Count others
                        stringBuilder.append(" ");
                        stringBuilder.append(String.format(getContext().getString(R.string.bulk_order_plus_others), remainingCount));
                        break;
                    } else {
                        stringBuilder.append(", ");
                        stringBuilder.append(oboPerson.getDisplayName());
                    }

                }
            }

            return stringBuilder.toString();
        } else if (item.getOboUser() != null){
            return item.getOboUser().getDisplayName();
        } else {
            return getContext().getString(R.string.unknown);
        }
    }

    /**
     * Fills in the requester name and decides whether the change link shows. Every branch sets the
     * link's visibility, so a recycled row never keeps a link from another item.
     */
    private void setupRequestedFor(ViewHolder holder, final ShoppingCartItem item, boolean hasBeenSubmitted) {
        String oboUserString = getOboUserString(item);

        if (oboUserString != null) {
            holder.mRequestForName.setText(oboUserString);
        } else {
            holder.mRequestForName.setText(R.string.obo_for_myself);
        }

        // The link is offered only for items not yet submitted and still available, and then only
        // if privileges are on. For example, a submitted item with privileges still hides it.
        if (!hasBeenSubmitted && item.available()) {
            if (mHasOboPrivileges) {
                holder.mChangeRequestFor.setVisibility(View.VISIBLE);
                holder.mChangeRequestFor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the tap happens, so setting it after binding
                        // still works. With no listener set, taps are ignored.
                        if (mOboChangeListener != null) {
                            mOboChangeListener.onOboChangeClicked(item);
                        }
                    }
                });
            } else {
                holder.mChangeRequestFor.setVisibility(View.GONE);
            }
        } else {
            holder.mChangeRequestFor.setVisibility(View.GONE);
        }
    }



    /**
     * An item counts as submitted when it, or any of its bundle entries, carries request ids.
     * CollectionUtils.isEmpty treats null as empty, so missing lists count as not submitted.
     */
    private boolean isItemInProgress(final ShoppingCartItem item) {
        if (item == null) {
            return false;
        }

        if (!CollectionUtils.isEmpty(item.getRequestIds())) {
            return true;
        }

        //Check if bundle items have been submitted
        if(CollectionUtils.isEmpty(item.getShoppingCartBundleItems())) {
            return false;
        }

        for(SbeShoppingCartItem bundleItem : item.getShoppingCartBundleItems()) {
            if(!CollectionUtils.isEmpty(bundleItem.getRequestIds())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the quantity label and styles the control according to the item's min/max limits. Each
     * branch sets background, enabled state, gravity and padding, because the recycled view may
     * still carry the previous item's look.
     */
    private void initQtyUi(final ShoppingCartItem item, View view) {
        final LinearLayout quantityButton = (LinearLayout) view.findViewById(R.id.quantity_button);
        final TextView quantityTextView = (TextView) view.findViewById(R.id.quantity_textview);
        final ImageView arrowImageView = (ImageView) view.findViewById(R.id.quantity_arrow_imageview);
        final TextView quantityError = (TextView) view.findViewById(R.id.quantity_error_message);

        quantityTextView.setText(String.format("%s %s", getContext().getString(R.string.details_quantity_label), item.getSelectedQuantity()));
        arrowImageView.setVisibility(View.VISIBLE);
        arrowImageView.setColorFilter(getContext().getResources().getColor(R.color.grey));

        long selectedQuantity = item.getSelectedQuantity();
        Quantity quantity = item.getQuantity();

        // Out-of-range selections show a message and keep the button enabled so the user can
        // correct the value. For example, with min 1 and max 5, a selection of 7 shows the max
        // message with 5, and 0 shows the min message with 1.
        if (quantity != null && (selectedQuantity > quantity.getMax() || selectedQuantity < quantity.getMin())) {
            quantityError.setVisibility(View.VISIBLE);
            quantityError.setText(selectedQuantity > quantity.getMax() ? getContext().getString(R.string.shopping_cart_quantity_max, quantity.getMax()) : getContext().getString(R.string.shopping_cart_quantity_min, quantity.getMin()));
            quantityButton.setEnabled(true);
            quantityButton.setBackground(getContext().getDrawable(R.drawable.qty_border));
            quantityButton.setGravity(Gravity.CENTER);
            int errorQuantityPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.unified_catalog_profile_quantity_button_padding_left_right);
            quantityButton.setPadding(errorQuantityPadding, 0, errorQuantityPadding, 0);
        } else {
            quantityError.setVisibility(View.GONE);
            // Without quantity limits the quantity is shown as fixed
            if (quantity == null || quantity.getMin() == quantity.getMax()) {
                quantityButton.setBackground(null);
                arrowImageView.setVisibility(View.GONE);
                quantityButton.setEnabled(false);
                quantityButton.setGravity(Gravity.LEFT);
                quantityButton.setPadding(0, 0, 0, 0);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) quantityButton.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                quantityButton.setLayoutParams(params);

            } else {
                quantityButton.setBackground(getContext().getDrawable(R.drawable.qty_border));
                quantityButton.setEnabled(true);
                quantityButton.setGravity(Gravity.CENTER);
                int quantityPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.unified_catalog_profile_quantity_button_padding_left_right);
                quantityButton.setPadding(quantityPadding, 0, quantityPadding, 0);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) quantityButton.getLayoutParams();
                // An adjustable quantity gets a bordered, centered button with a bottom margin
                // below it.
                params.setMargins(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.conditional_questions_answer_extra_margin));
                quantityButton.setLayoutParams(params);
            }
        }

        // Returning true consumes the touch, so the click listener never fires in edit mode. The
        // flag is read at touch time, so toggling edit mode takes effect without a rebind.
        quantityButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Disable quantity when in edit mode
                return mEditMode;
            }
        });
        quantityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIShoppingCartListAdapter.onRowQtyPressed(item);
            }
        });
    }

    /**
     * The bundle section shows only for a non-empty bundled-services list. Each bind starts
     * collapsed, sets the label to the service count, and rebuilds the children after
     * removeAllViews, so a recycled row never keeps another item's entries.
     */
    private void initBundleUi(ShoppingCartItem item, View view) {
        final LinearLayout bundleItemsContainer = (LinearLayout) view.findViewById(R.id.bundleItemsContainer);
        LinearLayout bundleContainer = (LinearLayout) view.findViewById(R.id.bundleContainer);
        List<SbeProfile> bundledServices = item.getBundledServices();

        if (bundledServices != null && bundledServices.size() > 0) {
            bundleContainer.setVisibility(View.VISIBLE);
            collapseBundledItems(view);
            TextView bundleLabelTextView = (TextView) view.findViewById(R.id.bundle_includes);
            bundleLabelTextView.setText(String.format(view.getContext().getString(R.string.profile_bundle_text), bundledServices.size()));
            bundleLabelTextView.setVisibility(View.VISIBLE);

            LinearLayout bundleButtonContainer = (LinearLayout) view.findViewById(R.id.bundleButtonContainer);

            bundleButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expand or collapse is chosen from the container's current visibility, so no
                    // separate expanded flag is stored.
                    if (bundleItemsContainer.getVisibility() == View.VISIBLE) {
                        collapseBundledItems(view);
                    } else {
                        expandBundledItems(view);
                    }
                }
            });

            bundleItemsContainer.removeAllViews();
            renderBundleItems(bundledServices, bundleItemsContainer);
        } else {
            bundleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * notifyDataSetChanged rebinds visible rows so their checkboxes and disabled links follow the
     * new mode.
     */
    public void setEditMode(boolean editModeOn) {
        mEditMode = editModeOn;
        notifyDataSetChanged();
    }

    public void setOboChangeListener(OnOboChangeListener listener) {
        mOboChangeListener = listener;
    }

    /**
     * Rebinding lets setupRequestedFor show or hide the change link on every visible row.
     */
    public void refreshOboButton(boolean hasOboPrivileges) {
        mHasOboPrivileges = hasOboPrivileges;
        notifyDataSetChanged();
    }

    public void setInterface(IShoppingCartListAdapter shoppingCartHomeController) {
        mIShoppingCartListAdapter = shoppingCartHomeController;
    }

    /**
     * Appends one inflated view per bundled profile, in list order, to the container.
     */
    private void renderBundleItems(List<SbeProfile> bundleItems, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (SbeProfile bundleItem : bundleItems) {
            View bundleItemView = renderBundleItem(bundleItem, inflater);
            container.addView(bundleItemView);
        }
    }

    private View renderBundleItem(SbeProfile bundleItem, LayoutInflater inflater) {
        // Inflated without a parent, so the layout's root layout_ attributes are not applied;
        // addView then supplies the container's default layout params.
        View bundleItemView = inflater.inflate(R.layout.view_sbe_shopping_cart_bundle_item, null);
        TextView bundleName = (TextView) bundleItemView.findViewById(R.id.textView);
        ImageView bundleImageView = (ImageView) bundleItemView.findViewById(R.id.imageView);
        bundleName.setText(bundleItem.getName());
        MyitApplication.getInstance().getImageDownloader().load(bundleItem.getIconUrl(), bundleImageView, R.color.unified_catalog_placeholder_gray, R.drawable.ic_srd);

        TextView unavailableBundleItem = (TextView) bundleItemView.findViewById(R.id.unavailableTitle);
        // Each bundle entry shows its own unavailable label, separate from the whole row's banner.
        boolean bundleItemUnavailable = !bundleItem.isAvailable();
        unavailableBundleItem.setVisibility(bundleItemUnavailable ? View.VISIBLE : View.GONE);

        return bundleItemView;
    }

    /**
     * Hides the banner first so a recycled row drops any earlier message. A service-unavailable
     * message takes priority over the bulk-order error. In both cases the banner is visible only
     * when item.available() is false, which can differ from the profile's availability.
     */
    private void handleItemAvailability(ShoppingCartItem item, ViewHolder viewHolder, View listItemview) {

        boolean unavailable = !item.getSbeProfile().isAvailable();
        //If there is more than one obo user then it is considered a bulk order
        boolean isBulkOrder = item.getOboUsers() != null && item.getOboUsers().size() > 1;

        viewHolder.mUnavailableContainer.setVisibility(View.GONE);

        //If the service is unavailable show the unavailable message, otherwise show the bulk order error for bulk orders
        if(unavailable) {
            showItemUnavailable(!item.available(), viewHolder);
        } else if(isBulkOrder) {
            showBulkRequestError(!item.available(), viewHolder);
        }

        showAlphaForItemAvailability(item, listItemview);
    }

    //Handles setting the alpha of row items based on availability
    private void showAlphaForItemAvailability(ShoppingCartItem item, View listItemview) {
        // Rows not available are drawn at half opacity. Only the checkbox, icon and content
        // container are faded.
        float alpha = 0.5F;

        if(item.available()) {
            alpha = 1.0F;
        }

        listItemview.findViewById(R.id.checkbox).setAlpha(alpha);
        listItemview.findViewById(R.id.iconImageLayout).setAlpha(alpha);
        listItemview.findViewById(R.id.itemContentContainer).setAlpha(alpha);
    }

    /**
     * Sets the title and the learn-more link even when the banner stays hidden. Both helpers set
     * the learn-more visibility because they share the same views.
     */
    private void showItemUnavailable(boolean isError, ViewHolder viewHolder) {
        viewHolder.mUnavailableContainer.setVisibility(isError ? View.VISIBLE : View.GONE);
        viewHolder.mLearnMore.setVisibility(View.VISIBLE);
        viewHolder.mUnavailableTitle.setText(R.string.service_unavailable_title);
    }

    /**
     * Bulk-order errors hide the learn-more link, which is shown only for the unavailable-service
     * message.
     */
    private void showBulkRequestError(boolean isError, ViewHolder viewHolder){
        viewHolder.mUnavailableContainer.setVisibility(isError ? View.VISIBLE : View.GONE);
        viewHolder.mLearnMore.setVisibility(View.GONE);
        viewHolder.mUnavailableTitle.setText(R.string.bulk_order_error);
    }


    /**
     * Stops at the first unavailable profile. An empty list returns false.
     */
    private boolean hasUnavailableItems(List<SbeProfile> bundledObjectsToCheck) {
        boolean containsUnavailableObject = false;
        for (SbeProfile bundledServiceProfile : bundledObjectsToCheck) {
            if (!bundledServiceProfile.isAvailable()) {
                containsUnavailableObject = true;
                break;
            }
        }
        return containsUnavailableObject;
    }

    /**
     * Shows the bundle entries and divider and switches the toggle text to the less-info label.
     * collapseBundledItems reverses each of these steps.
     */
    private void expandBundledItems(View view) {
        view.findViewById(R.id.bundleItemsContainer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.bundleLineBreak).setVisibility(View.VISIBLE);
        TextView hideShowTextView = (TextView) view.findViewById(R.id.hideShowTextView);
        hideShowTextView.setText(view.getContext().getResources().getString(R.string.shopping_cart_less_info));
    }

    private void collapseBundledItems(View view) {
        view.findViewById(R.id.bundleItemsContainer).setVisibility(View.GONE);
        view.findViewById(R.id.bundleLineBreak).setVisibility(View.GONE);
        TextView hideShowTextView = (TextView) view.findViewById(R.id.hideShowTextView);
        hideShowTextView.setText(view.getContext().getResources().getString(R.string.shopping_cart_more_info));

    }

    /**
     * The count both chooses the plural form and is formatted into the message.
     */
    private String getBundledItemsUnavailableMessage(int unavailableCount) {
        return getContext().getResources().getQuantityString(R.plurals.shopping_cart_bundled_items_unavailable, unavailableCount, unavailableCount);
    }

    /**
     * Caches one row's child views once per inflation. The learn-more listener is attached here
     * only once because it opens the same dialog for any item.
     */
    private static class ViewHolder {

        public ViewHolder(View view) {
            mTitle = (TextView) view.findViewById(R.id.title);
            mSlaText = (TextView) view.findViewById(R.id.sla_text);
            mPrice = (TextView) view.findViewById(R.id.price);
            mRecurringPrice = (TextView) view.findViewById(R.id.recurring_price);
            mEditModeCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
            mImage = (ImageView) view.findViewById(R.id.image);
            mEntitledBadge = (ImageView) view.findViewById(R.id.entitledIcon);
            mChangeRequestFor = (TextView) view.findViewById(R.id.change_request_for);
            mRequestForName = (TextView) view.findViewById(R.id.request_for_name);
            mProgressTitle = (TextView) view.findViewById(R.id.progress_title);
            mRequestedForLayout = view.findViewById(R.id.request_for_layout);
            mUnavailableContainer = view.findViewById(R.id.unavailableContainer);
            mUnavailableTitle = (TextView) view.findViewById(R.id.unavailableTitle);
            mLearnMore = (TextView) view.findViewById(R.id.learnMore);
            mLearnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnavailableController.currentlyUnavailableDialog(v.getContext());
                }
            });

        }

        TextView mTitle;
        TextView mSlaText;
        TextView mPrice;
        TextView mRecurringPrice;
        CheckBox mEditModeCheckBox;
        ImageView mImage;
        ImageView mEntitledBadge;
        TextView mChangeRequestFor;
        TextView mRequestForName;
        TextView mProgressTitle;
        View mRequestedForLayout;
        View mUnavailableContainer;
        TextView mUnavailableTitle;
        TextView mLearnMore;
    }


}
