/*
 * Reads the inline-comment summary for one approval from the local approval-comment table on a
 * background thread and fills an InlineCommentComponent with it, or hides and clears the
 * component. doInBackground stores the row's columns in instance fields and returns only whether a
 * row existed. onPostExecute and getCommentTitle then read those fields, so both depend on
 * doInBackground having run first on the same instance. The title is picked from four string
 * resources, depending on whether the comment and attachment counts are exactly one.
 */
package com.zaldetra.myit.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.InlineCommentComponent;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.vo.ApprovalApplication;

/**
 * Async task for displaying and setting up inline comments block
 *
 */
public class ApprovalInlineCommentsTask extends AsyncTask<Void, Void, Boolean> {


    /**
     * Context.
     */
    private Context context;

    /**
     * ID of approval.
     */
    private String approvalId;

    /**
     * ID of Source.
     */
    private String sourceId;

    /**
     * Full ApprovalApplication item.
     */
    private ApprovalApplication application;

    /**
     * ContentResolver.
     */
    private ContentResolver contentResolver;

    /**
     * Inline comment component.
     */
    private InlineCommentComponent inlineCommentComponent;

    /**
     * These fields are filled by doInBackground from the first matching row; when no row matches,
     * they keep these defaults and onPostExecute does not read them.
     */
    private int commentCount = 0;
    private int attachmentCount = 0;
    private long commentDate = 0;
    private String commentText = null;
    private String commentUser = null;
    private String commentAttachmentNames = null;

    /**
     * Hide inline comments block.
     */
    private static void hideInlineComments(InlineCommentComponent inlineCommentComponent) {
        // Hiding also clears the comment and sets the microblog id to null, so nothing from an
        // earlier approval stays in the component.
        inlineCommentComponent.setVisibility(View.GONE);
        inlineCommentComponent.clearComment();
        inlineCommentComponent.setMicroblogId(null);
    }

    /**
     * Create ApprovalInlineCommentsTask instance
     *
     * @param context              - owner context
     * @param approvalId           - approval ID
     * @param sourceId             - request ID
     * @param approvalApplication  - full ApprovalApplication object
     * @param inlineCommentComponent - component to show the comment in
     */
    public ApprovalInlineCommentsTask(Context context, String approvalId, String sourceId,
                                      ApprovalApplication approvalApplication, InlineCommentComponent inlineCommentComponent) {

        this.context = context;
        this.approvalId = approvalId;
        this.sourceId = sourceId;
        this.application = approvalApplication;
        this.inlineCommentComponent = inlineCommentComponent;
    }

    /**
     * Fetches the approval comment from local db
     */
    @Override
    protected Boolean doInBackground(Void... args) {
        boolean foundEntry = false;
        ContentResolver resolver = context.getContentResolver();
        String query = "ID = ?";
        // The comment row is selected by an ID equal to the approval id.
        Cursor cursor = resolver.query(MyitContentProvider.CONTENT_APPROVAL_COMMENT_URI, null, query, new String[]{approvalId}, null);

        if (cursor != null && cursor.moveToFirst()) {
            foundEntry = true;
            // Columns are looked up by name, so their order in the table doesn't matter; a missing
            // column makes getColumnIndexOrThrow throw IllegalArgumentException.
            commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("COMMENTCOUNT"));
            attachmentCount = cursor.getInt(cursor.getColumnIndexOrThrow("ATTACHMENTCOUNT"));
            commentDate = cursor.getLong(cursor.getColumnIndexOrThrow("INLINECOMMENTCREATEDATE"));
            commentText = cursor.getString(cursor.getColumnIndexOrThrow("INLINECOMMENTTEXT"));
            commentUser = cursor.getString(cursor.getColumnIndexOrThrow("INLINECOMMENTCREATEDBYID"));
            commentAttachmentNames = cursor.getString(cursor.getColumnIndexOrThrow("INLINECOMMENTATTACHMENTNAMES"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return foundEntry;
    }

    /**
     * Post results to the UI
     */
    @Override
    protected void onPostExecute(Boolean foundEntry) {
        // doInBackground returns only true or false, so unboxing here never meets null.
        if (foundEntry)
            try {
                String title = getCommentTitle();
                // Set comment data.
                inlineCommentComponent.setComment(title, commentUser, null,
                        commentText, commentAttachmentNames, commentDate);
                // Set request ID.
                inlineCommentComponent.setRequestId(sourceId);
                inlineCommentComponent.setApproval(approvalId, application);
                inlineCommentComponent.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                // Any exception while filling the component, including formatting the title
                // resource, is logged and the component is hidden rather than left with partial
                // data.
                Log.e("ApprovalInlineCommentsT", "Failed to load inline comment.", ex);
                hideInlineComments(inlineCommentComponent);
            }
        else {
            hideInlineComments(inlineCommentComponent);
        }
    }

    /**
     * Get comment title.
     *
     * @return Comment title.
     */
    private String getCommentTitle() {
        String countAttachments;
        // For example, counts 1 and 1 give comments_link_single_both with no arguments, 1 and 3
        // give comments_link_single_comment with "3", 4 and 1 give comments_link_single_attachment
        // with "4", and 2 and 5 give comments_link with "2" and "5". Zero counts also fall to the
        // last case, so 0 and 0 give comments_link with "0" and "0".
        if (commentCount == 1 && attachmentCount == 1) {
            countAttachments = context.getString(R.string.comments_link_single_both);
        } else if (commentCount == 1) {
            countAttachments = context.getString(R.string.comments_link_single_comment, Integer.toString(attachmentCount));
        } else if (attachmentCount == 1) {
            countAttachments = context.getString(R.string.comments_link_single_attachment, Integer.toString(commentCount));
        } else {
            countAttachments = context.getString(R.string.comments_link, Integer.toString(commentCount), Integer.toString(attachmentCount));
        }
        return countAttachments;
    }
}
