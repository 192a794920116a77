/*
 * Maps icon keys to drawable resource ids with a fixed fallback, converts between dp and pixels,
 * builds a quoted, bracketed id list for a SQL query, and reads a tablet flag from resources. The
 * icon map is filled once in a static block and only read afterwards. All three public icon
 * getters share one lookup and the same fallback key.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zaldetra.myit.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Image and text helper.
 */
public class ResourceHelper
{
    /**
     * Read-only after class load; keys must match the lookup strings exactly, spelling included.
     */
    private static final Map<String, Integer> SRM_ICON_MAP;

    static {
        SRM_ICON_MAP = new HashMap<String, Integer>();
        SRM_ICON_MAP.put("assistant_categorysrd_account", R.drawable.assistant_categorysrd_account);
        SRM_ICON_MAP.put("assistant_categorysrd_businessanalytics", R.drawable.assistant_categorysrd_businessanalytics);
        SRM_ICON_MAP.put("assistant_categorysrd_cloud", R.drawable.assistant_categorysrd_cloud);
        SRM_ICON_MAP.put("assistant_categorysrd_collaboration", R.drawable.assistant_categorysrd_collaboration);
        SRM_ICON_MAP.put("assistant_categorysrd_computerhardware", R.drawable.assistant_categorysrd_computerhardware);
        SRM_ICON_MAP.put("assistant_categorysrd_computers", R.drawable.assistant_categorysrd_computers);
        SRM_ICON_MAP.put("assistant_categorysrd_computersoftware", R.drawable.assistant_categorysrd_computersoftware);
        SRM_ICON_MAP.put("assistant_categorysrd_conferenececall", R.drawable.assistant_categorysrd_conferenececall);
        SRM_ICON_MAP.put("assistant_categorysrd_crm", R.drawable.assistant_categorysrd_crm);
        SRM_ICON_MAP.put("assistant_categorysrd_datacenter", R.drawable.assistant_categorysrd_datacenter);
        SRM_ICON_MAP.put("assistant_categorysrd_defaultservicerequest", R.drawable.assistant_categorysrd_defaultservicerequest);
        SRM_ICON_MAP.put("assistant_categorysrd_email", R.drawable.assistant_categorysrd_email);
        SRM_ICON_MAP.put("assistant_categorysrd_employeeservices", R.drawable.assistant_categorysrd_employeeservices);
        SRM_ICON_MAP.put("assistant_categorysrd_facilities", R.drawable.assistant_categorysrd_facilities);
        SRM_ICON_MAP.put("assistant_categorysrd_finance", R.drawable.assistant_categorysrd_finance);
        SRM_ICON_MAP.put("assistant_categorysrd_form", R.drawable.assistant_categorysrd_form);
        SRM_ICON_MAP.put("assistant_categorysrd_identetyamp;accessmanagment", R.drawable.assistant_categorysrd_identityaccessmanagement);
        SRM_ICON_MAP.put("assistant_categorysrd_internet", R.drawable.assistant_categorysrd_internet);
        SRM_ICON_MAP.put("assistant_categorysrd_itsm", R.drawable.assistant_categorysrd_itsm);
        SRM_ICON_MAP.put("assistant_categorysrd_logistics", R.drawable.assistant_categorysrd_logistics);
        SRM_ICON_MAP.put("assistant_categorysrd_manufacturing", R.drawable.assistant_categorysrd_manufacturing);
        SRM_ICON_MAP.put("assistant_categorysrd_marketing", R.drawable.assistant_categorysrd_marketing);
        SRM_ICON_MAP.put("assistant_categorysrd_network", R.drawable.assistant_categorysrd_network);
        SRM_ICON_MAP.put("assistant_categorysrd_partners", R.drawable.assistant_categorysrd_partners);
        SRM_ICON_MAP.put("assistant_categorysrd_pasword", R.drawable.assistant_categorysrd_password);
        SRM_ICON_MAP.put("assistant_categorysrd_personalcomputing", R.drawable.assistant_categorysrd_personalcomputing);
        SRM_ICON_MAP.put("assistant_categorysrd_personalproductivity", R.drawable.assistant_categorysrd_personalproductivity);
        SRM_ICON_MAP.put("assistant_categorysrd_printing", R.drawable.assistant_categorysrd_printing);
        SRM_ICON_MAP.put("assistant_categorysrd_procurement", R.drawable.assistant_categorysrd_procurement);
        SRM_ICON_MAP.put("assistant_categorysrd_professionalservices", R.drawable.assistant_categorysrd_professionalservices);
        SRM_ICON_MAP.put("assistant_categorysrd_qualitycontrol", R.drawable.assistant_categorysrd_qualitycontrol);
        SRM_ICON_MAP.put("assistant_categorysrd_ramp;d", R.drawable.assistant_categorysrd_rampd);
        SRM_ICON_MAP.put("assistant_categorysrd_sales", R.drawable.assistant_categorysrd_sales);
        SRM_ICON_MAP.put("assistant_categorysrd_security", R.drawable.assistant_categorysrd_security);
        SRM_ICON_MAP.put("assistant_categorysrd_storage", R.drawable.assistant_categorysrd_storage);
        SRM_ICON_MAP.put("assistant_categorysrd_strategy", R.drawable.assistant_categorysrd_strategy);
        SRM_ICON_MAP.put("assistant_categorysrd_systemaccess", R.drawable.assistant_categorysrd_systemaccess);
        SRM_ICON_MAP.put("assistant_categorysrd_telecomunication", R.drawable.assistant_categorysrd_telecomunication);
        SRM_ICON_MAP.put("assistant_categorysrd_telephones", R.drawable.assistant_categorysrd_telephones);
        SRM_ICON_MAP.put("assistant_categorysrd_travel", R.drawable.assistant_categorysrd_travel);
        SRM_ICON_MAP.put("assistant_categorysrd_voicemail", R.drawable.assistant_categorysrd_voicemail);
        SRM_ICON_MAP.put("assistant_categorysrd_warehousemanagment", R.drawable.assistant_categorysrd_warehousemanagment);
    }

