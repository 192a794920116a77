/*
 * Lets a user pick a person from a list, either to act on behalf of (OBO mode) or as a delegation
 * alternate (create or update mode). The hosting activity's intent supplies the signed-in user
 * ("myself"), an earlier pick, the delegation dates and a mode string. onCreateView builds the
 * list from these plus up to three recent picks, which are stored as JSON in SharedPreferences.
 * performPersonSearch routes a search to the DataProvider, and the results replace the list with
 * myself kept first. A click either returns the person to the caller, opens a date picker, or
 * sends an alternate update, and the activity then finishes.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.DelegationDatePickActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.approval.AlternateRequest;
import com.zaldetra.myit.data.model.response.Alternate;
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.vo.OBOPerson;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.CollectionUtils;

/**
 * Impersonation OBO Search fragment.
 */
public class ImpersonationOBOSearchFragment extends Fragment {

    /**
     * Intent extra keys for the delegation start and end times; both are read with a default of 0
     * when absent.
     */
    public static final String DELEGATION_START_TIME = "delegation_start_time";
    public static final String DELEGATION_END_TIME = "delegation_end_time";
    /**
     * Extra key under which the chosen person's user id is passed to the date picker.
     */
    public static final String USER_ID = "alternate_user_id";
    /**
     * Request code for the date picker; onActivityResult passes any result with this code on to
     * the hosting activity.
     */
    public static final int DELEGATION_REQUEST_CODE = 22332;
    /**
     * Result codes for the delegation flow; updateAlternateUser finishes with
     * DELEGATION_RESULT_CODE_PERSON_EDITED.
     */
    public static final int DELEGATION_RESULT_CODE_CREATED = 111;
    public static final int DELEGATION_RESULT_CODE_TIME_EDITED = 222;
    public static final int DELEGATION_RESULT_CODE_PERSON_EDITED = 333;
    /**
     * Extra keys of that result: the new person's display name and myself's display name.
     */
    public static final String DELEGATION_RESULT_INTENT_CODE_PERSON_FIRST_EDITED = "personFirstEdited";
    public static final String DELEGATION_RESULT_INTENT_CODE_PERSON_SECOND_EDITED = "personSecondEdited";
    public static final String DELEGATION_RESULT_INTENT_CODE_TIME_EDITED = "timeEdited";

    /**
     * Picker modes; each one maps to the string that arrives in the person_picker_action_mode
     * extra and to the base of its preference file name.
     */
    public enum VIEW_TYPE {
        OBO {
            @Override
            public String getPrefKey() {
                return IMPERSONATION_PREF;
            }
        }, DELEGATION_CREATE {
            @Override
            public String getPrefKey() {
                return DELEGATION_CREATE_PREF;
            }
        }, DELEGATION_UPDATE {
            @Override
            public String getPrefKey() {
                return DELEGATION_UPDATE_PREF;
            }
        };

        public abstract String getPrefKey();
    }

    private final static String BUNDLE_OBO_LIST = "obo_list";
    private final static String BUNDLE_SELECTED_POSITION = "selected_position";
    public final static String DELEGATION_UPDATE_PREF = "delegation_update_pref";
    public final static String DELEGATION_CREATE_PREF = "delegation_create_pref";
    private final static String IMPERSONATION_PREF = "impersonation_pref";
    /**
     * Key, inside the mode's preference file, of the JSON array of recent picks.
     */
    private final static String IMPERSONATION_PREVIOUS_PERSONS = "impersonation_previous_persons";

    /**
     * Backing list in display order: myself first when present, then the earlier pick or the
     * search results, then recent picks. Click positions index into it, so it must stay in step
     * with the adapter's contents.
     */
    private ArrayList<OBOPerson> mOBOPersons;
    private DataProvider mDataProvider;
    /**
     * Signed-in user from the intent; when null, delegation clicks open the date picker instead of
     * updating directly, and the message text is hidden.
     */
    private OBOPerson mOboMyself;

