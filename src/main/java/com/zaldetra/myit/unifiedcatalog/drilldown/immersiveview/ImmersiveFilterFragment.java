/*
 * Shows a single-choice list of categories and a company-preferred switch, and hands the chosen
 * category and switch state to the host activity when apply is pressed. newInstance packs the
 * list, the initial index and the switch state into arguments. onCreate reads those arguments
 * back, and onViewCreated binds the views before init wires the listeners. The chosen category's
 * position is kept in the saved state so it survives recreation. Apply pops every back-stack entry
 * up to and including the one tagged BACK_STACK_TAG, which closes the filter. The host activity
 * must implement CategoryAppliedListener, or onAttach throws.
 */
package com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.RequestBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ImmersiveFilterFragment extends RequestBaseFragment {

    private static final String BUNDLE_CATEGORY_ITEMS = "BUNDLE_CATEGORY_ITEMS";
    private static final String BUNDLE_SELECTED = "BUNDLE_SELECTED";
    private static final String BUNDLE_COMPANY_PREFERRED = "BUNDLE_COMPANY_PREFERRED";
    private static final String STATE_CHOSEN_INDEX = "STATE_CHOSEN_INDEX";

    /**
     * Name the controller gives the back-stack entry when it adds this fragment; finishAll pops
     * back to and including that entry.
     */
    public static final String BACK_STACK_TAG = ImmersiveFilterFragment.class.getName() + "_backStack";

    private final List<AbstractCategory> mChildrenCategories = new ArrayList<>();
    private AbstractCategory mChosenCategory;
    private boolean mFullViewEnabled;

    private CategoryAppliedListener mCategoryAppliedListener;
    private TextView mResetButton;
    private Button mApplyFilterButton;
    private ListView mListView;
    private int mSelectedItem;
    private View mLoadingView;
    private SwitchCompat mCompanyPreferredSwitch;
    private boolean mCompanyPreferredOnly;
    private View mCompanyPreferredSwitchLayout;

    /**
     * selected must be a valid index into categories, because onCreate reads the element at that
     * index.
     */
    public static ImmersiveFilterFragment newInstance(List<AbstractCategory> categories,
                                                      int selected,
                                                      boolean companyPreferred) {
        ImmersiveFilterFragment result = new ImmersiveFilterFragment();

        Bundle args = new Bundle();
        //noinspection unchecked
        args.putParcelableArrayList(BUNDLE_CATEGORY_ITEMS, new ArrayList<Parcelable>(categories));
        args.putInt(BUNDLE_SELECTED, selected);
        args.putBoolean(BUNDLE_COMPANY_PREFERRED, companyPreferred);

        result.setArguments(args);
        return result;
    }

    public static void finishAll(FragmentManager fragmentManager) {
        fragmentManager.popBackStack(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing at attach time means the apply click never has to work without a host callback.
        if (activity instanceof CategoryAppliedListener) {
            mCategoryAppliedListener = (CategoryAppliedListener) activity;
        } else {
            throw new RuntimeException("Activity must implement CategoryAppliedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //noinspection unchecked
        ArrayList<AbstractCategory> categories = getArguments().getParcelableArrayList(BUNDLE_CATEGORY_ITEMS);
        // A missing list aborts creation; an empty list fails on the get below instead.
        if (categories == null) {
            throw new IllegalArgumentException("Can't be null");
        }
        mSelectedItem = getArguments().getInt(BUNDLE_SELECTED);
        mCompanyPreferredOnly = getArguments().getBoolean(BUNDLE_COMPANY_PREFERRED);

        mChildrenCategories.clear();
        mChildrenCategories.addAll(categories);

        // Example: with list [All, apps, Email] and selected 1, apps is chosen; if the user then
        // taps Email and the fragment is recreated, the saved index 2 makes Email the choice
        // again.
        mChosenCategory = mChildrenCategories.get(mSelectedItem);
        if (savedInstanceState != null) {
            mChosenCategory = mChildrenCategories.get(savedInstanceState.getInt(STATE_CHOSEN_INDEX, mSelectedItem));
        }

        // The same preference is read by the sort controller; here it only decides whether the
        // switch row is shown.
        mFullViewEnabled = getActivity().getSharedPreferences("UnifiedCatalog", Context.MODE_PRIVATE)
                .getBoolean("isFullCatalogEnabled", true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The chosen category is always an element of this list, so indexOf returns its real
        // position.
        outState.putInt(STATE_CHOSEN_INDEX, mChildrenCategories.indexOf(mChosenCategory));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unified_catalog_view_all_immersive_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.list_view);
        mLoadingView = view.findViewById(R.id.loading_view);
        mApplyFilterButton = (Button) view.findViewById(R.id.apply_filter_button);

        mCompanyPreferredSwitchLayout = view.findViewById(R.id.company_preferred_switch_layout);
        mCompanyPreferredSwitch = (SwitchCompat) view.findViewById(R.id.company_preferred_switch);
        mResetButton = (TextView) view.findViewById(R.id.reset_button);

        init();
    }

    private void init() {
        // Single choice mode is what lets setItemChecked keep exactly one row highlighted.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the choice; nothing reaches the activity until apply is
                // pressed.
                mChosenCategory = mChildrenCategories.get(position);
            }
        });

        mApplyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChosenCategory != null) {
                    // The list is disabled first so that taps made while the back stack is popping
                    // cannot change the choice after it has been sent.
                    mListView.setEnabled(false);
                    if (mCategoryAppliedListener != null) {
                        mCategoryAppliedListener.onCategoryApplied(mChosenCategory, mCompanyPreferredOnly);
                    }
                    finishAll(getFragmentManager());
                }
            }
        });

        ImmersiveFilterAdapter adapter = new ImmersiveFilterAdapter(getActivity(), mChildrenCategories);
        mListView.setAdapter(adapter);
        // The highlighted row comes from the argument index.
        mListView.setItemChecked(mSelectedItem, true);

        mCompanyPreferredSwitch.setChecked(mCompanyPreferredOnly);
        mCompanyPreferredSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCompanyPreferredOnly = isChecked;
            }
        });

        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the first row, which the category controller always fills with its
                // all entry, and turns the preferred flag off. setChecked then fires the switch
                // listener, which stores the same false value.
                mSelectedItem = 0;
                mChosenCategory = mChildrenCategories.get(mSelectedItem);
                mCompanyPreferredOnly = false;
                mListView.setItemChecked(mSelectedItem, true);
                mCompanyPreferredSwitch.setChecked(mCompanyPreferredOnly);
            }
        });

        // The switch row appears only when the full-catalog preference is on; it defaults to on if
        // the preference was never written.
        mCompanyPreferredSwitchLayout.setVisibility(mFullViewEnabled ? View.VISIBLE : View.GONE);
    }

    private void showLoading(boolean visible) {
        mLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface CategoryAppliedListener {
        void onCategoryApplied(AbstractCategory category, boolean companyPreferredOnly);
    }
}