    public static int getCategoryIcon(String key)
    {
        // Category, definition and service request icons all resolve the same way, through the
        // same map and fallback.
        return getSrmIcon(key, "assistant_categorysrd_form");
    }

    public static int getServiceRequestDefinitionIcon(String key)
    {
        return getSrmIcon(key, "assistant_categorysrd_form");
    }

    public static int getServiceRequestIcon(String key)
    {
        return getSrmIcon(key, "assistant_categorysrd_form");
    }

    /**
     * A null key and an unknown key both fall back to defaultKey.
     */
    private static int getSrmIcon(String key, String defaultKey)
    {
        if (key == null)
            key = defaultKey;

        Integer icon = SRM_ICON_MAP.get(key);

        // The fallback key used by every caller is in the map, so icon is not null when it is
        // unboxed on return.
        if (icon == null)
            icon = SRM_ICON_MAP.get(defaultKey);

        return icon;
    }

    /**
     * This method converts dp unit to pixels
     */
    public static float dipToPixels(Context context, final float dipValue)
    {
        // Uses the framework conversion with the device's display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * This method converts pixel unit to dp
     */
    public static float pixelsToDip(Context context, final float pixelValue)
    {
        // Without usable resources or metrics, the value is returned unchanged as if the scale
        // were 1.
        if(context == null || context.getResources() == null
                || context.getResources().getDisplayMetrics() == null)
        {
            return pixelValue;
        }

        // Scale is densityDpi over the 160 dpi baseline. Example: 480 dpi gives 3, so 90 px
        // becomes 30 dp.
        final float scale = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return pixelValue / scale;
    }

    /**
     * Returns px value based on dp and device classes density.
     *
     * @param dp value in dp
     * @return pixels calculated based on dp and screen density
     */
    public static int getPixelsFromDp(Context context, float dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel.
        // Example: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Formats String into SQL query-compatible format.
     * Returns String formatted with brackets and wrapped with double quotes in given order.
     * If String[] array is empty, returns "()"
     *
     * @param IDs String[]
     * @return sqlFormattedString
     */
    public static String formatSQLQueryFromIdArray(String[] IDs)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(");

        // For an empty array the loop never runs, so the closing bracket must be added here.
        if (IDs.length == 0)
        {
            sb.append(")");
        }

        // Each id is wrapped in double quotes, and the closing bracket comes after the last id
        // instead of a comma. Example: {"a", "b"} gives ("a","b").
        for (int i = 0; i < IDs.length; i++)
        {
            sb.append("\"");
            // Double embedded quotes so an id cannot end the quoted value
            sb.append(String.valueOf(IDs[i]).replace("\"", "\"\""));
            sb.append("\"");
            if (i == IDs.length - 1)
            {
                sb.append(")");
            }
            else
            {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Returns whether the device is a tablet.
     *
     * @return boolean
     */
    public static boolean isTablet(Context mContext)
    {
        // The value comes from the boolean resource chosen for the device's configuration.
        return mContext.getResources().getBoolean(R.bool.isTablet);
    }

}
