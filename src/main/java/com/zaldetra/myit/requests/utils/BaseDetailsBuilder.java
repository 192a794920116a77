/*
 * Builds a one-line summary of a request from values given through chained setters. The summary
 * covers the price, quantity, turnaround time or expected date, and the request and order ids.
 * build() appends the parts in a fixed order. Each part skips itself when its value is missing or
 * zero, and adds its "  |  " separator only when text already precedes it. The price text depends
 * on whether the item is free, one-time, recurring or both. The SB flag selects a caller-supplied
 * free label instead of the standard one. Null Long dates and turnaround times are stored as 0,
 * which means absent.
 */
package com.zaldetra.myit.requests.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaldetra.myit.R;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.PriceUtils;
import com.zaldetra.myit.util.StringCache;

import java.text.SimpleDateFormat;

public class BaseDetailsBuilder {

    private final Context mContext;

    /**
     * Recurring cost per unit, where 0 means none; it is multiplied by quantity only when printed.
     */
    private double mRecurringCostValue;
    /**
     * One-time cost per unit, where null or a negative value means unknown.
     */
    private Double mCostValue;
    private String mCostSchedule;
    private String mCostCurrencyCode;
    private long mQuantity;
    /**
     * Turnaround time, where 0 means unavailable; its meaning depends on the units field passed to
     * ApprovalUtils.
     */
    private long mTurnAroundTime;
    private int mTurnAroundTimeUnits;
    private String mRequestId;
    private String mOrderId;
    private String mOrderDesc;
    private String mShoppingCartDescription;

    /**
     * Only used to decide whether build() needs a date formatter; 0 means unset.
     */
    private long mCreateDate;
    private long mExpectedDate;
    private boolean mIsSB;

    /**
     * Created in build() from the date_only_format resource when a start date is set and no
     * formatter was supplied.
     */
    private SimpleDateFormat mDateFormatter;
    private int mCostFractionDigits;
    private String mFreeLabelText;
    private String mBundleName;

    public String getBundleName() {
        return mBundleName;
    }

    public BaseDetailsBuilder setBundleName(String bundleName) {
        mBundleName = bundleName;
        return this;
    }

    public BaseDetailsBuilder(Context context) {
        mContext = context;
    }

    public double getRecurringCostValue() {
        return mRecurringCostValue;
    }

    public String getCostSchedule() {
        return mCostSchedule;
    }

    public BaseDetailsBuilder setCostValue(Double costValue) {
        mCostValue = costValue;
        return this;
    }

    public BaseDetailsBuilder setCostSchedule(String costSchedule) {
        mCostSchedule = costSchedule;
        return this;
    }

    public BaseDetailsBuilder setRecurringCost(double recurringCost) {
        mRecurringCostValue = recurringCost;
        return this;
    }

    public BaseDetailsBuilder setCostCurrencyCode(String costCurrencyCode) {
        mCostCurrencyCode = costCurrencyCode;
        return this;
    }

    public BaseDetailsBuilder setQuantity(long quantity) {
        mQuantity = quantity;
        return this;
    }

    public BaseDetailsBuilder setIsSB(boolean isSB) {
        mIsSB = isSB;
        return this;
    }

    /**
     * A null time is stored as 0, which addTurnaroundTime treats as unavailable.
     */
    public BaseDetailsBuilder setTurnAroundTime(Long time) {
        mTurnAroundTime = checkValue(time);
        return this;
    }

    public BaseDetailsBuilder setTurnAroundTimeUnits(int turnAroundTimeUnits) {
        mTurnAroundTimeUnits = turnAroundTimeUnits;
        return this;
    }

    public BaseDetailsBuilder setRequestId(String requestId) {
        mRequestId = requestId;
        return this;
    }

    public BaseDetailsBuilder setOrderId(String orderId) {
        mOrderId = orderId;
        return this;
    }

    public BaseDetailsBuilder setOrderDesc(String orderDesc) {
        mOrderDesc = orderDesc;
        return this;
    }

    public BaseDetailsBuilder setStartDate(Long startDate) {
        mCreateDate = checkValue(startDate);
        return this;
    }

    public BaseDetailsBuilder setExpectedDate(Long expectedDate) {
        mExpectedDate = checkValue(expectedDate);
        return this;
    }


