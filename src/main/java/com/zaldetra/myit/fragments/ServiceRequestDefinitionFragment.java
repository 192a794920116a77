/*
 * Shows a quick-pick list of service request definitions, hosted as a child fragment, above a
 * view-all button, in either problem or other mode. The mode comes from the MODE argument or from
 * showProblemQuickPick and showOtherQuickPick, and is passed on to the child list, which turns it
 * into a query. The button reports the current mode to the hosting activity through Callbacks. The
 * activity must implement Callbacks, and it may implement IActionbarStateHandler to receive title
 * changes as the action bar subtitle.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zaldetra.myit.R;
import com.zaldetra.myit.interfaces.IActionbarStateHandler;
import com.zaldetra.myit.interfaces.Titleable;

public class ServiceRequestDefinitionFragment extends Fragment implements Titleable {

    /**
     * Argument key for the starting mode; its value is expected to be one of the two mode
     * constants below.
     */
    public static final String MODE = "mode";
    public static final int PROBLEM_QUICK_PICK_MODE = 1;
    public static final int OTHER_QUICK_PICK_MODE = 2;
    /**
     * This instance's inflated layout.
     * initializeUI detaches it from its old parent before reuse.
     */
    private RelativeLayout ui;
    private String title;
    private ServiceRequestDefinitionListFragment serviceRequestDefinitionListView;
    private Button viewAllButton;
    /**
     * Starts as the no-op implementation, so a click that reaches it before attach or after detach
     * does nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private IActionbarStateHandler mActionbarTitleHandler;
    /**
     * Problem mode is used when no MODE argument is given.
     */
    private int mode = PROBLEM_QUICK_PICK_MODE;

    /**
     * Records the mode for the view-all button and, once the child list exists, sets its query;
     * before onCreateView only the mode is kept, and it is applied when the child list is set up.
     */
    public void showProblemQuickPick() {
        mode = PROBLEM_QUICK_PICK_MODE;
        if (serviceRequestDefinitionListView != null) {
            serviceRequestDefinitionListView.showProblemQuickPick();
        }
    }

    public void showOtherQuickPick() {
        mode = OTHER_QUICK_PICK_MODE;
        if (serviceRequestDefinitionListView != null) {
            serviceRequestDefinitionListView.showOtherQuickPick();
        }
    }

    public interface Callbacks {
        void onViewAllProblemCategoriesAndServiceRequestDefinitions();
        void onViewAllOtherCategoriesAndServiceRequestDefinitions();
    }

    /**
     * Shared no-op Callbacks used while no activity is attached.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onViewAllProblemCategoriesAndServiceRequestDefinitions() { }

        @Override
        public void onViewAllOtherCategoriesAndServiceRequestDefinitions() {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();

        if (args != null) {
            // A MODE argument overrides any mode set earlier through showProblemQuickPick or
            // showOtherQuickPick, each time the view is created.
            if (args.containsKey(MODE)) {
                mode = args.getInt(MODE);
            }

            if (args.containsKey("title")) {
                final String argsTitle = args.getString("title");
                // onAttach has already run at this point, so a title handler, if the activity
                // provides one, receives this title.
                setTitle(argsTitle);
            }
        }
        // The order matters: the button and the child list both read ui, which initializeUI must
        // set first.
        initializeUI(inflater, container);
        initializeViewAllButton();
        initializeServiceRequestDefinitionListView();

        return ui;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The title handler is optional; without one, setTitle only stores the title.
        if (activity instanceof IActionbarStateHandler) {
            mActionbarTitleHandler = (IActionbarStateHandler) activity;
        }

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
        // Dropping the handler keeps setTitle from reaching an activity the fragment has left.
        mActionbarTitleHandler = null;
    }

    private void initializeUI(LayoutInflater inflater, ViewGroup container) {
        // The old layout is detached first so that it can be returned again if the inflation below
        // fails, since a view with a parent cannot be added to another.
        if (ui != null) {
            ViewGroup parent = (ViewGroup) ui.getParent();
            if (parent != null) {
                parent.removeView(ui);
            }
        }

        try {
            ui = (RelativeLayout) inflater.inflate(R.layout.service_request_definition, container, false);
        } catch (InflateException e) {
            // ui is still pointing to the ui-layout,
            // which this fragment has already inflated and which initializeUI detached above
            if (ui == null) {
                // With no earlier layout to fall back on, the inflation error is passed on.
                throw e;
            }
        }
    }

    private void initializeViewAllButton() {
        viewAllButton = (Button) ui.findViewById(R.id.viewAll);
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any mode other than OTHER_QUICK_PICK_MODE, an unknown MODE value included,
                // triggers the problem view-all callback.
                if (mode == OTHER_QUICK_PICK_MODE) {
                    mCallbacks.onViewAllOtherCategoriesAndServiceRequestDefinitions();
                } else {
                    mCallbacks.onViewAllProblemCategoriesAndServiceRequestDefinitions();
                }
            }
        });
    }

    private void initializeServiceRequestDefinitionListView() {
        // Reuses a child list that the child fragment manager restored after recreation, so a
        // second list is not added on top of it.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.service_request_definition_list);
        if (existing instanceof ServiceRequestDefinitionListFragment) {
            serviceRequestDefinitionListView = (ServiceRequestDefinitionListFragment) existing;
        } else {
            serviceRequestDefinitionListView = new ServiceRequestDefinitionListFragment();
            // A child list is added only if none exists yet. The commit is asynchronous, so the calls
            // below only set its query, which it runs when resumed.
            getChildFragmentManager().beginTransaction().add(R.id.service_request_definition_list, serviceRequestDefinitionListView).commit();
        }
        // A mode matching neither case sets no query on the child, so the child loads nothing.
        switch (mode) {
            case PROBLEM_QUICK_PICK_MODE:
                serviceRequestDefinitionListView.showProblemQuickPick();
                break;
            case OTHER_QUICK_PICK_MODE:
                serviceRequestDefinitionListView.showOtherQuickPick();
                break;
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        if (mActionbarTitleHandler != null) {
            mActionbarTitleHandler.onActionbarSubtitleChanged(title, ServiceRequestDefinitionFragment.this);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }
}
