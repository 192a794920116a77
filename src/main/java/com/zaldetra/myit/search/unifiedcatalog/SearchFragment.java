/*
 * Shows catalog search results for a query and lets the user narrow them with All, Items and
 * Resources radio buttons. search or refresh sends the query to the data provider; the listener
 * stores the raw array, and update filters it by the checked button, turns it into rows and hands
 * them to the adapter. The raw array and last query are saved across recreation, and a filter
 * change re-filters the cached array without a new request. Broadcasts announce the start and end
 * of loading.
 */
package com.zaldetra.myit.search.unifiedcatalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.filter.unifiedcatalog.AndCriteria;
import com.zaldetra.myit.filter.unifiedcatalog.FilterBy;
import com.zaldetra.myit.filter.unifiedcatalog.SearchAllCriterion;
import com.zaldetra.myit.filter.unifiedcatalog.SearchItemsCriterion;
import com.zaldetra.myit.filter.unifiedcatalog.SearchResourcesCriterion;
import com.zaldetra.myit.filter.unifiedcatalog.SourceTypeCriterion;
import com.zaldetra.myit.loading.ImpersonationLoadingActivity;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.QuickLinkExtData;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.analaytics.MyITGroupAnalytics;
import com.zaldetra.myit.util.analaytics.eventhandler.CatalogEvent;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private static final String LOG_TAG = SearchFragment.class.getSimpleName();

    private static final String BUNDLE_SEARCH_RESULT = "searchResult";
    private static final String BUNDLE_LAST_SEARCH_TEXT = "lastSearchText";

    /**
     * Unfiltered results of the last successful search; every filter change re-filters from this,
     * and it is the only result data saved in the bundle.
     */
    private CatalogSectionItem[] mRawResultList;
    /**
     * Filtered rows in the same order as the adapter's copy, so a click position indexes straight
     * into this list.
     */
    private List<SearchResultItem> mSearchResults; // processed
    private GlobalSearchResultsAdapter mSearchResultsAdapter;

    private DataProvider mDataProvider;
    /**
     * Text of the latest search, used both to skip a repeated search for the same text and as the
     * key when cancelling its pending request; set to null after a failed search.
     */
    private String mLastSearchRequestKey;
    private View mEmptyView;
    private View mSearchProgressBar;
    private ViewGroup mSearchResultsHeader;
    private RadioGroup mSearchResultsGroup;
    private RadioButton mSearchResultsItems;
    private RadioButton mSearchResultsResources;

    /**
     * Started in onStart with the activity and asked to stop in onStop when it is running.
     */
    private SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataProvider = DataProviderFactory.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());

        // Activate load icon
        Intent i = new Intent(ImpersonationLoadingActivity.IMPERSONATION_START_LOADING_KEY);
        getActivity().sendBroadcast(i);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }

        // Deactivate load icon
        Intent i = new Intent(ImpersonationLoadingActivity.IMPERSONATION_END_LOADING_KEY);
        getActivity().sendBroadcast(i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unified_catalog_search_result, container,
                false);

        ListView listView = (ListView) view.findViewById(R.id.search_results_list);
        mEmptyView = view.findViewById(R.id.empty_view);
        mSearchProgressBar = view.findViewById(R.id.search_progress_bar);
        mSearchResultsHeader = (ViewGroup) view.findViewById(R.id.search_results_header);
        mSearchResultsGroup = (RadioGroup) view.findViewById(R.id.search_results_radio_group);
        mSearchResultsGroup.setOnCheckedChangeListener(this);
        mSearchResultsItems = (RadioButton) mSearchResultsGroup.findViewById(R.id.search_results_items);
        mSearchResultsResources = (RadioButton) mSearchResultsGroup.findViewById(R.id.search_results_resources);

        mSearchResultsAdapter = new GlobalSearchResultsAdapter(getActivity());
        listView.setAdapter(mSearchResultsAdapter);
        listView.setOnItemClickListener(new SearchResultItemClickListener());

        // A fresh view shows the progress bar and no empty view, so it reads as loading rather
        // than as having no results.
        mEmptyView.setVisibility(View.GONE);
        mSearchProgressBar.setVisibility(View.VISIBLE);

        if (savedInstanceState != null) {
            // Restores the raw array and runs update so rows and filter buttons match it; the
            // array is null when no search had succeeded before saving, and update is then
            // skipped.
            mRawResultList = (CatalogSectionItem[]) savedInstanceState.getParcelableArray(BUNDLE_SEARCH_RESULT);
            if (mRawResultList != null) {
                update(Arrays.asList(mRawResultList));
            }
            // With the key restored, searching the same text again returns early and keeps the
            // restored rows.
            mLastSearchRequestKey = savedInstanceState.getString(BUNDLE_LAST_SEARCH_TEXT);
        }

        // Runs after the radio buttons are looked up, since it replaces their labels.
        makeLocalization();

        return view;
    }

    /**
     * Replaces each filter label with its rebranded text; a null or blank value leaves the
     * layout's label in place.
     */
    private void makeLocalization() {
        String NAME = "CATALOGITEMSFILTERNAME";
        String PRODUCT = RebrandingHelper.getString(getActivity(), NAME);
        if (PRODUCT != null && !PRODUCT.trim().isEmpty()) {
            mSearchResultsItems.setText(PRODUCT);
        }
        String NAME2 = "ARTICLEFILTERNAME";
        PRODUCT = RebrandingHelper.getString(getActivity(), NAME2);
        if (PRODUCT != null && !PRODUCT.trim().isEmpty()) {
            mSearchResultsResources.setText(PRODUCT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray(BUNDLE_SEARCH_RESULT, mRawResultList);
        outState.putString(BUNDLE_LAST_SEARCH_TEXT, mLastSearchRequestKey);
    }

    public void search(String text) {
        Log.d(LOG_TAG, "performOBOSearch: " + text);
        // Same text as the last search: nothing is cancelled or sent and the shown rows stay. For
        // example, searching "vpn" twice in a row sends one request.
        if (mLastSearchRequestKey != null && mLastSearchRequestKey.equals(text)) {
            return;
        }

        // Cancels the request pending under the previous text before the key moves to the new
        // text.
        mSpiceManager.cancel(CatalogSectionItem[].class, mLastSearchRequestKey);
        mLastSearchRequestKey = text;

        // Switches to the loading state: progress shown, empty view hidden but keeping its space,
        // header hidden and old rows cleared, so old results never show under a new query.
        mSearchProgressBar.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
        showSearchResultsHeader(false);
        mSearchResultsAdapter.setItems(new ArrayList<SearchResultItem>());

        // Logs a search event carrying the query; refresh does not log one.
        CatalogEvent catalogEvent = new CatalogEvent(CatalogEvent.EventTypeEnum.SEARCH_BAR_SEARCH);
        catalogEvent.populateSearchProperties(mLastSearchRequestKey);
        MyITGroupAnalytics.getInstance(getActivity().getApplication(), getActivity()).logEvent(catalogEvent.getEventName(), catalogEvent.getProperties());

        // While impersonation is on, the search runs for the impersonated person's user id;
        // otherwise null is passed.
        String targetUserId = null;
        if (MyitApplication.getPreferencesManager().isImpersonationOn()) {
            targetUserId = MyitApplication.getPreferencesManager().getImpersonationPerson().getUserId();
        }

        mDataProvider.searchCatalog(mSearchListener, mLastSearchRequestKey, targetUserId);
    }

    /**
     * Re-sends the last query with the same loading-state reset as search, but with no duplicate
     * check, no cancel and no analytics event; if the key is null, null is passed as the query.
     */
    public void refresh() {
        mSearchProgressBar.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
        showSearchResultsHeader(false);
        mSearchResultsAdapter.setItems(new ArrayList<SearchResultItem>());

        String targetUserId = null;
        if (MyitApplication.getPreferencesManager().isImpersonationOn()) {
            targetUserId = MyitApplication.getPreferencesManager().getImpersonationPerson().getUserId();
        }
        mDataProvider.searchCatalog(mSearchListener, mLastSearchRequestKey, targetUserId);
    }

    /**
     * Shared by search and refresh. Both callbacks return early when the fragment is no longer
     * added, since its activity and views cannot be relied on then.
     */
    private final DataListener<CatalogSectionItem[]> mSearchListener = new DataListener<CatalogSectionItem[]>() {
        @Override
        public void onSuccess(CatalogSectionItem[] catalogSectionItems) {
            if (!isAdded()) {
                return;
            }

            mRawResultList = catalogSectionItems;
            update(Arrays.asList(mRawResultList));

            // Deactivate impersonation icon here
            Intent i = new Intent(ImpersonationLoadingActivity.IMPERSONATION_END_LOADING_KEY);
            // Ends the loading indicator only after the rows are in place.
            getActivity().sendBroadcast(i);
        }

        @Override
        public void onError(ErrorCode errorCode) {
            if (!isAdded()) {
                return;
            }
            Log.d(LOG_TAG, "onRequestFailure");
            // Clearing the key lets the user retry the same text, which the duplicate check in
            // search would otherwise block. The previous raw array is kept, so a filter change
            // shows the rows of the last successful search.
            mLastSearchRequestKey = null;
            mSearchProgressBar.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
            Intent i = new Intent(ImpersonationLoadingActivity.IMPERSONATION_END_LOADING_KEY);
            getActivity().sendBroadcast(i);
        }
    };

    public void update(List<CatalogSectionItem> result) {
        // Each filter button is enabled only when its criterion matches at least one raw result;
        // All is left as it is.
        updateFilters(result);
        // The checked button must be one of the three filter ids, or getFilterById throws.
        FilterBy defaultFilter = getFilterById(mSearchResultsGroup.getCheckedRadioButtonId());
        List<CatalogSectionItem> filteredSearchResults = filterSearchResults(result, defaultFilter);

        mSearchProgressBar.setVisibility(View.INVISIBLE);
        mSearchResults = SearchResultConverter.toList(filteredSearchResults);
        mSearchResultsAdapter.setItems(mSearchResults);
        // The header follows the raw results while the empty view follows the filtered rows. For
        // example, 3 raw results with none matching Resources leave the header visible, so the
        // user can switch filters, and the empty view shown.
        showSearchResultsHeader(!result.isEmpty());

        mEmptyView.setVisibility(mSearchResults.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void updateFilters(List<CatalogSectionItem> result) {
        List<CatalogSectionItem> sbeResult = new SearchItemsCriterion<CatalogSectionItem>().meetCriteria(result);
        List<CatalogSectionItem> resourcesResult = new SearchResourcesCriterion<CatalogSectionItem>().meetCriteria(result);

        mSearchResultsItems.setEnabled(sbeResult.size() > 0);
        mSearchResultsResources.setEnabled(resourcesResult.size() > 0);
    }

    /**
     * Each call builds a new criterion for the filter; a value without a case throws
     * IllegalArgumentException.
     */
    private Criteria<CatalogSectionItem> getCriteriaByFilter(FilterBy filter) {
        switch (filter) {
            case ALL:
                return new SearchAllCriterion<CatalogSectionItem>();

            case ITEMS:
                return new SearchItemsCriterion<CatalogSectionItem>();

            case RESOURCES:
                return new SearchResourcesCriterion<CatalogSectionItem>();

            default:
                throw new IllegalArgumentException("Unsupported filterBy value: " + filter);
        }
    }

    /**
     * Shows or hides filters header
     */
    private void showSearchResultsHeader(boolean isVisible) {
        mSearchResultsHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Re-filters the cached raw array with the newly checked button; no request is sent.
        update(Arrays.asList(mRawResultList));
    }

    private List<CatalogSectionItem> filterSearchResults(List<CatalogSectionItem> searchResults, FilterBy filter) {
        List<Criteria<CatalogSectionItem>> criteriaList = new ArrayList<>();
        // A result is kept only if it passes both the source type criterion and the selected
        // filter's criterion.
        criteriaList.add(new SourceTypeCriterion());
        criteriaList.add(getCriteriaByFilter(filter));

        AndCriteria<CatalogSectionItem> andCriteria = new AndCriteria<>(criteriaList);
        return andCriteria.meetCriteria(searchResults);
    }

    /**
     * Returns a filter that corresponds to a filter id.
     * @param filterId filter id.
     * @return a filter that corresponds to {@code filterId}.
     */
    private FilterBy getFilterById(int filterId) {
        // Maps the three radio button ids to filter values; any other id throws.
        switch (filterId) {
            case R.id.search_results_all:
                return FilterBy.ALL;

            case R.id.search_results_items:
                return FilterBy.ITEMS;

            case R.id.search_results_resources:
                return FilterBy.RESOURCES;

            default:
                throw new IllegalArgumentException("Unknown id, there is no corresponding filter type");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Placed here so the hosting activity exists; the cast needs it to be an
        // AppCompatActivity.
        ToolbarHelper.setupImpersonationBar((AppCompatActivity) getActivity());
    }

    private class SearchResultItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from mSearchResults, which matches the adapter's order; a row without a
            // catalog item does nothing when clicked.
            SearchResultItem searchResultItem = mSearchResults.get(position);
            CatalogSectionItem catalogSectionItem = searchResultItem.getCatalogSectionItem();

            if (catalogSectionItem != null) {
                CatalogSourceType sourceType = catalogSectionItem.getSourceType();
                // Each source type opens its own screen through LaunchHelper or
                // UnifiedCatalogHelper; any other type shows a long toast naming it.
                switch (sourceType) {
                    case SRM:
                        LaunchHelper.createServiceRequest(view.getContext(),
                                catalogSectionItem.getExternalId());
                        break;
                    case QUICK_LINK:
                        QuickLinkExtData quickLinkExtData =
                                (QuickLinkExtData) catalogSectionItem.getExtData();
                        LaunchHelper.showUrlInWebview(view.getContext(), quickLinkExtData.getUrl());
                        break;
                    case RKM:
                        String rkID = catalogSectionItem.getExternalId();
                        // Removes every occurrence of "ks:rkm:" from the external id, so
                        // "ks:rkm:42" becomes "42", which is passed on with the provider source
                        // name.
                        rkID = rkID.replace("ks:rkm:", "");
                        LaunchHelper.showRkm(view.getContext(),
                                catalogSectionItem.getProviderSourceName(), rkID);
                        break;
                    case HOW_TO:
                        LaunchHelper.openHowTo(view.getContext(), catalogSectionItem.getExternalId());
                        break;
                    case SBE:
                        UnifiedCatalogHelper.onSBItemPressed(catalogSectionItem, view.getContext());
                        break;
                    default:
                        Toast.makeText(view.getContext(), "Unknown source type: " +
                                catalogSectionItem.getSourceType(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }
}
