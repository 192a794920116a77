/*
 * Analytics event for the shopping cart menu. Its populate method turns one-time and recurring
 * price totals into cost, currency and item-count properties.
 */
package com.zaldetra.myit.util.analaytics.eventhandler;

import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.ProfilePrice;

import java.util.Map;

public class ShoppingCartEvent extends BaseEvent {


    public ShoppingCartEvent(Enum eventTypeEnum) {
        super(eventTypeEnum);
    }

    public void populateCartMenuOpenedProperties(ProfilePrice oneTimePriceO, ProfilePrice recurringPriceO, int totalItems) {


        // A missing price is reported as the string "0". Both price objects must be non-null,
        // since their getters are called directly.
        String recurringPrice = recurringPriceO.getPrice() != null?  recurringPriceO.getPrice() : "0";
        String oneTimePrice =  oneTimePriceO.getPrice() != null?  oneTimePriceO.getPrice() : "0";
        // The currency comes from the one-time price and falls back to the recurring price's
        // currency when that is null; it stays null if both are null.
        String currency = oneTimePriceO.getCurrency() != null? oneTimePriceO.getCurrency() : recurringPriceO.getCurrency();

        getProperties().put("Total recurring cost (month)", recurringPrice);
        getProperties().put("Total one-time cost", oneTimePrice);
        getProperties().put("Currency code", currency);
        getProperties().put("Number of items", totalItems );
    }

    @Override
    public String getEventName() {
        return ((EventTypeEnum) mEventTypeEnum).getEventName();
    }


    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }


    public enum EventTypeEnum {

        CART_MENU_OPENED("Cart Menu - Opened"),
        BEGIN_REQUEST("Cart Menu - Begin Request");


        private String eventName;

        EventTypeEnum(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

    }
}
