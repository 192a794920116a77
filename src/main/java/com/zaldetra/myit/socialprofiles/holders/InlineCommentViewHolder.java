/*
 * Extends the timeline holder with an inline comment component, looked up once from the same row
 * view.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.InlineCommentComponent;

public class InlineCommentViewHolder extends CommonViewHolder {

    public final InlineCommentComponent inlineCommentComponent;

    InlineCommentViewHolder(View view) {
        super(view);

        inlineCommentComponent = (InlineCommentComponent) view.findViewById(R.id.inlineCommentComponent);
    }
}
