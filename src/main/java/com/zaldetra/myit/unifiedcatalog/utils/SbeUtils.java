/*
 * Static helpers that fill TextViews for SBE services with provisioning-time (SLA) text or due
 * dates, prices and category lists, and pull error messages out of failed spice requests. In the
 * long price display, displayPriceLong first copies the one-time and recurring ProfilePrice
 * objects with copyPrice. calculatePriceWithRemovedItems then subtracts the cost of removed bundle
 * items from those copies through adjustTotalPrice and subtractString, and displaySplitColorText
 * renders each result. displayPrice handles a single price and falls back to
 * createCostStringWithPrice when no payment-type branch sets the text. The class keeps no state;
 * localizePaymentSchedule reads its strings from the application instance's resources.
 */
package com.zaldetra.myit.unifiedcatalog.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData.ProvisioningTime;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Category;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.ProfilePrice;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SubmitSbeRequestError;
import com.zaldetra.myit.spice.util.SpiceExceptionQualifier;
import com.zaldetra.myit.util.PriceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Provide utility methods for SBE services.
 *
 */
public final class SbeUtils {

    /*
     * Default private constructor, prevent object creation.
     */
    private SbeUtils() {
    }

    /**
     * Shows the short SLA text, such as a plural "day" string, and the optional clock icon
     * together, or hides both when there is no provisioning time. clockImage may be null; only the
     * text view is required.
     */
    public static void displaySLAShortText(ProvisioningTime provisioningTime, TextView tv, ImageView clockImage) {
        Context context = tv.getContext();
        if (provisioningTime != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(getSLATextShort(provisioningTime, context.getResources()));
            if (clockImage != null) {
                clockImage.setVisibility(View.VISIBLE);
            }
        } else {
            tv.setVisibility(View.GONE);
            if (clockImage != null) {
                clockImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Computes the expected completion date by adding the provisioning value, in its unit, to the
     * current time and formats it as month/day/two-digit year.
     */
    public static void displaySLADate(ProvisioningTime provisioningTime, TextView tv) {
        if (provisioningTime != null) {

            tv.setVisibility(View.VISIBLE);
            Calendar currentTime = Calendar.getInstance();
            // A value of 3 with unit DAY moves the calendar three dates ahead, and the formatter
            // prints that date. A unit other than MIN, HOUR or DAY leaves the current date
            // unchanged.
            SimpleDateFormat selectedDateFormat = new SimpleDateFormat("MM/dd/yy");

            switch (provisioningTime.getTimeUnit()) {
                case MIN:
                    currentTime.add(Calendar.MINUTE, provisioningTime.getValue());
                    break;
                case HOUR:
                    currentTime.add(Calendar.HOUR, provisioningTime.getValue());
                    break;
                case DAY:
                    currentTime.add(Calendar.DATE, provisioningTime.getValue());
                    break;
            }

            Context ctx = tv.getContext();
            // The two_strings pattern joins the "completed by" label and the formatted date into
            // one line.
            tv.setText(
                    String.format(
                            ctx.getString(R.string.two_strings),
                            ctx.getString(R.string.confirm_sla_completed_by),
                            selectedDateFormat.format(currentTime.getTime())
                    )
            );
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Long-form counterpart of displaySLAShortText, without the clock icon. It uses the longer
     * plural resources from getSLAText.
     */
    public static void displaySLALongText(ProvisioningTime provisioningTime, TextView tv) {
        Context context = tv.getContext();
        if (provisioningTime != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(getSLAText(provisioningTime, context.getResources()));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * The provisioning value is passed twice to getQuantityString: once to pick the plural form
     * and once as the format argument, so 1 and 5 can select different wordings. An unhandled unit
     * yields an empty string.
     */
    private static String getSLAText(ProvisioningTime provisioningTime, Resources resources) {
        String value;
        int time = provisioningTime.getValue();
        switch (provisioningTime.getTimeUnit()) {
            case DAY:
                value = resources.getQuantityString(R.plurals.profile_sla_days,
                        time,
                        time);
                break;
            case HOUR:
                value = resources.getQuantityString(R.plurals.profile_sla_hours,
                        time,
                        time);
                break;
            case MIN:
                value = resources.getQuantityString(R.plurals.profile_sla_minutes,
                        time,
                        time);
                break;
            default:
                value = "";
        }
        return value;
    }

    /**
     * Same selection as getSLAText, but with the shorter day, hour and minute plural resources.
     */
    private static String getSLATextShort(ProvisioningTime provisioningTime, Resources resources) {
        String value;
        int time = provisioningTime.getValue();
        switch (provisioningTime.getTimeUnit()) {
            case DAY:
                value = resources.getQuantityString(R.plurals.day,
                        time,
                        time);
                break;
            case HOUR:
                value = resources.getQuantityString(R.plurals.hour,
                        time,
                        time);
                break;
            case MIN:
                value = resources.getQuantityString(R.plurals.minute,
                        time,
                        time);
                break;
            default:
                value = "";
        }
        return value;
    }

    public static void displaySplitColorText(TextView tv, int color, String textOne, String textTwo) {

        tv.setVisibility(View.VISIBLE);
        // The whole text gets the gray base color first, and then only the tail is recolored by
        // the span below.
        tv.setTextColor(tv.getResources().getColor(R.color.bmc_gray_mine_shaft));

        Spannable newSpan = new SpannableString(String.format("%s %s", textOne, textTwo));
        // The span runs from textOne.length() to the end, so it covers the separating space and
        // textTwo. For example, "Cost:" plus "$10" gives "Cost: $10", with characters 5 to 9 ("
        // $10") in the given color.
        newSpan.setSpan(new ForegroundColorSpan(color),
                textOne.length(),
                newSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(newSpan);
    }

    /*
     * Returns a copy of a ProfilePrice object.
     */
    public static ProfilePrice copyPrice(ProfilePrice price) {

        // Always returns a new object. A null input gives an empty ProfilePrice rather than null,
        // so callers such as displayPriceLong always receive a non-null price to adjust.
        ProfilePrice priceCopy = new ProfilePrice();

        if (price != null) {
            // The payment schedule is copied only when present, so the copy keeps whatever default
            // the new ProfilePrice has.
            if (price.getPaymentSchedule() != null) {
                priceCopy.setPaymentSchedule(price.getPaymentSchedule());
            }
            priceCopy.setPrice(price.getPrice());
            priceCopy.setPaymentType(price.getPaymentType());
            priceCopy.setFreeLabelText(price.getFreeLabelText());
            priceCopy.setCurrency(price.getCurrency());
        }
        return priceCopy;
    }

    /**
     * Returns value minus minusValue times quantity, computed as doubles and turned back into
     * text. For example, "100", "15" and 2 give "70.0". A null minusValue returns value unchanged.
     * Non-numeric input makes parseDouble throw.
     */
    private static String subtractString(String value, String minusValue, long quantity) {
        if (minusValue == null) {
            return value;
        }

        double dValue = Double.parseDouble(value);
        dValue = dValue - (Double.parseDouble(minusValue) * quantity);
        return String.valueOf(dValue);
    }

    private static void adjustTotalPrice(ProfilePrice total, ProfilePrice item, long quantity) {

        // Totals without a payment type, or marked Free, keep their price. A null item contributes
        // nothing.
        if (total != null
                && total.getPaymentType() != null
                && total.getPaymentType() != SbeExtData.PaymentType.Free
                && item != null) {
            total.setPrice(
                    subtractString(
                            total.getPrice(),
                            item.getPrice(),
                            quantity));
        }
    }

    /**
     * Lowers the given totals in place by the cost of each bundled service whose id appears in the
     * profile's removed list. Callers pass copies so the profile's own prices are not altered.
     */
    public static void calculatePriceWithRemovedItems(SbeProfile service,
                                                      ProfilePrice otp,
                                                      ProfilePrice rp,
                                                      long parentQty) {

        List<String> removedItemList = service.getRemovedBundleItemList();
        if (removedItemList != null && removedItemList.size() > 0) {
            List<SbeProfile> removedItems = new ArrayList<>();
            // Ids are matched case-insensitively and only the first matching bundled service is
            // taken per id. An id listed twice adds that service twice, so its cost is subtracted
            // twice.
            for (String id : removedItemList) {
                for (SbeProfile svc : service.getBundledServices()) {
                    if (id.equalsIgnoreCase(svc.getId())) {
                        removedItems.add(svc);
                        break;
                    }
                }
            }

            for (SbeProfile bsvc : removedItems)

            {
                // Each removed item is charged at its minimum quantity scaled by the parent
                // quantity. With a minimum of 2 and parentQty 1, twice the item price is taken
                // off.
                long minQty = bsvc.getQuantity().getMin() * parentQty;

                ProfilePrice removeItemOtp = bsvc.getOneTimeCost();
                ProfilePrice removeItemRp = bsvc.getRecurringCost();

                if (otp != null) {
                    adjustTotalPrice(otp, removeItemOtp, minQty);
                }
                if (rp != null) {
                    adjustTotalPrice(rp, removeItemRp, minQty);
                }
            }
        }
    }

    /**
     * Build cost string and fill provided text views with accordingly text
     *
     * @param viewCost          - view to display cost info
     * @param viewRecurringCost - view to display cost info
     * @param price             - service price to be displayed
     */
    public static void displayPriceLong(TextView viewCost, TextView viewRecurringCost, SbeProfile price) {

        // Working on copies lets the removed-item subtraction change the displayed totals without
        // writing back into the profile.
        ProfilePrice otp = SbeUtils.copyPrice(price.getOneTimeCost());
        ProfilePrice rp = SbeUtils.copyPrice(price.getRecurringCost());

        // Removed bundle items affect the totals only when the profile is priced from its bundled
        // services.
        if (price.getUseBundledServicesCosts()) {
            SbeUtils.calculatePriceWithRemovedItems(price, otp, rp, 1);
        }
        int highItentityColor = ContextCompat.getColor(viewCost.getContext(), R.color.bmc_orange);

        boolean showOneTimePrice = true;
        // The one-time cost is shown only when it has a price string with a value above zero and a
        // currency, and is not marked Free. Otherwise its view is hidden.
        if (otp != null
                && (otp.getPrice() != null
                && otp.getPriceValue() > 0)
                && otp.getCurrency() != null
                && otp.getPaymentType() != SbeExtData.PaymentType.Free) {

            String oneTimePriceStr = PriceUtils.getLocalizedPrice(viewCost.getContext(), otp.getCurrency(), otp.getPrice());

            SbeUtils.displaySplitColorText(viewCost,
                    highItentityColor,
                    viewCost.getContext().getString(R.string.unified_catalog_sbe_one_time_cost),
                    oneTimePriceStr);
        } else {
            viewCost.setVisibility(View.GONE);
            showOneTimePrice = false;
        }

        boolean showRecurringPrice = true;
        // The second view is used for both Once and Recurring payment types. Once shows the bare
        // localized price, while Recurring appends "/" and the localized schedule, for example the
        // price followed by the monthly label.
        if (rp != null && (rp.getPaymentType() == SbeExtData.PaymentType.Once
                || rp.getPaymentType() == SbeExtData.PaymentType.Recurring)) {

            String recurringPriceStr;

            if (rp.getPaymentType() == SbeExtData.PaymentType.Once) {
                recurringPriceStr = PriceUtils.getLocalizedPrice(viewCost.getContext(),
                        rp.getCurrency(),
                        rp.getPrice());
            } else {
                recurringPriceStr = String.format("%s/%s",
                        PriceUtils.getLocalizedPrice(viewCost.getContext(), rp.getCurrency(), rp.getPrice()),
                        localizePaymentSchedule(rp.getPaymentSchedule()));
            }

            SbeUtils.displaySplitColorText(viewRecurringCost,
                    highItentityColor,
                    viewCost.getContext().getString(R.string.unified_catalog_sbe_recurring_cost),
                    recurringPriceStr);
        } else {
            viewRecurringCost.setVisibility(View.GONE);
            showRecurringPrice = false;
        }

        // no cost shown at all: fall back to the free label
        if (!showOneTimePrice && !showRecurringPrice && price.getPrice() != null
                && !TextUtils.isEmpty(price.getPrice().getFreeLabelText())) {
            // The free label reuses the recurring view, which was just hidden. It is made visible
            // again and reset to the gray base color, because displaySplitColorText is not used
            // here.
            viewRecurringCost.setVisibility(View.VISIBLE);
            viewRecurringCost.setText(price.getPrice().getFreeLabelText());
            viewRecurringCost.setTextColor(ContextCompat.getColor(viewCost.getContext(), R.color.bmc_gray_mine_shaft));
        }
    }


    /**
     * Displays a service price.
     *
     * @param tvPrice            - the price view
     * @param price              - a service price
     */
    public static void displayPrice(TextView tvPrice, ProfilePrice price) {
        tvPrice.setVisibility(View.VISIBLE);
        SbeExtData.PaymentType paymentType = price.getPaymentType();
        String priceSchedule = localizePaymentSchedule(price.getPaymentSchedule());

        String priceValue = price.getPrice();

        // A missing price string or a Free payment type means no formatted price is built, and
        // priceStr stays null.
        boolean isPriceIncorrect = priceValue == null || price.getPaymentType() == SbeExtData.PaymentType.Free;
        String priceStr = null;

        if (!isPriceIncorrect) {
            // Without a currency the raw price string is shown as is; otherwise PriceUtils
            // localizes it.
            priceStr = price.getCurrency() == null
                    ? String.valueOf(price.getPrice())
                    : PriceUtils.getLocalizedPriceWithoutFreeText(price.getCurrency(), price.getPrice());
        }

        // Stays true unless a branch below produces displayable text, which routes the view to the
        // cost-string fallback.
        boolean priceSkip = true;

        if (paymentType != null) {
            switch (paymentType) {
                case Once:
                    if (!isPriceIncorrect) {
                        tvPrice.setText(priceStr);
                        priceSkip = false;
                    }

                    break;
                case Recurring:
                    // A recurring price is written only when a schedule exists; otherwise it falls
                    // through to the fallback.
                    if (priceSchedule != null && !isPriceIncorrect) {
                        tvPrice.setText(String.format("%s/%s", priceStr, priceSchedule));
                        priceSkip = false;
                    }
                    break;
                case Free:

                    break;
                default:
                    // For any other payment type a usable price clears priceSkip, but no text is
                    // set in this branch.
                    priceSkip = isPriceIncorrect;
                    break;
            }
        } else { //non sbe service
            // Prices without a payment type are shown whenever the price string is non-empty, even
            // if it is zero.
            if (!TextUtils.isEmpty(price.getPrice())) {
                tvPrice.setText(PriceUtils.getLocalizedPriceWithoutFreeText(price.getCurrency(), price.getPrice()));
                priceSkip = false;
            }
        }

        if (priceSkip) {
            // The fallback shows the raw price if it is positive, otherwise the free label. When
            // neither exists, the view is hidden.
            String costStr = createCostStringWithPrice(price);
            if (TextUtils.isEmpty(costStr)) {
                tvPrice.setVisibility(View.GONE);
            } else {
                tvPrice.setText(costStr);
            }
        }
    }

    private static String createCostStringWithPrice(ProfilePrice price) {
        String costStr = null;
        // The price string is parsed as a float, so a value like "0" with a free label of "Free"
        // yields "Free". A non-numeric price makes parseFloat throw.
        boolean isPaid = price.getPrice() != null && Float.parseFloat(price.getPrice()) > 0;
        boolean isFree = !TextUtils.isEmpty(price.getFreeLabelText());
        if (isPaid) {
            costStr = String.valueOf(price.getPrice());
        } else if (isFree) {
            costStr = price.getFreeLabelText();
        }
        return costStr;
    }

    /*
     * Localized payment schedule string.
     */
    public static String localizePaymentSchedule(String paymentSchedule) {
        Resources resources = MyitApplication.getInstance().getResources();
        // Only the exact strings "Yearly" and "Monthly" are replaced by localized text. Any other
        // value, including null, is returned unchanged.
        if ("Yearly".equals(paymentSchedule)) {
            paymentSchedule = resources.getString(R.string.sbe_price_yearly);
        }
        if ("Monthly".equals(paymentSchedule)) {
            paymentSchedule = resources.getString(R.string.sbe_price_monthly);
        }
        return paymentSchedule;
    }

    /*
     * Extract error message from the server response of a spice exception.
     */
    public static String getServerErrorMessage(SpiceException exception, Resources resources) {
        String msg = "";
        // A network failure maps to the no-connectivity message. Otherwise the response body is
        // read as a SubmitSbeRequestError, and its message is used.
        if (SpiceExceptionQualifier.isNetworkConnectionException(exception)) {
            msg = resources.getString(R.string.no_internet_connectivity);
        } else {
            String error = SpiceExceptionQualifier.getResponseBodyAsString(exception);
            try {
                SubmitSbeRequestError errorObj = new Gson().fromJson(error, SubmitSbeRequestError.class);
                // When Gson yields no object, for example for an empty body, the raw body text is
                // returned instead.
                msg = errorObj != null ? errorObj.getMessage() : error;
            } catch (JsonSyntaxException e) {
                // A body that is not valid JSON is returned verbatim as the message.
                msg = error;
            }
        }
        return msg;
    }

    /*
     * Displays list of service categories.
     */
    public static void displayCategories(List<Category> categories, TextView categoriesTv) {
        // A null or empty list hides the view. Otherwise the names are joined with ", ", so
        // categories "A" and "B" show as "A, B".
        if (categories != null && categories.size() > 0) {
            StringBuilder categoryListBuilder = new StringBuilder();
            for (int i = 0; i < categories.size(); i++) {
                String categoryName = categories.get(i).getName();
                if (i == 0) {
                    categoryListBuilder.append(categoryName);
                } else {
                    categoryListBuilder.append(String.format(", %s", categoryName));
                }
            }
            categoriesTv.setText(categoryListBuilder.toString());
            categoriesTv.setVisibility(View.VISIBLE);
        } else {
            categoriesTv.setVisibility(View.GONE);
        }
    }
}
