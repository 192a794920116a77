/*
 * Base holder for timeline rows in a RecyclerView. It caches the timeline line, date header,
 * profile icon, short date, content pointer and content container from the row view.
 */
package com.zaldetra.myit.socialprofiles.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;

    public class CommonViewHolder extends RecyclerView.ViewHolder {

        public final View timelineItemLine;

        public final TextView itemDateShort;

        public final ProfileImageIcon itemIcon;

        public final TextView timelineDateHeader;

        public final ViewGroup container;

        public final ImageView timelineContentPointer;

        /**
         * The constructor is package-private, so only code in this package, such as the subclasses
         * here, can build one. Views are looked up once and not null-checked.
         */
        CommonViewHolder(View view) {
            super(view);

            timelineItemLine = view.findViewById(R.id.timeline_item_line);
            timelineDateHeader = (TextView) view.findViewById(R.id.timeline_date_header);

            itemIcon = (ProfileImageIcon) view.findViewById(R.id.item_icon);
            itemDateShort = (TextView) view.findViewById(R.id.item_date_short);
            timelineContentPointer = (ImageView) view.findViewById(R.id.timeline_content_pointer);

            container = (ViewGroup) view.findViewById(R.id.container);
        }
    }
