/*
 * Binds rows of an activity feed's like cursor to a recycled layout that shows the liker's first
 * and last name joined by a space, along with their profile thumbnail. The first bind caches a
 * ViewHolder in the view's tag so later binds skip the view lookups. Each bind then starts a
 * ProfileThumbnailTask for the row's CREATEDBYID, targeting the held image view.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;

public class ActivityFeedLikeCursorAdapter extends SimpleCursorAdapter {

    private static class ViewHolder
    {
        TextView likeName;
        ProfileImageIcon ivProfile;
    }

    public ActivityFeedLikeCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super ( context, layout, c, from, to, flags );
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Null only on a view's first bind; after that the cached holder is reused.
        ViewHolder holder = (ViewHolder) view.getTag();

        if ( holder == null )
        {
            holder = new ViewHolder();
            holder.likeName = (TextView) view.findViewById(R.id.likeName);
            holder.ivProfile = (ProfileImageIcon) view.findViewById(R.id.ivProfile);
            view.setTag(holder);
        }

        String firstName = cursor.getString(cursor.getColumnIndex("CREATEDBYFIRSTNAME"));
        String lastName = cursor.getString(cursor.getColumnIndex("CREATEDBYLASTNAME"));

        holder.likeName.setText(firstName + " " + lastName);

        String createdBy = cursor.getString(cursor.getColumnIndex("CREATEDBYID"));
        new ProfileThumbnailTask(context, createdBy, holder.ivProfile, SocialItemType.PEOPLE).execute();
    }
}
