package com.zaldetra.myit.mystuff;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zaldetra.myit.R;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the status of a server.
 */
public enum ServerStatusEnum {

    /**
     * Gson maps the JSON string codes to these constants.
     */
    @SerializedName("-1")
    WARNING(-1),

    @SerializedName("10")
    AVAILABLE(10),

    @SerializedName("20")
    INFORMATION(20),

    @SerializedName("30")
    PERFORMANCE_ISSUE(30),

    @SerializedName("40")
    UNKNOWN(40),

    @SerializedName("50")
    MAINTENANCE(50),

    @SerializedName("60")
    DISRUPTION(60);

    private final int mCode;

    ServerStatusEnum(final int code) {
        mCode = code;
    }

    public Drawable getDrawable(final Context context) {
        final int id;
        switch (this) {
            case AVAILABLE:
            case INFORMATION:
                id = R.drawable.status_small_green;
                break;
            case MAINTENANCE:
            case UNKNOWN:
            case PERFORMANCE_ISSUE:
                id = R.drawable.status_small_orange;
                break;
            case DISRUPTION:
                id = R.drawable.status_small_red;
                break;
            default:
                id = R.drawable.status_small_orange;
        }
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * Returns status message for this status.
     *
     * @param context Android context
     * @return status message
     */
    public String getString(final Context context) {
        // sh_status_array is ordered Available, Degraded, Maintenance, Outage, Information, Unknown,
        // so each status picks its entry by position, not by its code.
        final String[] statusArray = context.getResources().getStringArray(R.array.sh_status_array);
        final int index;
        switch (this) {
            case AVAILABLE:
                index = 0;
                break;
            case PERFORMANCE_ISSUE:
                index = 1;
                break;
            case MAINTENANCE:
                index = 2;
                break;
            case DISRUPTION:
                index = 3;
                break;
            case INFORMATION:
                index = 4;
                break;
            default:
                index = 5;
        }
        return statusArray[index];
    }

    /**
     * Returns enum by status code.
     *
     * @param status status code
     * @return known status or UNKNOWN if status is unknown
     */
    public static ServerStatusEnum getServerStatusEnum(final int status) {
        // Only 10, 20, 30, 50 and 60 map to their own constants. Anything else, including -1 and
        // 40, returns UNKNOWN.
        switch (status) {
            case 10:
                return AVAILABLE;
            case 20:
                return INFORMATION;
            case 30:
                return PERFORMANCE_ISSUE;
            case 50:
                return MAINTENANCE;
            case 60:
                return DISRUPTION;
            default:
                return UNKNOWN;
        }
    }
}
