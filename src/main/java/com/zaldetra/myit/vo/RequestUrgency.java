/*
 * Ties each urgency level to a numeric code and resolves a level from either that code or the
 * constant's name.
 */
package com.zaldetra.myit.vo;

/**
 * Urgency Enum
 */
public enum RequestUrgency {

    URGENT(1000),
    HIGH(2000),
    NORMAL(3000),
    LOW(4000),
    WRONG_CODE(-1);

    private final int mUrgencyCode;

    /**
     * Private constructor
     *
     * @param urgencyCode UrgencyCode
     */
    RequestUrgency(int urgencyCode) {
        mUrgencyCode = urgencyCode;
    }

    /**
     * @return The Urgency Code
     */
    public int getUrgencyCode() {
        return mUrgencyCode;
    }

    /**
     * Any unknown number falls back to WRONG_CODE, e.g. 2500 gives WRONG_CODE, as does -1 itself.
     */
    public static RequestUrgency getRequestUrgencyByCode(int urgencyCode) {
        for (RequestUrgency requestUrgency : RequestUrgency.values()) {
            if (requestUrgency.getUrgencyCode() == urgencyCode) {
                return requestUrgency;
            }
        }
        return WRONG_CODE;
    }

    /**
     * This compares the constant name, not the number: "high" gives HIGH, while "2000", null or an
     * unknown name give null.
     */
    public static RequestUrgency getRequestUrgencyByCode(String urgencyCode) {
        for (RequestUrgency requestUrgency : RequestUrgency.values()) {
            if (requestUrgency.toString().equalsIgnoreCase(urgencyCode)) {
                return requestUrgency;
            }
        }
        return null;
    }
}
