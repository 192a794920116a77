/*
 * Shows a change request's activity log entries, passed in the fragment arguments, in a list
 * sorted from oldest to newest submit date. Tapping an attachment in a row downloads it through a
 * DataProvider and opens the saved file in a viewer app. A failed download shows a short warning
 * alert instead. While the fragment is resumed the action bar title is the work-notes text, and
 * onDestroy puts the activity's own title back.
 */
package com.zaldetra.myit.fragments;

import android.support.v7.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ChangeRequestActivityLogAdapter;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.ActivityLog;
import com.zaldetra.myit.data.model.Attachment;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.util.LaunchHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ApprovalChangeActivityLogsFragment extends Fragment {

    /**
     * Argument key; callers have to store an ArrayList of ActivityLog under it, because
     * onCreateView reads it without a null check.
     */
    public static final String EXTRA_ACTIVITY_LOGS = "ApprovalChangeActivityLogsFragment.EXTRA_ACTIVITY_LOGS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_approval_change_activity_logs, container, false);
        // The list taken from the arguments is sorted in place.
        ArrayList<ActivityLog> activityLogs = getArguments().<ActivityLog>getParcelableArrayList(EXTRA_ACTIVITY_LOGS);
        Collections.sort(activityLogs, new Comparator<ActivityLog>() {
            @Override
            public int compare(ActivityLog lhs, ActivityLog rhs) {
                // Ascending by submit date: with dates 1000 and 2000, Long.compare returns a
                // negative value, so the 1000 entry comes first. Long.compare cannot overflow the
                // way subtracting the two longs can.
                return Long.compare(lhs.getSubmitDate(), rhs.getSubmitDate());
            }
        });
        ListView commentListView = (ListView) layout.findViewById(R.id.commentListView);
        ChangeRequestActivityLogAdapter adapter = new ChangeRequestActivityLogAdapter(
                getActivity(),
                activityLogs,
                new AttachmentClickListener(getActivity()));
        commentListView.setAdapter(adapter);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes an AppCompatActivity host; any other host fails this cast.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.work_notes);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the activity's own title, which onResume replaced.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getActivity().getTitle());
        }
    }

    /**
     * Static nested class, so it keeps only the activity passed in and no reference to the
     * fragment.
     */
    private static final class AttachmentClickListener implements ChangeRequestActivityLogAdapter.OnAttachmentClick {

        private final Activity mActivity;
        private DataProvider mDataProvider;

        private AttachmentClickListener(Activity activity) {
            mActivity = activity;
            // Each listener creates its own provider from the factory.
            mDataProvider = DataProviderFactory.create();
        }

        @Override
        public void onAttachmentClick(final Attachment attachment, final String changeId) {
            // The progress indicator is switched on before the asynchronous download and switched
            // off in both the success and the error callback.
            mActivity.setProgressBarIndeterminateVisibility(true);
            mDataProvider.downloadChangeAttachment(
                    new DataListener<DownloadAttachmentResponse>() {
                        @Override
                        public void onSuccess(DownloadAttachmentResponse response) {
                            // Opens the downloaded file at the returned path, using the returned
                            // MIME type to pick a viewer.
                            LaunchHelper.launchFileViewerApp(
                                    mActivity,
                                    new File(response.getFilePath()),
                                    response.getMimeType());
                            mActivity.setProgressBarIndeterminateVisibility(false);
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            // The error code is ignored, so every failure shows the same
                            // missing-attachment message.
                            showWarning(mActivity
                                    .getResources()
                                    .getString(R.string.error_missing_attachment));
                            mActivity.setProgressBarIndeterminateVisibility(false);
                        }
                    },
                    changeId,
                    attachment.getId()
            );
        }

        private void showWarning(String warning) {
            // The host must be an AppCompatActivity that has R.id.content_view, otherwise the cast
            // fails.
            SituationalAlert situationalAlert = new SituationalAlert((AppCompatActivity) mActivity, R.id.content_view, R.drawable.situational_alert_warning_transition);

            // Builds a short-duration alert with a warning icon, the message and a close button,
            // then shows it.
            situationalAlert.addDuration(SituationalAlertDuration.SHORT);
            situationalAlert.addIcon(R.drawable.ic_alert_warning);
            situationalAlert.addMessage(warning);
            situationalAlert.addActionButton(R.drawable.ic_close_white);
            situationalAlert.show();
        }
    }
}
