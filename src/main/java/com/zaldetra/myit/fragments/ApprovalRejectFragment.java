/*
 * Collects a reason for rejecting one approval and hands it, with the approval id and provider
 * source name, to the host activity's ApprovalRejectListener. The reason is submitted through an
 * options-menu item or, when the activity has no framework action bar, through an in-layout Done
 * button. Each text change calls updateUI. When justification is required, updateUI enables the
 * submit controls only if the reason has non-blank text; otherwise they are always enabled. Values
 * found in the arguments overwrite those set earlier through the setters.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.LoaderIdGenerator;

public class ApprovalRejectFragment extends Fragment {


    public static final boolean IS_JUSTIFICATION_REQUIRED_BY_DEFAULT = true;

    private LinearLayout ui;
    private String approvalId;
    private String providerSourceName;
    private View listItemView;
    private EditText reasonEditText;
    private ApprovalRejectListener listener;
    /**
     * Starts at the default and can be changed through serRequiredJustification or the arguments
     * read in onCreateView.
     */
    private boolean justificationRequired = IS_JUSTIFICATION_REQUIRED_BY_DEFAULT;

    public String getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    private int approvalLoaderId = LoaderIdGenerator.getSingleton().getNextLoaderId();
    private int approvalProcessLoaderId =
            LoaderIdGenerator.getSingleton().getNextLoaderId();
    private boolean isApprovalProcessLoaderInitialized = false;

    private MenuItem submitMenuItem;
    private Button submitButton = null;

    public void setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
    }

    public void serRequiredJustification(boolean justificationRequired) {
        this.justificationRequired = justificationRequired;
    }

    public interface ApprovalRejectListener {
        void rejectApprovalConfirmed(String approvalId, String providerSourceName, String reason);
    }

    /**
     * Argument keys read in onCreateView; the justification flag uses its own literal key there.
     */
    public static final String APPROVAL_ID = "approval_id";
    public static final String PROVIDER_SOURCE_NAME = "provider_source_name";

    private static final String SELECTION = "selection";
    private static final String SELECTION_ARGS = "selection_args";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement the listener, so submit handlers can call it without a null
        // check while attached.
        if (activity instanceof ApprovalRejectListener) {
            listener = (ApprovalRejectListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement ApprovalRejectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called so the submit item gets added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            setApprovalId(arguments.getString(APPROVAL_ID));
            setProviderSourceName(arguments.getString(PROVIDER_SOURCE_NAME));
            // The flag keeps the default of true when the arguments lack the key.
            justificationRequired = arguments.getBoolean("is_Justification_Required",
                    IS_JUSTIFICATION_REQUIRED_BY_DEFAULT);
        }
        initializeUI(inflater, container);
        return ui;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.approval_reject_fragment, menu);

        // The menu item can appear after the text watcher is set up, so updateUI runs again here
        // to set its initial enabled state.
        submitMenuItem = menu.findItem(R.id.menu_submit);
        updateUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_submit) {
            // The reason is sent untrimmed, although the enablement check looks at the trimmed
            // text.
            String reason = reasonEditText.getText().toString();
            listener.rejectApprovalConfirmed(approvalId, providerSourceName, reason);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeUI(LayoutInflater inflater, ViewGroup container) {
        // Removes the earlier view from its old parent before a new one is inflated.
        if (ui != null) {
            ViewGroup parent = (ViewGroup) ui.getParent();

            if (parent != null) {
                parent.removeView(ui);
            }
        }

        try {
            ui = (LinearLayout) inflater.inflate(R.layout.approval_reject, container, false);
            // Checks the framework action bar: the Done button is shown only when getActionBar
            // returns null.
            if (getActivity().getActionBar() == null) {
                submitButton = (Button) ui.findViewById(R.id.btnDone);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String reason = reasonEditText.getText().toString();
                        listener.rejectApprovalConfirmed(approvalId, providerSourceName, reason);
                    }
                });
            }


            listItemView = ui.findViewById(R.id.listItemView);

            reasonEditText = (EditText) ui.findViewById(R.id.reasonEditText);
            reasonEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateUI();
                }
            });
        } catch (InflateException e) {
            if (ui == null) {
                throw e;
            }
        }
    }

    /**
     * With justification required, a reason of "   " trims to length 0 and disables the controls,
     * while " ok " enables them. Controls that do not exist yet are skipped.
     */
    private void updateUI() {

        if (justificationRequired) {
            if (submitMenuItem != null) {
                submitMenuItem.setEnabled(reasonEditText.getText().toString().trim().length() > 0);
            }
            if (submitButton != null) {
                submitButton.setEnabled(reasonEditText.getText().toString().trim().length() > 0);
            }
        } else {
            if (submitMenuItem != null) {
                submitMenuItem.setEnabled(true);
            }
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
        }
    }
}