    public BaseDetailsBuilder setDateFormatter(SimpleDateFormat dateFormatter) {
        mDateFormatter = dateFormatter;
        return this;
    }

    public BaseDetailsBuilder setCostFractionDigits(int costFractionDigits) {
        mCostFractionDigits = costFractionDigits;
        return this;
    }

    /**
     * Maps null to 0 so the primitive long fields never hold a missing value.
     */
    private long checkValue(Long value) {
        if(value == null) {
            return 0;
        } else {
            return value;
        }
    }

    public String build() {
        // Every add step reads string resources through the context, so a null context is rejected
        // before any text is built.
        if (mContext == null) throw new IllegalStateException("Context not initialized!");
        if (mCreateDate != 0 && mDateFormatter == null) {
            mDateFormatter = new SimpleDateFormat(mContext.getString(R.string.date_only_format),
                    mContext.getResources().getConfiguration().locale);
        }

        // The order matters because each later part picks its leading separator based on whether
        // earlier parts wrote anything.
        StringBuilder description = new StringBuilder();
        addShoppingCartDescription(description);

        addPrice(description);

        addQuantity(description);

        addTurnaroundTime(description);

        addId(description);

        return description.toString();
    }

    private void addShoppingCartDescription(StringBuilder description) {
        // Ends with a newline instead of a pipe, so the cart description stands on its own line
        // above the rest.
        if (mShoppingCartDescription != null && mShoppingCartDescription.length() > 0) {
            description.append(mShoppingCartDescription);
            description.append("\n");
        }
    }

    private void addId(StringBuilder description) {
        // Any non-null request id starts a new line when text precedes it, while the order id
        // joins with a pipe. For example, "Free" with ids R1 and O2 gives "Free\n<id label> R1  |
        // <order label> O2".
        if (mRequestId != null) {
            if (description.length() > 0) {
                description.append("\n");
            }

            description.append(mContext.getString(R.string.id_colon));
            description.append(" ");
            description.append(mRequestId);
        }

        if (mOrderId != null && mOrderId.length() > 0) {
            if (description.length() > 0) {
                description.append("  |  ");
            }

            description.append(mContext.getString(R.string.orderid_colon));
            description.append(" ");
            description.append(mOrderId);
        }
    }

    private void addTurnaroundTime(StringBuilder builder) {
        // When a turnaround time exists, the expected date is appended to it after a dash; only
        // without one does the expected date get its own labelled part.
        if (mTurnAroundTime > 0) { // Is Turnaround Time available
            if (builder.length() > 0) {
                builder.append("  |  ");
            }

            builder.append(mContext.getString(R.string.turnaround_time_colon));
            builder.append(" ");
            builder.append(ApprovalUtils.prepareTurnaroundTimeToDisplay(mTurnAroundTime, mTurnAroundTimeUnits, mContext.getResources()));
            if (mExpectedDate > 0) { // Is Expected Date available
                builder.append(" - ");
                builder.append(DateUtil.getDateString(mExpectedDate));
            }
        } else {
            addExpectedDate(builder);
        }
    }

    private void addExpectedDate(StringBuilder builder) {
        if (mExpectedDate > 0) { // Is Expected Date available
            if (builder.length() > 0) {
                builder.append("  |  ");
            }

            builder.append(mContext.getString(R.string.expected_date_colon));
            builder.append(" ");
            builder.append(DateUtil.getDateString(mExpectedDate));
        }
    }

    private void addQuantity(StringBuilder builder) {
        // A quantity of 0, the default, is left out; 1 and above are printed.
        if (mQuantity > 0) {
            if (builder.length() > 0) {
                builder.append("  |  ");
            }

            builder.append(mContext.getString(R.string.details_quantity_label));
            builder.append(" ");
            builder.append(mQuantity);
        }
    }

