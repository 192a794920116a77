/*
 * Lets the user pick the person on whose behalf a request is made. The choice comes from a
 * single-choice list that starts with the caller's own entry and any previous choice, and a
 * backend search can refill it. mOBOPersons is the working list, and the adapter holds a separate
 * copy of it, so each change to mOBOPersons is followed by clearing and refilling the adapter.
 * mSelectedPosition indexes that list and is what getSelectedUser reads, so it is reset whenever
 * search replaces the list. The search box shows only when the definition allows on-behalf-of
 * requests and the user holds the privilege, and the list and index survive recreation through the
 * saved-instance bundle.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.EditOboPersonActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.SrdHidingData;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class SearchOBOPersonFragment extends Fragment {
    /**
     * Minimum text length before typing triggers a search; submitting a query ignores this limit.
     */
    public static int MIN_CHAR_FOR_SEARCH = 3;
    private static final String BUNDLE_OBO_LIST = "obo_list";
    private static final String BUNDLE_SELECTED_POSITION = "selected_position";
    /**
     * Request code that routes the edit screen's result back into onActivityResult.
     */
    private static final int REQUEST_EDIT_OBO_PERSON = 16;

    private ListView searchResultList;
    private SearchView searchText;
    private OBOPersonArrayAdapter mAdapter;
    private DataProvider mDataProvider;
    private TextView oboMessageTextView;
    private SrdHidingData mSrdHidingData;
    private boolean mSrdHasObo;
    private OBOPerson mOboMyself;
    /**
     * Index of the checked row in mOBOPersons and in the adapter's copy; ListView.INVALID_POSITION
     * after a search until the user taps a row.
     */
    private int mSelectedPosition;
    private ArrayList<OBOPerson> mOBOPersons;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search_obo_person, container, false);
        mDataProvider = DataProviderFactory.create();
        oboMessageTextView = (TextView) rootView.findViewById(R.id.oboMessageTextView);
        mOboMyself = getActivity().getIntent().getParcelableExtra("obo_myself_data");
        mSrdHidingData = getActivity().getIntent().getParcelableExtra("srd_hiding_data");
        mSrdHasObo = getActivity().getIntent().getBooleanExtra("srd_has_obo", false);
        OBOPerson prevOBOPerson = getActivity().getIntent().getParcelableExtra("obo_prev_obo_person_data");

        // After recreation the saved list and index take precedence over the intent extras, so
        // edits and search results made before the restart are kept.
        if (savedInstanceState != null) {
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION);
            mOBOPersons = savedInstanceState.getParcelableArrayList(BUNDLE_OBO_LIST);
        } else {
            // A list passed in by the caller is used as it is; only when none is given does the
            // list start with the caller's own entry, if there is one.
            mOBOPersons = getActivity().getIntent().getParcelableArrayListExtra("editing_obo_list");
            if (mOBOPersons == null) {
                mOBOPersons = new ArrayList<OBOPerson>();
                if (mOboMyself != null) {
                    mOBOPersons.add(mOboMyself);
                }
            }
            // The previous choice is appended and selected only if it is neither the caller nor
            // already listed; e.g. list [me] with prev = X gives [me, X] and index 1. If X was
            // already in a passed-in list, the selection falls to 0 and not to X's index.
            if (prevOBOPerson != null && !prevOBOPerson.equals(mOboMyself) && !mOBOPersons.contains(prevOBOPerson)) {
                mOBOPersons.add(prevOBOPerson);
                mSelectedPosition = mOBOPersons.indexOf(prevOBOPerson);
            } else {
                mSelectedPosition = 0;
            }
        }

        initializeSearchText(rootView);
        initializeSearchResultList(rootView);
        // Expands the search field so it is ready for input as soon as the screen opens.
        searchText.setIconified(false);

        return rootView;
    }

    /**
     * Reads the row at the stored index from the list view's adapter, whose contents match
     * mOBOPersons after every refill.
     */
    public OBOPerson getSelectedUser() {
        return (OBOPerson) searchResultList.getItemAtPosition(mSelectedPosition);
    }

    public ArrayList<OBOPerson> getOBOPersons() {
        return mOBOPersons;
    }

    private void initializeSearchResultList(View rootView) {
        searchResultList = (ListView) rootView.findViewById(R.id.personList);
        // The adapter gets its own copy, so later changes to mOBOPersons reach the screen only
        // when the adapter is cleared and refilled.
        mAdapter = new OBOPersonArrayAdapter(getActivity(), R.layout.obo_user_list_item, new ArrayList<OBOPerson>(mOBOPersons), mSrdHidingData);
        searchResultList.setAdapter(mAdapter);
        searchResultList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Re-checks the restored or initial selection so the list opens with that row marked.
        searchResultList.setItemChecked(mSelectedPosition, true);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Only the index is kept; getSelectedUser looks the person up again from it.
                mSelectedPosition = position;
            }
        };
        searchResultList.setOnItemClickListener(onItemClickListener);

        mAdapter.setOnEditClickListener(new OBOPersonArrayAdapter.OnEditPersonClickListener() {
            @Override
            public void onPersonEditClick(OBOPerson oboPerson) {
                // Opens the editor for one row; its result returns to onActivityResult under
                // REQUEST_EDIT_OBO_PERSON.
                Intent intent = new Intent(getActivity(), EditOboPersonActivity.class);
                intent.putExtra("obo_person", oboPerson);
                intent.putExtra("srd_hiding_data", mSrdHidingData);
                startActivityForResult(intent, REQUEST_EDIT_OBO_PERSON);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_OBO_PERSON && resultCode == Activity.RESULT_OK) {
            OBOPerson changedOboPerson = data.getParcelableExtra("obo_person");
            if (changedOboPerson != null) {
                String login = changedOboPerson.getUserId();
                // Matches the edited person back by user id and replaces the first entry with that
                // id; entries with a null id never match, and an unmatched result leaves the list
                // as it was.
                for (int i = 0; i < mOBOPersons.size(); i++) {
                    String personLogin = mOBOPersons.get(i).getUserId();
                    if (personLogin != null && personLogin.equals(login)) {
                        mOBOPersons.set(i, changedOboPerson);
                        break;
                    }
                }
            }
            // The adapter is refilled even when no person came back, and mSelectedPosition stays
            // valid because replacing an entry in place shifts no indexes.
            mAdapter.clear();
            mAdapter.addAll(new ArrayList<>(mOBOPersons));
        }
    }

    private void updateSearchResult(List<OBOPerson> oboPersons, boolean isError) {
        // The no-match text appears only for a successful empty result; on error performSearch has
        // already set the backend error text.
        if (CollectionUtils.isEmpty(oboPersons) && !isError) {
            oboMessageTextView.setVisibility(View.VISIBLE);
            oboMessageTextView.setText(R.string.obo_search_no_match_found);
        }

        // Results replace the previous list, and the caller's own entry is put back first; e.g.
        // two hits give [me, hit1, hit2], and an error leaves just [me].
        mOBOPersons.clear();
        if (mOboMyself != null) {
            mOBOPersons.add(mOboMyself);
        }
        if (oboPersons != null) {
            mOBOPersons.addAll(oboPersons);
        }

        mAdapter.clear();
        mAdapter.addAll(new ArrayList<>(mOBOPersons));
        // The old index points into the replaced list, so nothing stays selected until a tap.
        mSelectedPosition = ListView.INVALID_POSITION;
        searchResultList.clearChoices();
    }

    private void initializeSearchText(View rootView) {
        searchText = (SearchView) rootView.findViewById(R.id.searchText);
        searchText.setIconifiedByDefault(false);
        searchText.setQueryHint(getResources().getString(R.string.reserve_asset_find));
        searchText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                performSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // With the limit at 3, typing "ab" does nothing and keeps the last results, while
                // "abc" and every longer text start a new search.
                if (newText.length() >= MIN_CHAR_FOR_SEARCH) {
                    performSearch(newText);
                }
                return true;
            }
        });

        // Unless both flags hold, the search box is hidden and the user can choose only from the
        // preset list.
        boolean hasPrivilege = MyitApplication.getPreferencesManager().hasOboPrivileges();
        if (mSrdHasObo && hasPrivilege) {
            searchText.setVisibility(View.VISIBLE);
        } else {
            searchText.setVisibility(View.GONE);
        }
    }

    public void performSearch(String queryText) {
        mDataProvider.searchOBOPerson(new DataListener<List<OBOPerson>>() {
            @Override
            public void onSuccess(List<OBOPerson> data) {
                // Hides an earlier message first, so updateSearchResult can show the no-match text
                // on an empty result.
                oboMessageTextView.setVisibility(View.GONE);
                updateSearchResult(data, false);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // The error text is set here because updateSearchResult shows the no-match text
                // only on success.
                oboMessageTextView.setVisibility(View.VISIBLE);
                oboMessageTextView.setText(R.string.obo_backend_error);
                updateSearchResult(null, true);
            }
        }, queryText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the working list, not the adapter's copy; the two match after each refill.
        outState.putParcelableArrayList(BUNDLE_OBO_LIST, mOBOPersons);
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
    }
}