    // position of selected item in list
    private int mSelectedPosition;

    private View mTitleMessageLayout;
    private ArrayAdapter mAdapter;
    private ListView searchResultList;
    private TextView mStatusText;
    private TextView oboMessageTextView;

    /**
     * Person picked before this screen opened (the obo_person extra).
     */
    private OBOPerson mCurrentUser;
    /**
     * Recent picks loaded from preferences, with myself and the earlier pick filtered out on load.
     */
    private ArrayList<OBOPerson> mPreviousOBOPersons;
    private long mStartDate;
    private long mEndDate;
    /**
     * Id of the user whose delegation is being edited; it is passed on to the update request and
     * to the date picker.
     */
    private String mDelegationUserId;
    private VIEW_TYPE mViewType;

    /**
     * OBO mode: records the clicked person as a recent pick, then returns it to the caller as the
     * obo_person extra with RESULT_OK.
     */
    private OnItemClickListener mOBOOnClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            // ignore positions beyond the person list (e.g. the footer)
            if (position >= mOBOPersons.size()) return;

            // With myself shown, position 0 finishes without setting a result, so the caller keeps
            // whatever result it already had.
            if (position == 0 && mOboMyself != null) {
                // Clicked the current user item
                getActivity().finish();
            } else {
                // Clicked regular item
                OBOPerson obo_person = mOBOPersons.get(position);
                // A null entry still finishes, but without setting a result.
                if (obo_person != null) {
                    savePreviousPersons(obo_person);
                    // Reuses the activity's own launch intent as the result, so its other extras
                    // go back with it.
                    Intent oboIntent = getActivity().getIntent();
                    oboIntent.putExtra("obo_person", obo_person);
                    getActivity().setResult(Activity.RESULT_OK, oboIntent);
                }
                getActivity().finish();
            }
        }
    };


    /**
     * Delegation modes: records the pick, then opens the date picker when there is no myself, or
     * sends the alternate change straight away when there is one. The footer and any other
     * position past the list are ignored.
     */
    private OnItemClickListener mDelegationOClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            if (position < mOBOPersons.size()) {
                final OBOPerson obo_person = mOBOPersons.get(position);
                if (obo_person != null) {
                    savePreviousPersons(obo_person);
                    if (null == mOboMyself) {
                        launchDatePickerActivity(obo_person);
                    } else {
                        updateAlternateUser(obo_person);
                    }
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.impersonation_obo_search, container, false);


        oboMessageTextView = (TextView) view.findViewById(R.id.oboMessageTextView);
        mTitleMessageLayout = view.findViewById(R.id.impersonation_search_title_message);

        mDataProvider = DataProviderFactory.create();

        // Retrieve the current user data
        mOboMyself = getActivity().getIntent().getParcelableExtra("obo_myself_data");
        mCurrentUser = getActivity().getIntent().getParcelableExtra("obo_person");
        // Missing extras give 0 for both dates.
        mStartDate = getActivity().getIntent().getLongExtra(DELEGATION_START_TIME, 0);
        mEndDate = getActivity().getIntent().getLongExtra(DELEGATION_END_TIME, 0);
        mDelegationUserId = getActivity().getIntent().getStringExtra("delegation_user_id");

        String whichWindow = getActivity().getIntent().getStringExtra("person_picker_action_mode");

        // A null mode string or the OBO key selects OBO; the two delegation keys select their own
        // modes.
        if ((whichWindow != null) && !whichWindow.equals(VIEW_TYPE.OBO.getPrefKey())) {
            if (whichWindow.equals(VIEW_TYPE.DELEGATION_CREATE.getPrefKey())) {
                mViewType = VIEW_TYPE.DELEGATION_CREATE;
            } else if (whichWindow.equals(VIEW_TYPE.DELEGATION_UPDATE.getPrefKey())) {
                mViewType = VIEW_TYPE.DELEGATION_UPDATE;
            }
        } else {
            mViewType = VIEW_TYPE.OBO;
        }

        if (mOboMyself == null) {
            oboMessageTextView.setVisibility(View.GONE);
        }

        // Must run after mViewType and mOboMyself are set, because both choose the preference file
        // name and drive the filter.
        getPreviousPersons();

        // After recreation the saved list is shown as it is, and recent picks are not merged in
        // again.
        if (savedInstanceState != null) {
            // Restore the saved person list
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION);
            mOBOPersons = savedInstanceState.getParcelableArrayList(BUNDLE_OBO_LIST);
        } else {
            // Initialise the person list with the stored data (when present)
            mOBOPersons = new ArrayList<OBOPerson>();

            // Order example: myself A, earlier pick B and recent [C, D] give [A, B, C, D]; if the
            // earlier pick equals A, the result is [A, C, D].
            if (mCurrentUser != null && !mCurrentUser.equals(mOboMyself)) {
                if (mOboMyself != null) {
                    mOBOPersons.add(mOboMyself);
                }
                mOBOPersons.add(mCurrentUser);
            } else {
                if (mOboMyself != null) {
                    mOBOPersons.add(mOboMyself);
                }
            }

            if (mPreviousOBOPersons != null) {
                mOBOPersons.addAll(mPreviousOBOPersons);
            }
        }

        updateTitleView();

        // The adapter gets a copy of the list, so later changes to mOBOPersons reach the screen
        // only through mAdapter.clear and addAll.
        initializeSearchResultList(view);
        LayoutInflater inflaterFooter = getActivity().getLayoutInflater();
        View impersonationFooter = inflaterFooter.inflate(R.layout.impersonation_search_footer, null);
        // The footer sits at position mOBOPersons.size(), which both click listeners skip.
        searchResultList.addFooterView(impersonationFooter);
        // mStatusText is only set here, so the footer updates from search callbacks depend on
        // onCreateView having run.
        mStatusText = (TextView) view.findViewById(R.id.status_text);
        return view;
    }


    /**
     * Chooses the adapter and click listener by mode: OBO uses ImpersonationArrayAdapter, and both
     * delegation modes share ApprovalDelegationArrayAdapter, which is also given the mode.
     */
    private void initializeSearchResultList(View view) {
        searchResultList = (ListView) view.findViewById(R.id.personList);
        if (mViewType == VIEW_TYPE.OBO) {
            mAdapter = new ImpersonationArrayAdapter(getActivity(), R.layout.obo_user_list_item,
                    new ArrayList<>(mOBOPersons));
            searchResultList.setOnItemClickListener(mOBOOnClickListener);
        } else {
            mAdapter = new ApprovalDelegationArrayAdapter(getActivity(), R.layout.obo_user_list_item,
                    new ArrayList<>(mOBOPersons), mViewType);
            searchResultList.setOnItemClickListener(mDelegationOClickListener);
        }

        searchResultList.setAdapter(mAdapter);

    }

    /**
     * Sends an alternate update that names the chosen person's user id, with the start and end
     * times and the delegated user id from the intent; the Alternate's other fields are null or 0.
     * On success it finishes with DELEGATION_RESULT_CODE_PERSON_EDITED and returns both display
     * names. It is only reached when mOboMyself is non-null, which the second name relies on.
     */
    private void updateAlternateUser(final OBOPerson person) {
        mDataProvider.updateAlternate(new DataListener<ApprovalDelegationResponse>() {
                                          @Override
                                          public void onSuccess(ApprovalDelegationResponse approvalDelegationResponse) {
                                              if (getActivity() == null || getActivity().isFinishing()) {
                                                  // UI is not here anymore
                                                  return;
                                              }
                                              Intent returnIntent = new Intent().putExtra(DELEGATION_RESULT_INTENT_CODE_PERSON_FIRST_EDITED, person.getDisplayName());
                                              returnIntent.putExtra(DELEGATION_RESULT_INTENT_CODE_PERSON_SECOND_EDITED, mOboMyself.getDisplayName());
                                              getActivity().setResult(DELEGATION_RESULT_CODE_PERSON_EDITED, returnIntent);
                                              getActivity().finish();
                                          }

                                          @Override
                                          public void onError(ErrorCode errorCode) {

                                          }
                                      }, new AlternateRequest(new Alternate(person.getUserId(),
                        null, null, null, null, 0L, 0L, null, null, null, null),
                        mStartDate, mEndDate, mDelegationUserId));

    }

    /**
     * Opens the date picker with the chosen person's id and name, the delegated user id and the
     * mode key; its answer comes back through onActivityResult.
     */
    private void launchDatePickerActivity(OBOPerson person) {
        Intent intent = new Intent(getContext(), DelegationDatePickActivity.class);
        intent.putExtra(USER_ID, person.getUserId());
        intent.putExtra("delegation_name", person.getDisplayName());
        intent.putExtra("delegation_user_id", mDelegationUserId);
        intent.putExtra("person_picker_action_mode", mViewType.getPrefKey());
        startActivityForResult(intent, DELEGATION_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // The picker's result code and data go unchanged to this activity's caller, and this
        // screen closes with them.
        if (requestCode == DELEGATION_REQUEST_CODE) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    /**
     * Rebuilds the list as myself (if any) followed by the fetched persons, so the earlier pick
     * and recent picks drop out until clearResults runs. The adapter is refilled from a copy so
     * that click positions line up.
     */
    private void updateSearchResult(@NonNull List<OBOPerson> fetchedPersons, boolean error) {
        updateFooterStatus(fetchedPersons, error);
        mOBOPersons.clear();
        if (null != mOboMyself) {
            mOBOPersons.add(mOboMyself);
        }
        mOBOPersons.addAll(fetchedPersons);
        mAdapter.clear();
        mAdapter.addAll(new ArrayList<>(mOBOPersons));
        updateTitleView();
    }

    /**
     * The warning shows only for an empty result without an error; a non-empty result or an error
     * hides the footer text, and errors show their message in oboMessageTextView instead.
     */
    public void updateFooterStatus(@NonNull List<OBOPerson> fetchedPersons, boolean error) {
        // search has failed
        if (CollectionUtils.isEmpty(fetchedPersons) && !error) {
            setFooterFailedStatus();
        }
        // everything good - no status message
        else {
            mStatusText.setVisibility(View.GONE);
        }
    }

    public void setFooterFailedStatus() {
        mStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_icon, 0, 0, 0);
        mStatusText.setText(getString(R.string.impersonation_search_status_fail));
        mStatusText.setTextColor(getResources().getColor(R.color.red));
        mStatusText.setVisibility(View.VISIBLE);
    }


    /**
     * Info styling in the link color, set against the red warning of setFooterFailedStatus.
     */
    public void setFooter3CharStatus() {
        mStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_icon, 0, 0, 0);
        mStatusText.setText(getString(R.string.impersonation_search_status_ok));
        mStatusText.setTextColor(getResources().getColor(R.color.link_text_color));
        mStatusText.setVisibility(View.VISIBLE);
    }

    /**
     * The title message shows only in OBO mode with at most one entry, for example myself alone;
     * with two or more entries, or in either delegation mode, it is hidden.
     */
    private void updateTitleView() {
        if ((mOBOPersons.size() <= 1) && (mViewType != VIEW_TYPE.DELEGATION_CREATE && mViewType != VIEW_TYPE.DELEGATION_UPDATE)) {
            mTitleMessageLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for a search string, dispatched by mode; results arrive asynchronously through
     * updateSearchResult.
     */
    public void performPersonSearch(String searchText) {
        if (mViewType == VIEW_TYPE.OBO) {
            performOBOSearch(searchText);
        } else if (mViewType == VIEW_TYPE.DELEGATION_CREATE || mViewType == VIEW_TYPE.DELEGATION_UPDATE) {
            performDelegationSearch(searchText);

        }
    }

    public void setVisibleStateFooter(int visibleState) {
        mStatusText.setVisibility(visibleState);
    }

    /**
     * Member search: maps each item to a person from its first and last name, its element id, and
     * the email and phone read from its extra data.
     */
    public void performDelegationSearch(String searchText) {
        mDataProvider.searchMembers(new DataListener<List<SearchAtResponse>>() {
            @Override
            public void onSuccess(List<SearchAtResponse> searchAtResponses) {

                // A null response is ignored as well, leaving the list unchanged.
                if (getActivity() == null || getActivity().isFinishing() || searchAtResponses == null) {
                    // UI is not here anymore
                    return;
                }

                List<OBOPerson> fetchedPersons = new ArrayList<OBOPerson>();
                // Only the first response's items are read.
                for (int i = 0; i < searchAtResponses.get(0).getItems().size(); i++) {
                    SearchAtResponse.Item item = searchAtResponses.get(0).getItems().get(i);
                    String email = parseInnerJsonFields(item, "email");
                    String phone = parseInnerJsonFields(item, "phone");
                    fetchedPersons.add(new OBOPerson(item.getFirstName(),
                            item.getLastName(), item.getElementId(), email, phone));
                }
                updateSearchResult(fetchedPersons, false);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // UI is not here anymore
                    return;
                }

                // An error shows the backend message and cuts the list to myself; passing error as
                // true hides the footer status.
                oboMessageTextView.setVisibility(View.VISIBLE);
                oboMessageTextView.setText(getResources().getString(R.string.obo_backend_error));

                updateSearchResult(new ArrayList<OBOPerson>(0), true);
            }
        }, searchText);
    }

    /**
     * Reads a string field from the myITOverlay object inside the item's extraData JSON. Malformed
     * JSON, a missing object or a missing field all raise JSONException, which is logged before
     * the empty string is returned.
     */
    public String parseInnerJsonFields(SearchAtResponse.Item item, String fieldName) {

        String json = item.getExtraData();
        try {
            JSONObject jObj = new JSONObject(json);
            JSONObject jObjMyIt = jObj.getJSONObject("myITOverlay");
            return jObjMyIt.getString(fieldName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";

    }

    public void performOBOSearch(String searchText) {
        mDataProvider.searchOBOPerson(new DataListener<List<OBOPerson>>() {
            @Override
            public void onSuccess(List<OBOPerson> obo_persons) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // UI is not here anymore
                    return;
                }
                // A success hides any backend message left by an earlier error.
                oboMessageTextView.setVisibility(View.GONE);
                updateSearchResult(obo_persons, false);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // UI is not here anymore
                    return;
                }

                oboMessageTextView.setVisibility(View.VISIBLE);
                oboMessageTextView.setText(getResources().getString(R.string.obo_backend_error));

                updateSearchResult(new ArrayList<OBOPerson>(0), true);
            }
        }, searchText);


    }

    /**
     * Rebuilds the starting list as in onCreateView (myself, then the earlier pick if it differs,
     * then recent picks) without reading preferences again, so it uses the current value of
     * mPreviousOBOPersons.
     */
    public void clearResults() {
        // Initialise the person list with the current user data
        mOBOPersons.clear();

        if (null != mOboMyself) {
            mOBOPersons.add(mOboMyself);
        }
        if (mCurrentUser != null && !mCurrentUser.equals(mOboMyself)) {
            mOBOPersons.add(mCurrentUser);
        }
        mAdapter.clear();
        if (mPreviousOBOPersons != null) {
            mOBOPersons.addAll(mPreviousOBOPersons);
        }
        mAdapter.addAll(new ArrayList<>(mOBOPersons));

        updateTitleView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the displayed list, search results included, so recreation shows the same entries.
        outState.putParcelableArrayList(BUNDLE_OBO_LIST, mOBOPersons);
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
    }


    /**
     * Drops entries whose display name matches myself's (ignoring case) or the earlier pick's
     * (exact case); every stored entry needs a non-null display name. With no myself, the first
     * test drops nothing. Example: myself "a b", stored ["A B", "C D"], earlier pick "C D" gives
     * []. Null input gives null; otherwise a new list is returned.
     */
    private ArrayList<OBOPerson> filterOutPreviousPersons(ArrayList<OBOPerson> list) {
        if (list == null) return null;
        ArrayList<OBOPerson> returnList = new ArrayList<>();
        for (OBOPerson person : list) {
            if (!person.getDisplayName().equalsIgnoreCase(null == mOboMyself ? null : mOboMyself.getDisplayName()) &&
                    ( null == mCurrentUser || null != mCurrentUser && !person.getDisplayName().equals(mCurrentUser.getDisplayName()) ) ) {
                returnList.add(person);
            }
        }

        return returnList;
    }

    /**
     * Loads the JSON array from this mode's preference file; with nothing stored, Gson returns
     * null, and so does the filter.
     */
    private void getPreviousPersons() {
        SharedPreferences settings = getContext().getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = settings.getString(IMPERSONATION_PREVIOUS_PERSONS, null);
        Type type = new TypeToken<ArrayList<OBOPerson>>() {
        }.getType();
        mPreviousOBOPersons = filterOutPreviousPersons((ArrayList<OBOPerson>) gson.fromJson(json, type));
    }

    /**
     * Moves the person to the front of the recent list, trims it and writes it back, matching
     * entries with OBOPerson.equals. Example: stored [A, B, C] and pick C gives [C, A, B]; pick D
     * gives [D, A, B, C], trimmed to [D, A, B].
     */
    private void savePreviousPersons(OBOPerson person) {
        SharedPreferences settings = getContext().getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = settings.getString(IMPERSONATION_PREVIOUS_PERSONS, null);
        Type type = new TypeToken<ArrayList<OBOPerson>>() {
        }.getType();
        // Reads preferences again rather than using the field, which holds a filtered copy; the
        // unfiltered list is what gets written.
        mPreviousOBOPersons = (ArrayList<OBOPerson>) gson.fromJson(json, type);

        if (mPreviousOBOPersons == null) {
            mPreviousOBOPersons = new ArrayList<>();
        }

        if (!mPreviousOBOPersons.contains(person)) {
            mPreviousOBOPersons.add(0, person);
        } else {
            mPreviousOBOPersons.remove(person);
            ArrayList<OBOPerson> mTmpPersons = mPreviousOBOPersons;
            mPreviousOBOPersons = new ArrayList<>();
            mPreviousOBOPersons.add(person);
            mPreviousOBOPersons.addAll(mTmpPersons);
        }

        // At most one entry is added per call, so removing the last one keeps a stored list of
        // three at three.
        if (mPreviousOBOPersons.size() > 3) {
            mPreviousOBOPersons.remove(mPreviousOBOPersons.size() - 1);
        }

        json = gson.toJson(mPreviousOBOPersons);

        // apply writes asynchronously, but the field already holds the new list in memory.
        getContext().getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE).edit()
                .putString(IMPERSONATION_PREVIOUS_PERSONS, json)
                .apply();
    }

    /**
     * Both delegation modes share DELEGATION_CREATE_PREF, so create and update see the same recent
     * picks. OBO puts myself's first and last name between two copies of the mode key: first name
     * A and last name B give impersonation_pref_A_B_impersonation_pref.
     */
    private String getPreferenceName() {
        String prefName = "";
        if (mViewType == VIEW_TYPE.DELEGATION_UPDATE || mViewType == VIEW_TYPE.DELEGATION_CREATE) {
            prefName += DELEGATION_CREATE_PREF;
        } else if (mOboMyself != null) {
            String myselfName = mOboMyself.getFirstName() + "_" + mOboMyself.getLastName();
            prefName += mViewType.getPrefKey() + "_" + myselfName + "_" + mViewType.getPrefKey();
        }
        return prefName;
    }
}
