/*
 * Holds a post row in the timeline: title, date, text, attachments, location, the feed action bar,
 * and an optional shared item with its own title, text and attachments. The constructor passes the
 * current profile id to both text views and the event listener to the action bar. Binding code can
 * then fill the fields straight away.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.AttachmentViewComponent;
import com.zaldetra.myit.components.FeedActionBar;
import com.zaldetra.myit.components.SuperboxTextView;

public class PostItemViewHolder extends InlineCommentViewHolder {

    /**
     * Callback handed to the feed action bar. onItemRemoved receives the removed item's id.
     */
    public interface EventListener {

        void onItemRemoved(String id);
    }

    /* ============================================================================================= */

    public final TextView itemTitle;

    public final TextView itemDate;

    public final SuperboxTextView itemTextContent;

    public final ViewGroup sharedItemContainer;

    public final TextView sharedItemTitle;

    public final SuperboxTextView sharedItemTextContent;

    public final AttachmentViewComponent sharedAttachmentContainer;

    public final FeedActionBar feedActionBar;

    public final AttachmentViewComponent attachmentContainer;

    public final TextView locationIcon;

    public PostItemViewHolder(View view, String currentProfileId, EventListener eventListener) {
        super(view);

        itemTitle = (TextView) view.findViewById(R.id.item_title);
        itemDate = (TextView) view.findViewById(R.id.item_date);
        itemTextContent = (SuperboxTextView) view.findViewById(R.id.item_text_content);
        // These text views may be absent from the layout, so the profile id is set only when they
        // exist.
        if (itemTextContent != null) {
            itemTextContent.setProfileId(currentProfileId);
        }

        sharedItemContainer = (ViewGroup) view.findViewById(R.id.shared_item_container);
        sharedItemTitle = (TextView) view.findViewById(R.id.shared_item_title);
        sharedItemTextContent = (SuperboxTextView) view.findViewById(R.id.shared_item_text_content);
        if (sharedItemTextContent != null) {
            sharedItemTextContent.setProfileId(currentProfileId);
        }
        sharedAttachmentContainer = (AttachmentViewComponent) view.findViewById(R.id.shared_attachment_container);

        feedActionBar = (FeedActionBar) view.findViewById(R.id.feed_action_bar);
        // The action bar and the location icon are used without null checks, unlike the text views
        // above.
        feedActionBar.setEventListener(eventListener);

        attachmentContainer = (AttachmentViewComponent) view.findViewById(R.id.attachment_container);

        locationIcon = (TextView) view.findViewById(R.id.location_icon);
        // The padding value is in pixels, as TextView.setCompoundDrawablePadding expects.
        locationIcon.setCompoundDrawablePadding(8);
    }


}
