package com.zaldetra.myit.util;

import android.content.Context;

import com.zaldetra.myit.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class PriceUtils {

    private PriceUtils() {
        // to forbid instances
    }

    public static String getLocalizedPrice(Context context, String currencyCode, double price) {
        // The double overloads go through String.valueOf, so 12.5 becomes "12.5" and is then
        // parsed as a double.
        return getLocalizedPrice(context, currencyCode, String.valueOf(price), -1);
    }

    /**
     * Returns the price formatted for the default locale in the given currency,
     * or the "free" text when there is no positive price.
     *
     * @param fractionDigits how many digits to show after the decimal point
     */
    public static String getLocalizedPrice(Context context, String currencyCode, double price, int fractionDigits) {
        return getLocalizedPrice(context, currencyCode, String.valueOf(price), fractionDigits);
    }

    public static String getLocalizedPrice(Context context, String currencyCode, String price) {
        // -1 keeps the currency's default number of fraction digits.
        return getLocalizedPrice(context, currencyCode, price, -1);
    }

    /**
     * Returns the price formatted for the default locale in the given currency,
     * or the "free" text when there is no positive price.
     *
     * @param fractionDigits how many digits to show after the decimal point
     */
    public static String getLocalizedPrice(Context context, String currencyCode, String price, int fractionDigits) {
        String localizedPrice = createResultString(currencyCode, price, fractionDigits);

        return localizedPrice == null ? context.getString(R.string.free) : localizedPrice;
    }

    /**
     * Returns the price formatted for the default locale in the given currency,
     * or null when there is no positive price.
     */
    public static String getLocalizedPriceWithoutFreeText(String currencyCode, String price) {
        return createResultString(currencyCode, price, -1);
    }

    private static String createResultString(String currencyCode, String price, int fractionDigits) {
        String localizedPriceText = null;

        // A null code or price yields null, which getLocalizedPrice shows as the free text.
        if (currencyCode != null && price != null) {
            try {
                // An unknown currency code or non-numeric price text throws. Either falls back to
                // "price code", for example "abc USD".
                Currency currency = Currency.getInstance(currencyCode);
                // Separators and symbol placement come from the device locale, and the symbol
                // comes from the currency. For example 1234.5 USD under a US locale gives
                // "$1,234.50".
                NumberFormat defaultCurrencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
                defaultCurrencyFormat.setCurrency(currency);

                if (fractionDigits >= 0) {
                    defaultCurrencyFormat.setMaximumFractionDigits(fractionDigits);
                    defaultCurrencyFormat.setMinimumFractionDigits(fractionDigits);
                }

                // Parsed as a double, which keeps about 15 significant figures.
                double priceVal = Double.parseDouble(price);
                // Zero or negative prices yield null, which callers show as free.
                if (priceVal > 0) {
                    localizedPriceText = defaultCurrencyFormat.format(priceVal);
                }
            } catch (Exception el) {
                return String.format("%s %s", price, currencyCode);
            }
        }
        return localizedPriceText;
    }

}
