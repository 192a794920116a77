/*
 * Maps the numeric login-type codes in string form onto enum constants.
 */
package com.zaldetra.myit.data.model.request.login;

public enum LoginType {
    LOCAL,
    SAML;

    /**
     * "1" gives LOCAL and "2" gives SAML. Any other text, such as "3" or "", throws
     * IllegalArgumentException, and a null argument throws NullPointerException from the string
     * switch.
     */
    public static LoginType fromString(String loginType) {
        switch (loginType) {
            case "1":
                return LOCAL;
            case "2":
                return SAML;
            default:
                throw new IllegalArgumentException("Unsupported login type");
        }
    }
}
