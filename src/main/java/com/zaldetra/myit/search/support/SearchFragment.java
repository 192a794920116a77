/*
 * Runs a knowledge search for a query through the data provider and lists the hits, with a radio
 * group that narrows them to all, action or resource results. search() decides whether a fetch is
 * needed, startSearch() sends the request, and its callback stores the results and calls update().
 * update() sorts the results, enables the filter buttons, filters by the checked button, hands
 * that subset to the adapter and resizes the list. The full result list and the last query are
 * kept in the instance state, so a recreated fragment redraws the old results and skips a new
 * request when search() is called again with the same query. onCreateView must run before
 * search(), resetSearch() or the callback, because they use the views it looks up.
 */
package com.zaldetra.myit.search.support;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.activities.WebViewActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.filter.FilterBy;
import com.zaldetra.myit.filter.support.SearchActionsCriterion;
import com.zaldetra.myit.filter.support.SearchAllCriterion;
import com.zaldetra.myit.filter.support.SearchResourcesCriterion;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.LaunchHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends Fragment
        implements RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    public static String TAG = SearchFragment.class.getSimpleName();
    private static final String EXTRA_QUERY = "extra.query";
    private static final String EXTRA_RESULTS = "extra.results";

    private DataProvider mDataProvider;
    private View mProgress;
    private View mNoResults;
    private ViewGroup mSearchResultsHeader;
    private RadioGroup mSearchResultsRadioGroup;
    private RadioButton mSearchResultsActions;
    private RadioButton mSearchResultsResources;

    private ListView mSearchList;
    private SupportSearchResultsAdapter mSearchResultsAdapter;

    /**
     * Query last sent to the provider, or accepted from the restored state; it is what
     * onSaveInstanceState writes out.
     */
    private String mQuery;
    /**
     * Query read back from the saved state; search() compares against it to reuse restored results
     * and clears it once a new search starts.
     */
    private String mSavedQuery;

    /**
     * Full, score-sorted result list; it is declared as an ArrayList because
     * Bundle.putParcelableArrayList needs one.
     */
    private ArrayList<SupportSearchResult> mSearchResults = new ArrayList<SupportSearchResult>();
    /**
     * Subset shown under the checked filter, in the same order as the adapter rows, so onItemClick
     * can index it by list position.
     */
    private List<SupportSearchResult> mFilteredSearchResults = new ArrayList<>();

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support_search, container, false);
        mDataProvider = DataProviderFactory.create();

        mProgress = v.findViewById(R.id.search_progress);
        mNoResults = v.findViewById(R.id.search_no_results);
        mSearchResultsHeader = (ViewGroup) v.findViewById(R.id.search_results_header);
        mSearchResultsRadioGroup = (RadioGroup) v.findViewById(R.id.search_results_radio_group);
        mSearchResultsRadioGroup.setOnCheckedChangeListener(this);
        mSearchResultsActions = (RadioButton) v.findViewById(R.id.search_results_actions);
        mSearchResultsResources = (RadioButton) v.findViewById(R.id.search_results_resources);

        mSearchList = (ListView) v.findViewById(R.id.search_results_list);
        mSearchResultsAdapter = new SupportSearchResultsAdapter(getActivity());
        mSearchList.setAdapter(mSearchResultsAdapter);
        mSearchList.setOnItemClickListener(this);

        // Only a recreated fragment redraws here; a fresh one waits for search().
        if (savedInstanceState != null) {
            mSavedQuery = savedInstanceState.getString(EXTRA_QUERY);
            mSearchResults = savedInstanceState.getParcelableArrayList(EXTRA_RESULTS);
            update(mSearchResults);
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_QUERY, mQuery);
        outState.putParcelableArrayList(EXTRA_RESULTS, mSearchResults);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        update(mSearchResults);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches this list because the converter makes exactly one adapter row per
        // filtered result, in order; types other than the three below do nothing.
        SupportSearchResult item = mFilteredSearchResults.get(position);
        switch (item.type) {
            case SupportSearchResult.TYPE_RKM: {
                LaunchHelper.showRkm(getActivity(), item.providerSourceName, item.id);
                break;
            }
            case SupportSearchResult.TYPE_HOW_TO: {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("howto_item_id", item.id);
                startActivity(intent);
                break;
            }
            case SupportSearchResult.TYPE_SRD: {
                Intent intent = new Intent(getActivity(), CreateServiceRequestActivity.class);
                intent.putExtra("srd_id", item.id);
                startActivity(intent);
                break;
            }
        }
    }

    public void resetSearch() {
        showProgress(false);
        showSearchResults(false);
        showNoSearchResults(false);
        mQuery = "";
        mSearchResults.clear();
    }

    public void search(String query) {
        // The fetch is skipped only when the query equals the restored one and restored results
        // exist; the else branch just records the query so it is saved again.
        if (mSavedQuery == null || !mSavedQuery.equals(query) || mSearchResults.isEmpty()) {
            mSavedQuery = null;
            showNoSearchResults(false);
            showProgress(true);
            // Resetting the filter to All fires onCheckedChanged when another button was selected,
            // which redraws the current results before the new ones arrive.
            mSearchResultsRadioGroup.check(R.id.search_results_all);
            startSearch(query);
        } else {
            mQuery = query;
        }
    }

    private void showProgress(boolean isVisible) {
        mProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void startSearch(String query) {
        if (!DetectNetworkConnection.isNetworkAvailable(getActivity())) {
            showProgress(false);
            return;
        }

        // Queries under three characters send no request; for example "ab" only hides the spinner
        // and leaves mQuery unchanged.
        if (query == null || query.length() < 3) {
            showProgress(false);
            return;
        }

        mDataProvider.knowledgeSearch(new DataListener<List<SupportSearchResult>>() {
            @Override
            public void onSuccess(List<SupportSearchResult> result) {
                // The provider's list must be an ArrayList for this cast to succeed and for the
                // list to be saved in the Bundle later.
                mSearchResults = (ArrayList<SupportSearchResult>) result;
                update(mSearchResults);
                showProgress(false);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                showProgress(false);
            }
        }, query);
        // Set as soon as the request is sent, before the callback, so a state save in between
        // already holds this query.
        mQuery = query;
    }


    private void update(List<SupportSearchResult> results) {
        // An empty list shows the no-results view and hides the header and list, leaving the
        // filter buttons and adapter as they were.
        if (results.size() > 0) {
            showNoSearchResults(false);
            showSearchResults(true);
            // Sorts in place by descending score, so the saved list keeps this order too.
            Collections.sort(results);
            updateFilters(results);
            // Cleared and refilled rather than replaced, keeping the same object that onItemClick
            // reads.
            mFilteredSearchResults.clear();
            mFilteredSearchResults.addAll(
                    filterSearchResults(results,
                            getFilterById(mSearchResultsRadioGroup.getCheckedRadioButtonId())));
            mSearchResultsAdapter.setItems(SearchResultConverter.toList(mFilteredSearchResults));
            setListViewHeightBasedOnChildren(mSearchList);
        } else {
            showNoSearchResults(true);
            showSearchResults(false);
        }
    }

    private void showSearchResults(boolean isVisible) {
        showSearchResultsHeader(isVisible);
        mSearchList.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void showSearchResultsHeader(boolean isVisible) {
        mSearchResultsHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void showNoSearchResults(boolean isVisible) {
        mNoResults.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void updateFilters(List<SupportSearchResult> searchResult) {
        SearchActionsCriterion<SupportSearchResult> actionsCriterion = new SearchActionsCriterion<>();
        List<SupportSearchResult> resultActions = actionsCriterion.meetCriteria(searchResult);

        SearchResourcesCriterion<SupportSearchResult> resourcesCriterion = new SearchResourcesCriterion<>();
        List<SupportSearchResult> resultResources = resourcesCriterion.meetCriteria(searchResult);

        // A filter button is disabled when its criterion matches nothing; its checked state is not
        // changed.
        mSearchResultsActions.setEnabled(resultActions.size() > 0);
        mSearchResultsResources.setEnabled(resultResources.size() > 0);
    }

    private List<SupportSearchResult> filterSearchResults(List<SupportSearchResult> searchResults, FilterBy filterBy) {
        return getCriteriaByFilter(filterBy).meetCriteria(searchResults);
    }

    private Criteria<SupportSearchResult> getCriteriaByFilter(FilterBy filterBy) {
        switch (filterBy) {
            case ALL:
                return new SearchAllCriterion<>();
            case ACTIONS:
                return new SearchActionsCriterion<>();
            case RESOURCES:
                return new SearchResourcesCriterion<>();
            default:
                throw new IllegalArgumentException("Unsupported filterBy value: " + filterBy);
        }
    }

    private FilterBy getFilterById(int id) {
        switch (id) {
            case R.id.search_results_all:
                return FilterBy.ALL;
            case R.id.search_results_actions:
                return FilterBy.ACTIONS;
            case R.id.search_results_resources:
                return FilterBy.RESOURCES;
            // Any other id throws, including -1, which RadioGroup returns when no button is
            // checked.
            default:
                throw new IllegalArgumentException("Unknown id, there is no corresponding filter type");
        }
    }

    //this method make it work the same way as ListView in ScrollView
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // Adds up the height of every row so the list can be sized to show all of them at once.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            // A zero measure spec for both sides is UNSPECIFIED, so each row reports its natural
            // size.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // The height never drops below 600 px, so the 304 px in the example above becomes 600.
        if (params.height < 600)
            params.height = 600;
        listView.setLayoutParams(params);
    }
}