    /**
     * Writes the price part. mCostValue is replaced by the total for the quantity and restored at
     * the end, so repeated build() calls do not multiply it again.
     */
    private void addPrice(StringBuilder description) {
        StringBuilder priceDesc = new StringBuilder();
        Double originalCostValue = mCostValue;
        if (mCostValue != null && mCostValue >= 0) { // is Cost available
            // For example, a cost of 5.0 with quantity 3 becomes 15.0 for display.
            if (mQuantity > 1) {
                mCostValue = mCostValue * mQuantity;
            }
            // Zero one-time cost and zero recurring cost count as free. SB items show the caller's
            // free label if one is set, and other items show the standard free string.
            if (mCostValue == 0 && getRecurringCostValue() == 0) {
                if (mIsSB) {
                    if (getRecurringCostValue() > 0 && getCostSchedule() != null) {
                        // Recurring cost is added below
                    } else {
                        if (!TextUtils.isEmpty(mFreeLabelText)) { // add the free label
                            description.append(mFreeLabelText);
                        }
                    }
                } else {
                    // for non SBE bundles show simple Free label
                    description.append(StringCache.getInstance().getString(R.string.free));
                }
            } else { // Not free
                // With no schedule and no recurring cost, only the localized amount is shown, with
                // no one-time label.
                if (mCostSchedule == null && getRecurringCostValue() == 0 && mCostCurrencyCode != null) {
                    priceDesc.append(String.format("%s",
                            PriceUtils.getLocalizedPrice(mContext, mCostCurrencyCode, String.valueOf(mCostValue),
                                    mCostFractionDigits)));
                } else {
                    // When a schedule is set, the one-time amount gets a one-time label, using the
                    // "total" wording when quantity is above 1.
                    if (mCostValue > 0 && mCostSchedule != null) {
                        priceDesc.append(String.format("%s %s", getOneTimeString(mContext, mQuantity),
                                PriceUtils.getLocalizedPrice(mContext, mCostCurrencyCode, String.valueOf(mCostValue),
                                        mCostFractionDigits)));
                    }
                    // A comma separates the one-time text from the recurring text below, but only
                    // when both will be written.
                    if (getRecurringCostValue() > 0 && getCostSchedule() != null) {
                        if (mCostValue > 0 && mCostSchedule != null) {
                            priceDesc.append(", ");
                        }
                    }
                }
            }
        } else {
            // When the cost is unknown, SB items still show the free label unless a recurring
            // price follows, and other items show no one-time text.
            if (mIsSB) {
                if (getRecurringCostValue() > 0 && getCostSchedule() != null) {
                    // Recurring cost is added below
                } else {
                    if (!TextUtils.isEmpty(mFreeLabelText)) { // add the free label
                        description.append(mFreeLabelText);
                    }
                }
            }
        }

        // The recurring price is multiplied by quantity with a minimum of 1 and followed by a
        // slash and the localized schedule. For example, 10.0 with quantity 0 prints 10.0, and
        // with quantity 3 prints 30.0.
        if (getRecurringCostValue() > 0 && getCostSchedule() != null) {
            String paidMonthly = SbeUtils.localizePaymentSchedule(getCostSchedule());
            priceDesc.append(String.format("%s %s/%s", getRecurringString(mContext, mQuantity),
                    PriceUtils.getLocalizedPrice(mContext, mCostCurrencyCode, String.valueOf(getRecurringCostValue() * Math.max(mQuantity, 1)),
                            mCostFractionDigits), paidMonthly));
        }

        // Added without a separator, because only the cart description, which ends in a newline,
        // can come before it.
        if (!TextUtils.isEmpty(priceDesc)) {
            description.append(priceDesc);
        }
        // Restores the per-unit cost so the same builder can be built again with the same result.
        mCostValue = originalCostValue;
    }

    /**
     * A quantity above 1 selects the "total" wording for the one-time label; getRecurringString
     * makes the same choice for the recurring label.
     */
    public static String getOneTimeString(Context context, long quantity) {
        int resId = quantity > 1 ?
                R.string.unified_catalog_sbe_total_one_time_cost :
                R.string.unified_catalog_sbe_one_time_cost;
        return context.getString(resId);
    }

    public static String getRecurringString(Context context, long quantity) {
        int resId = quantity > 1 ?
                R.string.unified_catalog_sbe_total_recurring_cost :
                R.string.unified_catalog_sbe_recurring_cost;
        return context.getString(resId);
    }

    public BaseDetailsBuilder setShoppingCartDescription(String shoppingCartDescription) {
        mShoppingCartDescription = shoppingCartDescription;
        return this;
    }

    /**
     * Read only for SB items; a null or empty label shows nothing where a free label would go.
     */
    public BaseDetailsBuilder setFreeLabelText(String freeLabelText) {
        mFreeLabelText = freeLabelText;
        return this;
    }
}
