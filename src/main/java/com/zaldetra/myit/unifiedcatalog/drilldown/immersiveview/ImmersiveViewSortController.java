/*
 * Fills the sort spinner from one of two string arrays, chosen by the full-catalog preference and
 * the SBE feature setting, and calls the listener on every selection. getChosenSort turns the
 * selected position into a SortBy value. It does this by reading the entry at that position from
 * the full array and comparing it with that array's first three entries.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zaldetra.myit.R;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.filter.unifiedcatalog.SortBy;

public class ImmersiveViewSortController {
    private final Activity mActivity;
    private final FilterApplyListener mListener;
    private final Spinner mSortSpinner;

    public ImmersiveViewSortController(Activity activity, FilterApplyListener listener) {
        mActivity = activity;
        mListener = listener;
        mSortSpinner = (Spinner) mActivity.findViewById(R.id.sort_spinner);

        SharedPreferences pref = mActivity.getSharedPreferences("UnifiedCatalog", Context.MODE_PRIVATE);
        boolean fullCatalogEnabled = pref.getBoolean("isFullCatalogEnabled", true);
        // Both conditions are required; if either is off, the shorter array is used and no default
        // selection is made.
        boolean shouldEnableCompanyPreferred
                = fullCatalogEnabled && FeatureSettingsHelper.isFeatureEnabled("SBE");

        String[] sortByItems;
        if (shouldEnableCompanyPreferred) {
            sortByItems = mActivity.getResources().getStringArray(R.array.unified_catalog_sort_spinner);
        } else {
            sortByItems = mActivity.getResources().getStringArray(R.array.unified_catalog_sort_spinner_sb_off);
        }

        ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, sortByItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSortSpinner.setAdapter(adapter);

        if (shouldEnableCompanyPreferred) {
            // Defaulting to "Company preferred" if the FF setting is enabled
            mSortSpinner.setSelection(sortByItems.length - 1);
        }

        mSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mListener.onApply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public SortBy getChosenSort() {
        SortBy result;
        // The position always indexes the full array, whichever array the spinner shows. The entry
        // at index 0 maps to A to Z, index 1 to Z to A, and index 2 to company preferred; any
        // other value throws.
        String[] spinnerValues = mActivity.getResources().getStringArray(R.array.unified_catalog_sort_spinner);
        String spinnerValue = spinnerValues[mSortSpinner.getSelectedItemPosition()];

        if (spinnerValue.equals(spinnerValues[0])) {
            result = SortBy.ALPHABETICALLY_A_Z;
        } else if (spinnerValue.equals(spinnerValues[1])) {
            result = SortBy.ALPHABETICALLY_Z_A;
        } else if (spinnerValue.equals(spinnerValues[2])) {
            result = SortBy.COMPANY_PREFERRED;
        } else {
            throw new IllegalStateException("Unknown spinner chosen value: " + spinnerValue);
        }

        return result;
    }
}
