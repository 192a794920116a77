package com.zaldetra.myit.data.model;

/**
 * Action of a service or of a floor map asset (ServiceAvailabilityAction attributes: id, name,
 * actionType, actionValue, tag and the dates).
 */
public class Action extends BaseItem {

    private String name;
    private int actionType;
    private String actionValue;
    private String tag;

    public String getName() {
        return name;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public String getTag() {
        return tag;
    }
}
