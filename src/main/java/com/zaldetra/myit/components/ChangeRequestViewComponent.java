/*
 * Specializes the activity-log attachment viewer so that downloading an attachment goes through
 * the change-attachment download call. Every constructor is passed straight to the parent.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom component for viewing Change attachment and adding the support for downloading
 */
public class ChangeRequestViewComponent extends ActivityLogAttachmentViewComponent {


    public ChangeRequestViewComponent(Context context) {
        super(context);
    }

    public ChangeRequestViewComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangeRequestViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the inherited download listener, the current activity-log id and the chosen file
     * name, so the result arrives through the parent's listener.
     */
    @Override
    protected void downloadAttachment(String fileName) {
        mDataProvider.downloadChangeAttachment(
                downloadListener, getActivityLogId(), fileName);
    }

}
