/*
 * Keeps rebranding label strings in a static map keyed by device type, with 0 for tablet and 1 for
 * mobile. The map is filled either from the rebranding settings content provider or from a list of
 * RebrandingSettings models. Both fill methods clear the map first, so only the last source loaded
 * is visible. getString picks the entry for the current device kind and applies the RTL prefix.
 * Until a fill method has run, every lookup returns null.
 */
package com.zaldetra.myit.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.model.settings.RebrandingSettings;
import com.zaldetra.myit.database.RebrandingSettingsTable;

import java.util.List;

public class RebrandingHelper {

    /**
     * Shared by all callers. Each value maps a column name to its label text, with DEVICETYPE
     * excluded.
     */
    private static final SparseArray<ContentValues> REBRANDING_MAP = new SparseArray<>();

    public static String getString(final Context context, final String key) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null!");
        }

        // The isTablet boolean resource decides which of the two device entries is read.
        final boolean isTablet =
                context.getResources().getBoolean(R.bool.isTablet);

        // device type 0 is the tablet entry, 1 the mobile one
        final ContentValues values =
                REBRANDING_MAP.get(isTablet ? 0 : 1);
        if (values != null) {
            // A missing key makes getAsString return null, and transformToRTLIfNeeded passes null
            // through, so callers get null either way.
            return RTLUtils.transformToRTLIfNeeded(values.getAsString(key));
        }
        return null;
    }

    public static void populateFromTable(Context context) {
        // Clearing first means a device type that is absent from the new data does not keep stale
        // labels.
        REBRANDING_MAP.clear();
        final Cursor cursor = context.getContentResolver().query(MyitContentProvider.CONTENT_REBRANDINGSETTINGS_URI, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                // When two rows share a device type, the later row replaces the earlier one in the
                // map.
                final int deviceType = cursor.getInt(cursor.getColumnIndexOrThrow("DEVICETYPE"));

                final ContentValues values = new ContentValues();

                // Sixteen label columns are copied by name. DEVICETYPE is used only as the map key
                // and is not stored in values.
                values.put("APPOINTMENTSDESCRIPTIONINSTRUCTIONS", cursor.getString(cursor.getColumnIndexOrThrow("APPOINTMENTSDESCRIPTIONINSTRUCTIONS")));
                values.put("APPOINTMENTSINAPPNAME", cursor.getString(cursor.getColumnIndexOrThrow("APPOINTMENTSINAPPNAME")));
                values.put("GETHELPMAXPRIORITYINDICATOR", cursor.getString(cursor.getColumnIndexOrThrow("GETHELPMAXPRIORITYINDICATOR")));
                values.put("GETHELPMINPRIORITYINDICATOR", cursor.getString(cursor.getColumnIndexOrThrow("GETHELPMINPRIORITYINDICATOR")));
                values.put("HOWTONEED", cursor.getString(cursor.getColumnIndexOrThrow("HOWTONEED")));
                values.put("MYREQUESTS", cursor.getString(cursor.getColumnIndexOrThrow("MYREQUESTS")));
                values.put("SERVICEDESKAPPOINTMENTS", cursor.getString(cursor.getColumnIndexOrThrow("SERVICEDESKAPPOINTMENTS")));
                values.put("SMTHNEED", cursor.getString(cursor.getColumnIndexOrThrow("SMTHNEED")));
                values.put("TOBEFIXED", cursor.getString(cursor.getColumnIndexOrThrow("TOBEFIXED")));
                values.put("UNIFIEDCATALOG", cursor.getString(cursor.getColumnIndexOrThrow("UNIFIEDCATALOG")));
                values.put("MYSTUFF", cursor.getString(cursor.getColumnIndexOrThrow("MYSTUFF")));
                values.put("CONTACTIT", cursor.getString(cursor.getColumnIndexOrThrow("CONTACTIT")));
                values.put("CATALOGITEMSSUPERBOXFILTERNAME", cursor.getString(cursor.getColumnIndexOrThrow("CATALOGITEMSSUPERBOXFILTERNAME")));
                values.put("ARTICLESUPERBOXFILTERNAME", cursor.getString(cursor.getColumnIndexOrThrow("ARTICLESUPERBOXFILTERNAME")));
                values.put("CATALOGITEMSFILTERNAME", cursor.getString(cursor.getColumnIndexOrThrow("CATALOGITEMSFILTERNAME")));
                values.put("ARTICLEFILTERNAME", cursor.getString(cursor.getColumnIndexOrThrow("ARTICLEFILTERNAME")));
                REBRANDING_MAP.put(deviceType, values);
            } while (cursor.moveToNext());
        }

        // Closing happens after the loop; a row without one of these columns throws from
        // getColumnIndexOrThrow before this line is reached.
        cursor.close();
    }

    public static void populateFromModel(List<RebrandingSettings> rebrandingSettingsList) {
        REBRANDING_MAP.clear();
        List<ContentValues> valuesList = RebrandingSettingsTable.createContentValues(rebrandingSettingsList);
        for (final ContentValues values : valuesList) {
            // The DEVICETYPE value is unboxed from the ContentValues entry and then removed. This
            // leaves each stored entry with the same label-only shape that populateFromTable
            // builds.
            int deviceType = (int) values.get("DEVICETYPE");
            values.remove("DEVICETYPE");
            REBRANDING_MAP.put(deviceType, values);
        }
    }
}
