/*
 * Copies a network-loaded service broker request into a ServiceRequestInfo model. It converts the
 * request's timestamps to milliseconds and builds a localized turnaround-time label from the
 * application's plural resources. The caller supplies the target object and bind fills it in
 * place. SbeRequestDataLoader calls bind once a request has been fetched.
 */
package com.zaldetra.myit.datamodels;

import android.content.res.Resources;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.requestdetails.ServiceBrokerRequest;
import com.zaldetra.myit.util.DetailsUtils;

/**
 * Binds SB Data with Service Request Data Model
 */
public class SbeDataBinder {

    /**
     * The private constructor blocks instantiation, so the class is used only through the static
     * bind method.
     */
    private SbeDataBinder(){}

    /**
     * Both arguments are dereferenced at once, so neither may be null. Every field set here
     * overwrites what the target held, and needsAttention is always forced to false.
     */
    public static void bind(ServiceBrokerRequest srdRequest, ServiceRequestInfo pairs){
        pairs.setSrdID(srdRequest.getServiceId());
        pairs.setStatusCode(srdRequest.getStatus());
        pairs.setStatusReason(srdRequest.getStatusReason());
        pairs.setRequestTitle(srdRequest.getTitle());
        // The long literal keeps the product in long arithmetic even if the getter returns an int,
        // so large seconds values don't overflow; for example, 1500 s becomes 1,500,000 ms.
        pairs.setSubmittedTime(srdRequest.getCreateDate() * 1000L);
        pairs.setLastUpdatedTime(srdRequest.getModifiedDate() * 1000L);
        pairs.setExpectedCompletionTime(srdRequest.getExpectedDate() * 1000L);
        pairs.setCompletionTime(srdRequest.getCompleteTime() * 1000L);
        pairs.setServiceId(srdRequest.getServiceId());
        pairs.setOrderId(srdRequest.getOrderId());
        pairs.setOrderDescription(srdRequest.getOrderDesc());
        pairs.setOriginRequestId(srdRequest.getServiceId());
        pairs.setRequestID(srdRequest.getId());
        pairs.setTurnAroundTime(srdRequest.getTurnaroundTime());
        pairs.setTurnAroundTimeUnits(srdRequest.getTurnaroundTimeUnits());
        pairs.setCanRequestAgain(srdRequest.isCanRequestAgain());

        // A zero turnaround skips the label entirely, leaving any earlier turnaround display text
        // on the target untouched.
        if(pairs.getTurnAroundTime() != 0){
            // No Context is passed in, so resources come from the application singleton.
            Resources resources = MyitApplication.getInstance().getResources();
            // The long is truncated to int because the plural lookup takes an int quantity.
            int value = (int)pairs.getTurnAroundTime();
            int pluralsResId = -1;
            switch (pairs.getTurnAroundTimeUnits()) {
                // (Minute, Hour, Day)
                case BaseDataLoader.MINUTES_UNIT:
                    pluralsResId = R.plurals.minute;
                    break;
                case BaseDataLoader.HOURS_UNIT:
                    pluralsResId = R.plurals.hour;
                    break;
                case BaseDataLoader.DAYS_UNIT:
                    pluralsResId = R.plurals.day;
                    break;
                default:
                    // Unknown unit: the plain number is shown
                    break;
            }
            String turnAroundTimeToDisplay;
            if (pluralsResId != -1) {
                // The first value picks the plural form and the second fills the format
                // placeholder; for example, 2 with the hours unit selects the plural hour string
                // formatted with 2.
                turnAroundTimeToDisplay = resources.getQuantityString(pluralsResId, value, value);
            } else {
                turnAroundTimeToDisplay = String.valueOf(value);
            }
            pairs.setTurnAroundTimeToDisplay(turnAroundTimeToDisplay);
        }

        // Get requested for request params
        pairs.setRequestedForLogin(srdRequest.getRequestedForLoginId());

        // Set the requested for and requested by
        pairs.setRequestedForFullName(DetailsUtils.prepareFullName(srdRequest.getRequestedForFirstName(), srdRequest.getRequestedForLastName()));
        pairs.setRequestedByFullName(DetailsUtils.prepareFullName(srdRequest.getRequestedByFirstName(), srdRequest.getRequestedByLastName()));
        pairs.setRequestedForFullName(DetailsUtils.prepareFullName(srdRequest.getRequestedForFirstName(), srdRequest.getRequestedForLastName()));
        pairs.setmRequestedForCompany(srdRequest.getRequestedForCompany());
        pairs.setRequestedForPhone(srdRequest.getRequestedForPhone());
        pairs.setRequestedForPhone(srdRequest.getRequestedForPhone());
        pairs.setRequestedForEMail(srdRequest.getRequestedForEmail());
        pairs.setQuantity(srdRequest.getQuantity());
        pairs.setCostValue(srdRequest.getCostValue());
        pairs.setRecurringCostValue(srdRequest.getRecurringCostValue());
        pairs.setCostSchedule(srdRequest.getCostSchedule());
        pairs.setCostCurrencyCode(srdRequest.getCostCurrencyCode());
        pairs.setBundleId(srdRequest.getBundleId());
        pairs.setBundleName(srdRequest.getBundleName());
        pairs.setNeedsAttention(false);
        // The request description shown to the user comes from the broker's excerpt text.
        pairs.setRequestDescription(srdRequest.getExcerpt());
        pairs.setImageUrl(srdRequest.getImageUrl());
        pairs.setAvailableActions(srdRequest.getAvailableActions());
        pairs.setFreeLabelText(srdRequest.getFreeLabelText());
    }
}
