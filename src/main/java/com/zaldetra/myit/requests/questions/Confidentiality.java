/*
 * Confidentiality states that can be parsed from text without regard to case.
 */
package com.zaldetra.myit.requests.questions;

/**
 * Confidentiality support states.
 */
public enum Confidentiality {
    YES, OPTIONAL, UNSUPPORTED;

    /**
     * Matches a constant name ignoring case, so "optional" gives OPTIONAL, while null or unknown
     * text gives UNSUPPORTED.
     */
    public static Confidentiality getConfidentialityByString(String plainText) {
        for (Confidentiality confidentiality : Confidentiality.values()) {
            if (confidentiality.toString().equalsIgnoreCase(plainText)) {
                return confidentiality;
            }
        }
        return UNSUPPORTED;
    }

}
