/*
 * Displays the details of one change request in a form of labelled text views. onCreate parses the
 * details with Gson from a JSON string extra on the host activity's intent, and onCreateView then
 * fills the views from that object. Coded fields such as status, class, type, impact, urgency and
 * risk level are turned into text through string-array resources. The work-info button replaces a
 * container with ApprovalChangeActivityLogsFragment, passes it the change's activity logs, and
 * adds it to the back stack.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.vo.ApprovalChangeDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;

public class ApprovalChangeDetailsFragment extends Fragment {

    public static final String LOG_TAG = ApprovalChangeDetailsFragment.class.getSimpleName();
    /**
     * Extra key read from the host activity's intent, not from the fragment arguments.
     */
    public static final String CHANGE_DETAILS_JSON = "CHANGE_DETAILS_JSON";

    private ApprovalChangeDetails details;
    /**
     * Built in onCreate from the R.string.date_format pattern and used for the scheduled start and
     * end dates.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String format = getString(R.string.date_format);
        dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern(format);
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        String changeDetailsJson = intent.getStringExtra(CHANGE_DETAILS_JSON);
        Gson gson = new Gson();
        // On malformed JSON the exception is logged together with the raw string, and details
        // stays null.
        try {
            details = gson.fromJson(changeDetailsJson, ApprovalChangeDetails.class);
        } catch (JsonSyntaxException e) {
            Log.e(LOG_TAG, "Unable to translate json " + changeDetailsJson, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_approval_change_details, container, false);

        TextView idTextView = (TextView) rootView.findViewById(R.id.idTextView);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);
        TextView requestedByTextView = (TextView) rootView.findViewById(R.id.requestedByTextView);
        TextView requestStatusTextView = (TextView) rootView.findViewById(R.id.requestStatusTextView);
        TextView classTextView = (TextView) rootView.findViewById(R.id.classTextView);
        TextView typeTextView = (TextView) rootView.findViewById(R.id.typeTextView);
        TextView impactTextView = (TextView) rootView.findViewById(R.id.impactTextView);
        TextView urgencyTextView = (TextView) rootView.findViewById(R.id.urgencyTextView);
        TextView startDateTextView = (TextView) rootView.findViewById(R.id.startDateTextView);
        TextView endDateTextView = (TextView) rootView.findViewById(R.id.endDateTextView);
        TextView serviceTextView = (TextView) rootView.findViewById(R.id.serviceTextView);
        TextView changeCoordinatorTextView = (TextView) rootView.findViewById(R.id.changeCoordinatorTextView);
        TextView riskLevelTextView = (TextView) rootView.findViewById(R.id.riskLevelTextView);
        TextView ciTextView = (TextView) rootView.findViewById(R.id.ciTextView);

        idTextView.setText(details.getChangeId());
        descriptionTextView.setText(details.getDescription());
        String requesterFirstName = details.getRequesterFirstName();
        // The first name and a space are added only when the first name is non-empty: "Ann" and
        // "Lee" give "Ann Lee", while an empty first name gives "Lee".
        requestedByTextView.setText(((TextUtils.isEmpty(requesterFirstName)) ? "" :
                requesterFirstName + " ") + details.getRequesterLastName());
        requestStatusTextView.setText(toText(details.getRequestStatus(), R.array.change_status_array));
        classTextView.setText(toText(details.getChangeClass(), R.array.change_class_array));
        typeTextView.setText(toText(details.getChangeType(), R.array.change_type_array));
        impactTextView.setText(toText(details.getImpact(), R.array.change_impact_array));
        urgencyTextView.setText(toText(details.getUrgency(), R.array.change_urgency_array));
        serviceTextView.setText(details.getService());
        long startDate = details.getScheduledStartDate();
        // A value of 0 means no date, so the text view keeps the layout's default text; other
        // values are epoch milliseconds passed to the formatter.
        if (startDate != 0) {
            startDateTextView.setText(dateFormat.format(startDate));
        }
        long endDate = details.getScheduledEndDate();
        if (endDate != 0) {
            endDateTextView.setText(dateFormat.format(endDate));
        }
        changeCoordinatorTextView.setText(details.getChangeCoordinator());
        riskLevelTextView.setText(toText(details.getRiskLevel(), R.array.risk_level_array));
        ciTextView.setText(details.getCisInvolved());

        Button workInfoButton = (Button) rootView.findViewById(R.id.workInfoButton);
        workInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // Passes the activity logs as a parcelable list under the key that
                // ApprovalChangeActivityLogsFragment reads.
                arguments.putParcelableArrayList(ApprovalChangeActivityLogsFragment.EXTRA_ACTIVITY_LOGS, details.getActivityLogs());
                ApprovalChangeActivityLogsFragment fragment = new ApprovalChangeActivityLogsFragment();
                fragment.setArguments(arguments);
                // The log fragment replaces the container's content and goes on the back stack, so
                // Back returns to these details.
                getFragmentManager().beginTransaction()
                        .replace(R.id.activityLogsFragmentContainer, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        return rootView;
    }

    /**
     * Uses the code as an index into the given string array. Any code outside 0 to length minus 1
     * gives an empty string: code 2 with a four-entry array gives the third entry, and code 4 or
     * -1 gives "".
     */
    private String toText(int statusInt, int resourceId) {
        String text = "";
        String[] statusStrings = getResources().getStringArray(resourceId);
        if (statusInt >= 0 && statusInt < statusStrings.length) {
            text = statusStrings[statusInt];
        }
        return text;
    }
}
