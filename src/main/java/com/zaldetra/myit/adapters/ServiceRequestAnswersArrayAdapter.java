/*
 * Lists question-and-answer pairs. A pair shows its answer text, or, when it carries an attachment
 * answer, one tappable row per attachment in place of the text. Tapping an attachment asks the
 * hosting MoreDetailsActivity for permission. Once permission is granted, that activity downloads
 * the file from the server URL joined with the attachment's path. When the context is not a
 * MoreDetailsActivity, taps do nothing.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.MoreDetailsActivity;
import com.zaldetra.myit.datamodels.AttachmentAnswer;
import com.zaldetra.myit.datamodels.MoreDetailsPair;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.util.permissions.PermissionsListener;

import java.util.List;

public class ServiceRequestAnswersArrayAdapter extends ArrayAdapter<MoreDetailsPair> {

    /**
     * The layout resource inflated into each new row.
     */
    private int mResources;

    public ServiceRequestAnswersArrayAdapter(Context context, int resource, List<MoreDetailsPair> textItems) {
        super(context, resource, textItems);
        mResources = resource;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LinearLayout view;
        // The inflater is fetched on every call because attachment rows are inflated below for
        // recycled views too.
        final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            view = new LinearLayout(getContext());
            vi.inflate(mResources, view, true);

            holder = new ViewHolder();
            holder.questionTextView = (TextView) view.findViewById(R.id.questionTextView);
            holder.answerTextView = (TextView) view.findViewById(R.id.answerTextView);
            view.setTag(holder);
        } else {
            view = (LinearLayout) convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The container is looked up and emptied on every call, not only for new rows, so
        // attachment rows added for an earlier item do not stay on a recycled view.
        holder.container = (LinearLayout) view.findViewById(R.id.answerItemContainer);
        holder.container.removeAllViews();
        holder.container.setVisibility(View.GONE);

        final MoreDetailsPair item = getItem(position);
        holder.questionTextView.setText(item.question);
        // The answer is made visible again so a recycled row that was hidden for an attachment
        // answer shows text.
        holder.answerTextView.setVisibility(View.VISIBLE);
        holder.answerTextView.setText(item.answer);
        if (item.getAttachmentAnswer() != null) {
            holder.answerTextView.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);
            AttachmentAnswer answer = item.getAttachmentAnswer();
            // The loop runs over the display list's size and reads the same index from the value
            // list, so the two lists pair up by position; display names [a.pdf, b.png] with values
            // [p1, p2] give two rows, and tapping b.png requests p2.
            for (int i = 0; i < answer.getDisplayValues().size(); i++) {

                View attachmentItem = vi.inflate(R.layout.service_request_question_and_answer_attachment_item, holder.container, false);
                final String path = answer.getValues().get(i);
                final String attachmentName = answer.getDisplayValues().get(i);
                TextView textView = (TextView) attachmentItem.findViewById(R.id.textView);
                textView.setText(attachmentName);
                holder.container.addView(attachmentItem);
                // path and attachmentName are final per iteration, so each row's listener keeps
                // its own pair.
                attachmentItem.setOnClickListener(v -> {

                    checkPermissions(path, attachmentName);
                });

            }
        }
        return view;
    }

    /**
     * The permission request and the denial alert both go through the hosting activity, and any
     * other context does nothing.
     */
    private void checkPermissions(final String path, final String attachmentName) {
        if (getContext() instanceof MoreDetailsActivity) {

            ((MoreDetailsActivity) getContext()).checkPermissions(new PermissionsListener() {
                @Override
                public void onPermissionGranted() {

                    downloadAttachment(path, attachmentName);
                }

                @Override
                public void onPermissionsDenied() {
                    PermissionsHelper.showAlert((MoreDetailsActivity) getContext());
                }
            });
        }
    }

    static class ViewHolder {
        TextView questionTextView;
        TextView answerTextView;
        LinearLayout container;
    }

    /**
     * Strips every "/dwp" from the REST URL's path and adds a slash only when the path lacks one. For
     * example, "X/dwp" with "files/1" or "/files/1" both give "X/files/1".
     */
    protected String buildUriString(String path) {
        return String.format(path.startsWith("/") ? "%s%s" : "%s/%s", MyitApplication.getPreferencesManager().getRestUrl().replaceAll("(?<!/)/dwp", ""), path);
    }

    private void downloadAttachment(String path, String attachmentName) {
        // The path is concatenated straight onto the server URL, so any separating slash has to
        // come from one of the two values.
        Uri uri = Uri.parse(MyitApplication.getPreferencesManager().getServerUrl() + path);

        // The download runs only when the context is a MoreDetailsActivity.
        if (getContext() instanceof MoreDetailsActivity) {
            ((MoreDetailsActivity) getContext()).downloadAttachment(uri.toString(), attachmentName);
        }
    }
}
