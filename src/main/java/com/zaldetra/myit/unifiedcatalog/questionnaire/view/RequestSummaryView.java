/*
 * Renders a summary panel for a request being filled out, showing who it is for, the bundle and
 * the item's place in it, the quantity and the cost. The constructor inflates the layout into this
 * view, and the public setters then fill each section by looking up child views by id.
 * setupRequestDetails sets isBundle, and setupQuantity and changeQuantity read it to choose the
 * quantity label, so it has to run first for the bundle label to appear. Every labelled line goes
 * through setupTextView, which bolds the label and hides the line when the value is null.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.RequestDetails;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import com.zaldetra.myit.vo.OBOPerson;

/**
 * The Summary Of the Request Being Filled Out.
 */
public class RequestSummaryView extends LinearLayout {

    /**
     * Written only by setupRequestDetails. Until that runs, the quantity labels use the non-bundle
     * text.
     */
    private Boolean isBundle = false;

    public RequestSummaryView(Context context) {
        this(context, null, 0, 0);
    }

    public RequestSummaryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public RequestSummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All the shorter constructors end here. Inflating with attachToRoot true makes the layout's
     * views children of this LinearLayout, which is what lets findViewById in the setters find
     * them. The panel is marked unimportant for accessibility and disabled straight after
     * inflation, and setupRequestDetails disables it again.
     */
    public RequestSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_request_summary, this, true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        setEnabled(false);
    }



    /**
     * SbeUtils.displayPriceLong fills both cost views and may leave them GONE. When both are GONE,
     * the whole cost container is hidden so that no empty block remains. This method only hides
     * the container and never makes it visible again.
     */
    public void setupCost(SbeProfile sbeProfile) {
        TextView oneTimeCostTextView = (TextView) findViewById(R.id.requestSummaryOneTimeCostTextView);
        TextView recurringCostTextView = (TextView) findViewById(R.id.requestSummaryRecurringCostTextView);
        LinearLayout costContainer = (LinearLayout) findViewById(R.id.costContainer);

        SbeUtils.displayPriceLong(oneTimeCostTextView, recurringCostTextView, sbeProfile);
        if (oneTimeCostTextView.getVisibility() == GONE && recurringCostTextView.getVisibility() == GONE) {
            costContainer.setVisibility(GONE);
        }
    }

    /**
     * Shows the request-for line with the person's display name and reveals the edit button with
     * the given touch listener. obo must be non-null because getDisplayName is called on it.
     */
    private void refreshRequestFor(OBOPerson obo, OnTouchListener onTouchListener) {
        setupTextView((TextView) findViewById(R.id.requestSummaryRequestForTextView),
                      getContext().getString(R.string.conditional_questions_header_request_for), obo.getDisplayName());

        LinearLayout requestForEditButton = (LinearLayout) findViewById(R.id.requestForEditButton);
        requestForEditButton.setOnTouchListener(onTouchListener);
        requestForEditButton.setVisibility(VISIBLE);

    }

    /**
     * Builds "label value" and bolds only the label's characters. For example, the label
     * "Quantity:" with the value "3" gives "Quantity: 3" with the first 9 characters bold. A null
     * value hides the view instead. An empty value still shows the bold label followed by a space.
     * The label must be non-null because its length is read.
     */
    private void setupTextView(TextView textView, String label, String value) {
        SpannableString spannableString = new SpannableString(label + " " + value);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                label.length(), 0);

        if (value != null) {
            textView.setText(spannableString);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }

    public void setupRequestDetails(RequestDetails requestDetails) {

        // A non-null bundle name is the only test for whether this request is a bundle.
        isBundle = requestDetails.getBundleName() != null;

        TextView requestSummaryCostLabelTextView = (TextView)findViewById(R.id.requestSummaryCostLabelTextView);
        TextView subBundleInfoTextView = (TextView)findViewById(R.id.bundleInfoTextView);
        TextView requestSummaryBundleTextView = (TextView)findViewById(R.id.requestSummaryBundleTextView);
        TextView bundleQtyTextView = (TextView)findViewById(R.id.bundle_quantity_textview);


        // The bundle name is put on its own line by prefixing the system line separator. The cost
        // label gets an empty value, so only its bold label shows. The non-bundle branch hides the
        // bundle line, the bundle-quantity line, the sub-bundle info and the cost label.
        if (isBundle) {
            setupTextView(requestSummaryBundleTextView,
                    getContext().getString(R.string.conditional_questions_header_bundle),
                    System.getProperty("line.separator") + requestDetails.getBundleName());
            setupTextView(requestSummaryCostLabelTextView,
                    getContext().getString(R.string.conditional_questions_header_bundle_cost), "");
            subBundleInfoTextView.setVisibility(VISIBLE);
        } else {
            subBundleInfoTextView.setVisibility(GONE);
            requestSummaryBundleTextView.setVisibility(GONE);
            bundleQtyTextView.setVisibility(GONE);
            requestSummaryCostLabelTextView.setVisibility(GONE);
        }

        setEnabled(false);

    }


    /**
     * Replaces the bundle line with the item name and a formatted position. bundleIndex is
     * zero-based, so 1 is added: index 0 of 3 items passes 1 and 3 to the format string.
     */
    public void showBundleItemIndex(String name, int itemsInBundle, int bundleIndex) {
        setupTextView((TextView)findViewById(R.id.requestSummaryBundleTextView), getContext().getString(R.string.conditional_questions_header_bundle) ,
                System.getProperty("line.separator") + name + " " + String.format(getContext().getString(R.string.conditional_questions_header_bundle_index_format), bundleIndex + 1, itemsInBundle));
    }

    /**
     * With no listener, the quantity appears inline in the labelled line and the button is hidden.
     * With a listener, the labelled line shows only the bold label and the number appears in the
     * button's own text view, which is set in both cases. A bundleQty of zero or more fills the
     * item-quantity line and makes the bundle line visible. A negative bundleQty leaves both
     * untouched.
     */
    public void setupQuantity(long qty, long bundleQty, OnClickListener onClickListener) {
        LinearLayout qtyButton = (LinearLayout)findViewById(R.id.quantity_button);
        TextView quantityTextView = (TextView)findViewById(R.id.requestSummaryQuantityTextView);
        TextView requestSummaryBundleTextView = (TextView)findViewById(R.id.requestSummaryBundleTextView);
        TextView bundleQtyTextView = (TextView)findViewById(R.id.bundle_quantity_textview);
        TextView qtyTextView = (TextView)findViewById(R.id.quantity_textview);

        String quantityType = isBundle ?
                getContext().getString(R.string.conditional_questions_header_bundle_quantity) :
                getContext().getString(R.string.conditional_questions_header_quantity);

        if (onClickListener == null) {
            qtyButton.setVisibility(GONE);

            setupTextView(quantityTextView, quantityType, String.valueOf(qty));
        } else {
            qtyButton.setVisibility(VISIBLE);
            setupTextView(quantityTextView, quantityType, "");
            qtyButton.setOnClickListener(onClickListener);
        }
        qtyTextView.setText(String.valueOf(qty));
        qtyTextView.invalidate();

        if(bundleQty >= 0) {
            setupTextView(bundleQtyTextView, getContext().getString(R.string.item_quantity), String.valueOf(bundleQty));
            requestSummaryBundleTextView.setVisibility(VISIBLE);
        }
        this.invalidate();
    }

    /**
     * With a listener, the update goes through refreshRequestFor, which also shows the edit
     * button. Without one, only the text changes and the edit button keeps its current visibility.
     * newObo must be non-null.
     */
    public void changeObo(OBOPerson newObo, OnTouchListener onTouchListener) {
        TextView requestForTextView = (TextView)findViewById(R.id.requestSummaryRequestForTextView);
        if (onTouchListener != null) {
            refreshRequestFor(newObo, onTouchListener);
        } else {
            setupTextView(requestForTextView, getContext().getString(R.string.conditional_questions_header_request_for), newObo.getDisplayName());
        }
    }

    /**
     * The button's visibility tells which of the two places setupQuantity used for the number.
     * When the button is visible, its inner text is updated. Otherwise the inline labelled line is
     * rebuilt with the label that matches isBundle. The variable qtyTextView holds the button
     * layout, not a TextView.
     */
    public void changeQuantity(long newQty){
        LinearLayout qtyTextView = (LinearLayout)findViewById(R.id.quantity_button);
        TextView quantityTextView = (TextView)findViewById(R.id.quantity_textview);

        if (qtyTextView.getVisibility() == VISIBLE) {
            quantityTextView.setText(String.valueOf(newQty));
        } else {
            TextView requestSummaryQtyTextView = (TextView) findViewById(R.id.requestSummaryQuantityTextView);
            String quantityType = isBundle ?
                    getContext().getString(R.string.conditional_questions_header_bundle_quantity) :
                    getContext().getString(R.string.conditional_questions_header_quantity);
            setupTextView(requestSummaryQtyTextView, quantityType, String.valueOf(newQty));
        }
    }
}
