/*
 * Builds display strings from app resources: plain lookups, a label followed by a plural item
 * count, and a rating sentence assembled from resource fragments.
 */
package com.zaldetra.myit.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;

public class StringResourceUtils {

    /**
     * Resolved when the class loads, so MyitApplication must be created before any method here is
     * used.
     */
    private static final Resources RESOURCES = MyitApplication.getInstance().getApplicationContext().getResources();

    @NonNull
    public static String getPluralString(int plurId, int count) {
        // The label and the plural text are joined with no separator, so any spacing must come
        // from the resources themselves.
        return getResource(plurId)
                        + RESOURCES.getQuantityString(R.plurals.quantityOfItemsForViewElement, count, count);
    }

    @NonNull
    public static String getResource(int resId) {
        return RESOURCES.getString(resId);
    }

    public static String getConcatWithSpace(String firstPart, String secondPart) {
        return firstPart + " " + secondPart;
    }

    /**
     * Picks one of three shapes. With reviews above zero, for example rating 4.5, max 5 and
     * reviews 12, it gives the rated, out-of and stars text around 4.5 and 5, followed by the
     * ratings plural for 12 in parentheses. With zero reviews and a positive rating, the
     * parenthesised part is dropped. In every other case, such as zero reviews and rating 0, the
     * rating is truncated to an int (0) and the parenthesised count is kept.
     */
    @NonNull
    public static String getFormattedRating(float rating, int max, int reviews) {
        String result;
        if (reviews > 0) {
            result = getResource(R.string.rating_bar_rated) + " " + rating + " " + getResource(R.string.rating_bar_out_of) + " " + max + " "
                            + getResource(R.string.rating_bar_stars) + ", (" + RESOURCES.getQuantityString(R.plurals.quantityOfRatings, reviews, reviews) + ")";
        } else if (reviews == 0 && rating > 0) {
            result = getResource(R.string.rating_bar_rated) + " " + rating + " " + getResource(R.string.rating_bar_out_of) + " " + max + " "
                            + getResource(R.string.rating_bar_stars);
        } else {
            result = getResource(R.string.rating_bar_rated) + " " + (int) rating + " " + getResource(R.string.rating_bar_out_of) + " " + max + " "
                            + getResource(R.string.rating_bar_stars) + ", (" + RESOURCES.getQuantityString(R.plurals.quantityOfRatings, reviews, reviews) + ")";
        }
        return result;
    }
}
