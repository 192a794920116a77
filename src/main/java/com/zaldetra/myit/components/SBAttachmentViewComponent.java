/*
 * An attachment view that keeps the behaviour of ActivityLogAttachmentViewComponent but fetches
 * attachment content through a different data provider call.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;

public class SBAttachmentViewComponent extends ActivityLogAttachmentViewComponent {


    public SBAttachmentViewComponent(Context context) {
        super(context);
    }

    public SBAttachmentViewComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SBAttachmentViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void downloadAttachment(String attachmentId) {

        // The fetched content is delivered to the inherited downloadListener, like the parent's
        // downloads.
        mDataProvider.getSbRequestAttachment(downloadListener, attachmentId);
    }
}
