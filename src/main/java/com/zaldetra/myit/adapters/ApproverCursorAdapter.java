/*
 * Binds approver rows to a layout showing the approver's name, a line giving their approval status
 * and when it last changed, and a profile image. The superclass maps no columns, so bindView does
 * all the binding. It uses a ViewHolder that also caches the NAME, MODIFIEDDATE and STATUS column
 * indexes on each view's first bind. createActionString chooses a resource template by status and
 * formats the date with the date_format pattern.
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
import com.zaldetra.myit.vo.ApprovalStatus;

import java.text.SimpleDateFormat;

/**
 * Cursor Adapter for application approver data
 * 
 */
public class ApproverCursorAdapter extends SimpleCursorAdapter
{

    private static class ViewHolder
    {
        ProfileImageIcon ivProfile;
        TextView nameTextView;
        TextView actionTextView;
        int nameColumn;
        int modifiedDateColumn;
        int statusColumn;
    }
    
    SimpleDateFormat sdf = new SimpleDateFormat();

    public ApproverCursorAdapter(Context context, int layout)
    {
        // Starts with no cursor and empty from/to arrays, so rows appear only once a cursor is
        // supplied.
        super(context, layout, null, new String[] {}, new int[] {}, 0);
        sdf.applyPattern(context.getString(R.string.date_format));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        super.bindView(view, context, cursor);

        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null)
        {

            holder = initializeViewHolder(view, cursor, context);
        }
        
        // Set name
        String name = cursor.getString(holder.nameColumn);
        holder.nameTextView.setText(name);
        
        // Set information about action
        ApprovalStatus status = ApprovalStatus.valueOf(cursor.getString(holder.statusColumn));
        // STATUS must be the exact name of an ApprovalStatus constant, or valueOf throws.
        // MODIFIEDDATE is multiplied by 1000 to turn seconds into milliseconds, so 90 becomes
        // 90000. A stored 0 stays 0 and selects the undated text.
        long modifiedDate = cursor.getLong(holder.modifiedDateColumn) * 1000;
        holder.actionTextView.setText(createActionString(context, status, modifiedDate)); 
        
        // Set profile image 
        holder.ivProfile.setImageResource(R.drawable.placeholder_profile_70);
        // The thumbnail task is given the approver's name and the name view rather than an id.
        new ProfileThumbnailTask(context, name, holder.ivProfile, holder.nameTextView, SocialItemType.PEOPLE).execute();

    }
    
    private String createActionString(Context context, ApprovalStatus status, long modifiedDate) {
        String actionString;
        
        if (modifiedDate != 0)
        {
            // The approver has a modification date
            String formatedDate = sdf.format(modifiedDate);
            // The pending status has its own template; both templates receive the status display
            // text and the formatted date as arguments.
            actionString = context.getString((status == ApprovalStatus.pending) ? R.string.approver_action_status_pending_template : R.string.approver_action_status_template, status.getDisplayValue(context), formatedDate);
        }
        else 
        {
            // No modification date of approver
            actionString = status.getDisplayValue(context);

        }
        return actionString;
    }

    private ViewHolder initializeViewHolder(View view, Cursor cursor, Context context)
    {
        ViewHolder holder;
        holder = new ViewHolder();
        holder.ivProfile = (ProfileImageIcon) view.findViewById(R.id.ivProfile);
        holder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        holder.actionTextView = (TextView) view.findViewById(R.id.actionTextView);

        // A cursor lacking any of these columns fails on the first bind, and the indexes found
        // here are reused for every later row bound to this view.
        holder.nameColumn = cursor.getColumnIndexOrThrow("NAME");
        holder.modifiedDateColumn = cursor.getColumnIndexOrThrow("MODIFIEDDATE");
        holder.statusColumn = cursor.getColumnIndexOrThrow("STATUS");

        view.setTag(holder);
        return holder;
    }

}
