package com.zaldetra.myit.util;

import java.util.Locale;

/**
 * The unit system of the default locale: imperial in the US, Liberia and Myanmar, metric elsewhere.
 */
public enum UnitLocale {
    Imperial, Metric;

    public static UnitLocale getDefault() {
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return Imperial;
        }
        return Metric;
    }
}
