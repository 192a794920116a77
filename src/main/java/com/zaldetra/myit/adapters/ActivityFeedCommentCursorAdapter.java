/*
 * Binds rows of an activity feed's comment cursor to a recycled comment layout: the author's full
 * name, a relative creation time, the comment text and the author's profile image. The first bind
 * of each view caches a ViewHolder in the view's tag and registers a click listener on the image.
 * Each later bind stores the row's CREATEDBYID in the image's own tag, so a click opens the
 * profile detail screen for whichever author the view currently shows.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.StringResourceUtils;

import java.text.SimpleDateFormat;

public class ActivityFeedCommentCursorAdapter extends SimpleCursorAdapter {

    private SimpleDateFormat sdf;

    private static class ViewHolder
    {
        TextView labTitle;
        TextView labTimestamp;
        ProfileImageIcon ivProfile;
        SuperboxTextView labMessage;
    }

    public ActivityFeedCommentCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super ( context, layout, c, from, to, flags );

        // Service Request Date format property
        String dateFormatProperty = context.getResources().getString(R.string.srd_date_format);
        // Starts from the locale's default pattern and replaces it with the pattern read from the
        // srd_date_format resource.
        sdf = new SimpleDateFormat();
        sdf.applyPattern(dateFormatProperty);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // The tag is null only for a view that has never been bound, so the lookups and listener
        // setup run once per view, not once per row.
        ViewHolder holder = (ViewHolder) view.getTag();

        if ( holder == null )
        {
            holder = new ViewHolder();
            holder.labTitle = (TextView) view.findViewById(R.id.labTitle);
            holder.labTimestamp = (TextView) view.findViewById(R.id.labTimestamp);
            holder.ivProfile = (ProfileImageIcon) view.findViewById(R.id.ivProfile);
            holder.ivProfile.bHonorXMLsize = true;
            holder.labMessage = (SuperboxTextView) view.findViewById(R.id.labMessage);
            view.setTag(holder);

            // The listener is attached once and reads the profile id at click time rather than
            // capturing it, because the same view is later rebound to other rows.
            holder.ivProfile.setOnClickListener ( new View.OnClickListener()
            {
                @Override
                public void onClick ( View v )
                {
                    String profileID = (String) v.getTag();

                    // A click on an image whose tag was never set does nothing.
                    if ( profileID != null )
                        ProfileDetailBaseActivity.startProfileDetailActivity(context, profileID, SocialItemType.PEOPLE);
                }
            });

        }


        String firstName = cursor.getString(cursor.getColumnIndex("CREATEDBYFIRSTNAME"));
        String lastName = cursor.getString(cursor.getColumnIndex("CREATEDBYLASTNAME"));
        String userNameString = StringResourceUtils.getConcatWithSpace(firstName, lastName);
        holder.labTitle.setText(userNameString);
        holder.ivProfile.setContentDescription(
                StringResourceUtils.getConcatWithSpace(
                        userNameString, StringResourceUtils.getResource(R.string.profile_details_activity_default_scr_title)
                )
        );

        String createDate = DateUtil.getRelatedDateText(cursor.getLong(cursor.getColumnIndex("CREATEDATE")), context);
        holder.labTimestamp.setText(createDate);
        String commentText = cursor.getString(cursor.getColumnIndex("COMMENTTEXT"));
        holder.labMessage.setSuperboxText(commentText);

        // Set image content
        holder.ivProfile.setImageResource(R.drawable.placeholder_profile_70);
        // The placeholder set just above clears any picture left from the row this recycled view
        // showed before, until the thumbnail task for this author replaces it.
        String createdBy = cursor.getString(cursor.getColumnIndex("CREATEDBYID"));
        new ProfileThumbnailTask(context, createdBy, holder.ivProfile, SocialItemType.PEOPLE).execute();

        // Save the image id for click event
        String profileId = createdBy;
        // Read back by the click listener registered when the holder was created.
        holder.ivProfile.setTag(profileId);
    }


}
