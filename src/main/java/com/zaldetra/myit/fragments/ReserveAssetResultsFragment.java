/*
 * Shows a list of reservable asset results with a text box that filters them as the user types.
 * setData replaces the list and the time window and builds a fresh adapter, attaching it at once
 * only if the list view exists. Otherwise onCreateView attaches whichever adapter is current, and
 * onCreate rebuilds the adapter from whatever data and dates are stored at that point.
 */
package com.zaldetra.myit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ReserveAssetResultsArrayAdapter;
import com.zaldetra.myit.vo.ReserveAssetInfo;

import java.util.ArrayList;
import java.util.List;

public class ReserveAssetResultsFragment extends Fragment {
    private ListView assetListView;
    private EditText findEditText;
    /**
     * Starts empty so that onCreate can build an adapter before any results arrive.
     */
    private List<ReserveAssetInfo> data = new ArrayList<ReserveAssetInfo>();
    private ReserveAssetResultsArrayAdapter adapter;

    private long startDate;
    private long endDate;

    public ReserveAssetResultsFragment() {
    }

    /**
     * Each call builds a new adapter over the given list and dates rather than updating the old
     * one.
     */
    public void setData(List<ReserveAssetInfo> infos, long startDate, long endDate) {
        data = infos;
        this.startDate = startDate;
        this.endDate = endDate;
        this.adapter = new ReserveAssetResultsArrayAdapter(getActivity(),
            R.layout.reserve_asset_info_list_item, this.data, startDate, endDate);
        if (this.assetListView != null) {
            this.assetListView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If setData ran before this, the adapter is rebuilt from the list and dates that setData
        // stored.
        this.adapter = new ReserveAssetResultsArrayAdapter(getActivity(),R.layout.reserve_asset_info_list_item, this.data, startDate, endDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reserve_asset_results, container, false);

        this.assetListView = (ListView)rootView.findViewById(R.id.assetListView);
        this.assetListView.setAdapter(adapter);
        this.findEditText = (EditText)rootView.findViewById(R.id.findEditText);
        this.findEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the adapter by the whole current text, and the adapter's
                // filter decides which items match.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

}
