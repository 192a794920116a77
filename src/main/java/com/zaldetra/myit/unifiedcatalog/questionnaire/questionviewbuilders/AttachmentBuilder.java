/*
 * Builds and binds the attachment question: a title, a description, an attach button and a
 * container listing files already attached to the page item. On bind, each entry in the page
 * item's metadata map becomes one row, shown either as uploading or as uploaded. The attach button
 * asks the fragment to open a chooser unless three rows are already shown. Deleting an uploaded
 * row calls the data provider asynchronously, and only on success is the entry removed from the
 * map, the row dropped and the remaining content ids reported to the fragment as the answers. The
 * fragment is reached through a weak reference, so callbacks do nothing once it has been
 * collected.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart.SBERequestAnswer.Metadata;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.data.QuestionAttachmentData;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;
import com.zaldetra.myit.unifiedcatalog.questionnaire.ConditionalQuestionFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class AttachmentBuilder extends ViewBuilder {
    /**
     * Compared against the container's child count, which includes rows that are still uploading.
     */
    private static final long TOTAL_UPLOADS_ALLOWED = 3;

    /**
     * Held weakly so this builder does not keep the fragment alive; each use checks get() for null
     * first.
     */
    private WeakReference<ConditionalQuestionFragment> mFragmentReference;

    public AttachmentBuilder(@NonNull final ConditionalQuestionFragment fragment) {
        // Fails at construction rather than later inside a click handler.
        if (fragment == null) throw new IllegalArgumentException("fragment == null");

        mFragmentReference = new WeakReference<>(fragment);
    }

    @Override
    public View create(@NonNull final ViewGroup parent) {
        return create(parent, R.layout.conditional_question_attachment);
    }

    @Override
    public void bind(@NonNull final View root,
                     @NonNull final PageItem pageItem,
                     @NonNull final IConditionalQuestionFragment fragment) {

        final View questionView = root;

        // Copied into a list so rows can be indexed; order follows the metadata map's value
        // iteration. Stays empty when the page item has no metadata, which makes
        // restoreAttachments return early.
        final List<Metadata> metaDataList = new ArrayList<>();
        if (pageItem.getMetaData() != null) {
            metaDataList.addAll(pageItem.getMetaData().values());
        }

        final TextView titleTextView = (TextView) questionView.findViewById(R.id.labelTextView);
        final TextView descriptionTextView = (TextView) questionView.findViewById(R.id.descriptionTextView);
        final Button attachmentButton = (Button) questionView.findViewById(R.id.attachmentButton);
        final LinearLayout attachedFiles = (LinearLayout) questionView.findViewById(R.id.attachmentsContainer);

        setTextForTitle(pageItem, titleTextView, pageItem.getLabel());
        setDescriptionText(descriptionTextView, pageItem.getDescription());

        // Runs before the click listener is set, so the button's enabled state already reflects
        // any upload in progress.
        restoreAttachments(pageItem, questionView, attachedFiles, metaDataList);

        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The container is looked up at click time so the count includes rows added or
                // removed since binding. Example: three rows present gives the toast and returns;
                // two rows lets the chooser open.
                final LinearLayout container = (LinearLayout) questionView.findViewById(R.id.attachmentsContainer);
                if (container.getChildCount() == TOTAL_UPLOADS_ALLOWED) {
                    Toast.makeText(view.getContext(), "Only allowed 3 files uploaded per question", Toast.LENGTH_LONG).show();
                    return;
                }

                // Without a live fragment the click is ignored.
                if (mFragmentReference.get() == null) return;
                mFragmentReference.get().startChooserActivity(pageItem);
            }
        });
    }

    /**
     * Rebuilds the attached-file rows from the page item's metadata. When the container is missing
     * or there is no metadata it returns before touching any view, so the header keeps the
     * visibility it has in the layout.
     */
    private void restoreAttachments(@NonNull final PageItem pageItem,
                                    @NonNull final View questionView,
                                    @Nullable final LinearLayout attachedFiles,
                                    @NonNull final List<Metadata> metaDataList) {

        if (attachedFiles == null) return;

        if (CollectionUtils.isEmpty(metaDataList)) return;

        final LayoutInflater inflater =
                (LayoutInflater) attachedFiles.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final LinearLayout attachedFilesHeader = (LinearLayout) questionView.findViewById(R.id.attachedFilesHeader);
        attachedFilesHeader.setVisibility(View.VISIBLE);

        List<String> keyList = new ArrayList<>();
        boolean anyInProgress = false;

        // Clears rows from an earlier bind so binding the same view again does not duplicate them.
        attachedFiles.removeAllViews();
        for (int count = 0; count < metaDataList.size(); count++) {

            final Metadata metadata = metaDataList.get(count);

            // Inflated without a parent, so the item's root layout params are not applied; addView
            // then gives it the container's defaults.
            final View attachmentItemView = inflater.inflate(R.layout.conditional_question_attachment_item, null);
            TextView attachmentName = (TextView) attachmentItemView.findViewById(R.id.attachmentName);
            ImageView attachmentImageView = (ImageView) attachmentItemView.findViewById(R.id.attachmentPreviewImageView);

            attachmentName.setText(metadata.getFileName());

            attachedFiles.addView(attachmentItemView);

            final QuestionAttachmentData attachmentData = new QuestionAttachmentData();
            attachmentData.setFileName(metadata.getFileName());
            attachmentData.setContentId(metadata.getContentId());
            attachmentData.setAttachmentState(QuestionAttachmentData.AttachmentState.SUCCESS);
            // The tag carries the content id that deleteAttachment reads back when this row's
            // delete icon is pressed.
            attachmentItemView.setTag(attachmentData);

            // Attachment item contains a progressbar (only visible when in progress), and text with a  cross for
            // the file name (delete button only visible once uploaded).
            if (metadata.getState() == Metadata.State.IN_PROGRESS) {
                // This disables the attach button for the whole question. A later uploaded row
                // enables it again, so the button is disabled once more after the loop.
                setInProgressState(questionView, attachmentItemView);
                anyInProgress = true;
            } else {
                setUploadedState(pageItem, questionView, attachmentItemView);
            }

            attachmentImageView.setImageResource(R.drawable.attachment_generic);
            keyList.add(metadata.getContentId());
        }

        // If no row is in progress, the button keeps the state the last setUploadedState call gave
        // it, which is enabled.
        if (anyInProgress) {
            questionView.findViewById(R.id.attachmentButton).setEnabled(false);
        }
    }

    /**
     * Reports the given content ids to the fragment as the question's complete answer list. Does
     * nothing if the fragment has been collected.
     */
    private void notifyAttachmentChanged(@NonNull final PageItem pageItem,
                                         @NonNull final List<String> answers) {

        if (mFragmentReference.get() == null) return;
        final QuestionAnswer questionAnswer = new QuestionAnswer();
        questionAnswer.questionId = pageItem.getId();
        questionAnswer.answers = answers;

        mFragmentReference.get().onAnswerSelected(pageItem, questionAnswer);
    }

    /**
     * Asks the data provider to delete the attachment named by the row tag's content id. The views
     * are looked up before the call so the asynchronous callbacks can use them.
     */
    private void deleteAttachment(final PageItem pageItem, final View attachmentItemView, final View questionView) {
        final String contentId =
                (((QuestionAttachmentData) attachmentItemView.getTag()).getContentId());

        final LinearLayout attachedFilesHeader = (LinearLayout) questionView.findViewById(R.id.attachedFilesHeader);
        final LinearLayout attachmentContainer = (LinearLayout) questionView.findViewById(R.id.attachmentsContainer);

        DataProviderFactory.create().deleteAttachment(new DataListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                final List<String> keyList = new ArrayList<>();
                // The metadata map is keyed by content id here, so this entry is dropped before
                // the remaining ids are collected.
                pageItem.getMetaData().remove(contentId);

                for (final Metadata imageData : pageItem.getMetaData().values()) {
                    // Entries without a content id are left out of the reported answers.
                    if (imageData.getContentId() != null) {
                        keyList.add(imageData.getContentId());
                    }
                }

                attachmentContainer.removeView(attachmentItemView);
                // Example: ids a, b and c attached and b deleted, so the fragment receives [a, c]
                // in map order.
                notifyAttachmentChanged(pageItem, keyList);

                // The header is hidden only once the last row is gone.
                if (attachmentContainer.getChildCount() == 0) {
                    attachedFilesHeader.setVisibility(View.GONE);
                }

                Toast.makeText(attachmentContainer.getContext(), "Attachment deleted", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // On failure the row, the metadata map and the reported answers all stay as they
                // were.
                Toast.makeText(attachmentContainer.getContext(), "Could not delete attachment", Toast.LENGTH_LONG).show();
            }
        }, contentId);
    }

    /**
     * Marks a row as uploading. It tints both the indeterminate and the progress drawables teal,
     * grays the delete icon, shows the progress bar and disables attaching for the whole question.
     * The delete icon's visibility and click listener are not set here.
     */
    private void setInProgressState(final View questionView, final View attachmentItemView) {
        final Button attachmentButton = (Button) questionView.findViewById(R.id.attachmentButton);
        final ProgressBar progressBar = (ProgressBar) attachmentItemView.findViewById(R.id.progressBar);
        final ImageView deleteAttachment = (ImageView) attachmentItemView.findViewById(R.id.attachmentCancelButton);

        final Context context = questionView.getContext();
        final int teal = ContextCompat.getColor(context, R.color.bmc_teal);
        progressBar.getIndeterminateDrawable().setColorFilter(teal, PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(teal, PorterDuff.Mode.SRC_IN);
        final int gray = ContextCompat.getColor(deleteAttachment.getContext(), R.color.bmc_gray_dove);
        deleteAttachment.setColorFilter(gray);

        progressBar.setVisibility(View.VISIBLE);

        attachmentButton.setEnabled(false);
    }

    /**
     * Marks a row as uploaded. It shows a gray delete icon wired to deleteAttachment, hides the
     * progress bar and enables the attach button again.
     */
    private void setUploadedState(final PageItem pageItem, final View questionView, final View attachmentItemView) {
        final Button attachmentButton = (Button) questionView.findViewById(R.id.attachmentButton);
        final ProgressBar progressBar = (ProgressBar) attachmentItemView.findViewById(R.id.progressBar);
        final ImageView deleteAttachment = (ImageView) attachmentItemView.findViewById(R.id.attachmentCancelButton);

        deleteAttachment.setVisibility(View.VISIBLE);

        final int gray = ContextCompat.getColor(deleteAttachment.getContext(), R.color.bmc_gray_dove);
        deleteAttachment.setColorFilter(gray);

        deleteAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAttachment(pageItem, attachmentItemView, questionView);
            }
        });

        progressBar.setVisibility(View.GONE);
        attachmentButton.setEnabled(true);
    }
}
