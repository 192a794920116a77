package com.zaldetra.myit.socialprofiles.holders;

import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.SuperboxTextView;

/**
 * Service (broadcast) row: on-behalf title, date and message.
 */
public class ServiceItemViewHolder extends CommonViewHolder {

    public final TextView itemTitle;

    public final TextView itemDate;

    public final SuperboxTextView itemMessage;

    public ServiceItemViewHolder(View view, String currentProfileId) {
        super(view);

        itemTitle = (TextView) view.findViewById(R.id.item_title);
        itemDate = (TextView) view.findViewById(R.id.item_date);
        itemMessage = (SuperboxTextView) view.findViewById(R.id.item_message);
        itemMessage.setProfileId(currentProfileId);
    }
}
