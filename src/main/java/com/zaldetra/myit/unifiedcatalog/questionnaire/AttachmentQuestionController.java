/*
 * Uploads a file chosen for an attachment question and keeps the metadata map taken from the page
 * item in step with the upload. startUpload reads the file name and bytes, adds an IN_PROGRESS
 * entry under a temporary key, and notifies the listener so that the pending file can be shown.
 * When the data provider answers, the entry is either re-keyed by the server content ID with the
 * list of uploaded IDs reported, or removed with the failure reported.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire;

import android.content.Context;
import android.net.Uri;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart.SBERequestAnswer.Metadata;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.AttachmentResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.util.image.UriHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AttachmentQuestionController {
    /**
     * Prefix of the map key for an upload in progress. Each upload adds a unique suffix, so
     * uploads started before earlier ones finish keep their own entries.
     */
    private static final String TEMP_CONTENT_ID = "TEMP_CONTENT_ID";
    private EventsListener mEventsListener;

    /**
     * The listener is required; a null listener fails here at construction instead of at the first
     * callback.
     */
    AttachmentQuestionController(EventsListener eventsListener) {
        if (eventsListener == null)
            throw new IllegalArgumentException("eventsListener == null");

        mEventsListener = eventsListener;
    }

    // Uploads attachment to the server.
    public void startUpload(final PageItem pageItem, Uri attachmentUri, Context context) {
        final String fileName = UriHelper.getFileNameFromUri(context, attachmentUri);
        byte[] content = AttachmentHelper.getContent(attachmentUri, context);

        // Unreadable content stops here with a failure message, before any metadata is added or
        // any request is sent.
        if (content == null) {
            mEventsListener.onAttachmentUploadFailed("File is invalid.");
            return;
        }

        // Add temporary 'uploading' metadata to the page item.
        final Metadata metadata = new Metadata();
        metadata.setFileName(fileName);
        metadata.setState(Metadata.State.IN_PROGRESS);
        final Map<String, Metadata> pageItemMetadata = pageItem.getMetaData();
        final String tempKey = TEMP_CONTENT_ID + "_" + UUID.randomUUID().toString();
        pageItemMetadata.put(tempKey, metadata);
        // The listener is told before the request is sent, so the in-progress entry can appear at
        // once.
        mEventsListener.onAttachmentUpdated();

        DataProvider dataProvider = DataProviderFactory.create();
        dataProvider.uploadAttachment(new DataListener<AttachmentResponse>() {
            @Override
            public void onSuccess(AttachmentResponse data) {
                List<String> attachmentIds = new ArrayList<>();

                // Upload has been successful. Save content ID in the attachment metadata.
                metadata.setContentId(data.getContentId());
                metadata.setState(Metadata.State.SUCCESS);

                // Remove temp values and put content ID as a key to make sure it is unique.
                pageItemMetadata.remove(tempKey);
                // If the content ID is already a key in the map, its entry is replaced.
                pageItemMetadata.put(data.getContentId(), metadata);
                // Collects the content ID of every entry; temporary entries for uploads still
                // running have none and are skipped. For example, with A finished and B still
                // uploading, only A's ID is reported, and both are reported once B finishes.
                for (Object object : pageItemMetadata.values()) {
                    Metadata metadata = (Metadata) object;
                    if (metadata.getContentId() != null) {
                        attachmentIds.add(metadata.getContentId());
                    }
                }

                mEventsListener.onAttachmentUploaded(pageItem.getId(), attachmentIds);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // Drops only this upload's temporary entry, and notifies the update before the
                // failure so the pending file is removed first.
                pageItemMetadata.remove(tempKey);
                mEventsListener.onAttachmentUpdated();
                mEventsListener.onAttachmentUploadFailed(errorCode.toString());
            }
        }, fileName, content);
    }

    /**
     * Callbacks raised by startUpload: an update after the metadata map changes, the collected IDs
     * after a success, and a message on failure.
     */
    public interface EventsListener {
        void onAttachmentUpdated();
        void onAttachmentUploaded(String pageItemId, List<String> attachmentsIds);
        void onAttachmentUploadFailed(String error);
    }
}
