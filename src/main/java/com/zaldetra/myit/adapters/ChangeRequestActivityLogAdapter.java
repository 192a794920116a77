/*
 * Backs a list view of activity log entries, filling one recycled row per entry with the notes, a
 * relative submit time, the submitter's photo and name, a type label and the entry's attachments.
 * Each row keeps its child views in a ViewHolder stored as the row's tag. View lookups and the
 * attachment component's inflation therefore happen only when a row is first created. One click
 * listener, built in the constructor, is shared by every row's attachment component and turns the
 * tapped attachment back into an Attachment for the caller's callback. Tapping the photo opens the
 * submitter's profile.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ActivityLogAttachmentViewComponent;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.data.model.ActivityLog;
import com.zaldetra.myit.data.model.Attachment;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.util.StringResourceUtils;

import java.util.List;

public class ChangeRequestActivityLogAdapter extends BaseAdapter {

	private List<ActivityLog> mActivityLogs;
	private  Context mContext;
	/**
	 * Created once and handed to every row's attachment component, so rebinding a row does not
	 * allocate a new listener.
	 */
	private View.OnClickListener mAttachmentLayoutClickListener;
	
	public ChangeRequestActivityLogAdapter(Context context, List<ActivityLog> activityLogs, final OnAttachmentClick onAttachmentClickListener){
		mActivityLogs = activityLogs;
		mContext = context;
        mAttachmentLayoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires each clickable attachment view to carry an
                // ActivityLogAttachmentViewComponent.Attachment as its tag. Its logId names the
                // log entry that owns the attachment and is passed to the callback unchanged.
                ActivityLogAttachmentViewComponent.Attachment attachmentObj = (ActivityLogAttachmentViewComponent.Attachment) v.getTag();
                Attachment attachment = new Attachment(attachmentObj.name, attachmentObj.type, attachmentObj.id);
                onAttachmentClickListener.onAttachmentClick(attachment, attachmentObj.logId);
            }
        };
	}
	
	@Override
	public int getCount() {
		return mActivityLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return mActivityLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a row slot rather than a particular log entry
		// once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			LayoutInflater vi =
			        (LayoutInflater) parent.getContext()
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        convertView = vi.inflate(R.layout.service_request_activity_log_list_item_for_comments, parent, false);
	        
	        holder = new ViewHolder();
	        holder.notesTextView = (TextView) convertView.findViewById(R.id.notesTextView);
	        holder.createDateTextView = (TextView)convertView.findViewById(R.id.createDateTextView);
	        holder.submitterIcon = (ProfileImageIcon) convertView.findViewById(R.id.submitterIcon);
	        holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.attachment = (ImageView) convertView.findViewById(R.id.attachment);
            holder.infoTypeTextView = (TextView) convertView.findViewById(R.id.infoType);

            ViewGroup attachmentContainer = (ViewGroup) convertView.findViewById(R.id.attachment_container);
            // The attachment component is added here and not during binding, so a recycled row
            // keeps exactly one component and later binds only refill it.
            attachmentContainer.addView(vi.inflate(R.layout.service_request_attachment_component, attachmentContainer, false));
            holder.attachmentComponent = (ActivityLogAttachmentViewComponent) attachmentContainer.findViewById(R.id.attachment_component);
            convertView.setTag(holder);
	    }
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ActivityLog activityLog = mActivityLogs.get(position);
        holder.notesTextView.setText(activityLog.getNotes());
        // A submit date of 0 is treated as unset and clears the date text.
        if (activityLog.getSubmitDate() != 0) {
            CharSequence date = DateUtils.getRelativeTimeSpanString(activityLog.getSubmitDate());
            holder.createDateTextView.setText(date);
        } else {
            holder.createDateTextView.setText("");
        }
		String thumbnail = activityLog.getSubmitterThumbnail();
		// An empty or null thumbnail falls back to the default icon. One of the two is always set,
		// so a recycled icon never keeps the previous row's image.
		if(!TextUtils.isEmpty(thumbnail)){
			holder.submitterIcon.setImageDataBase64(thumbnail);
		} else {
			holder.submitterIcon.showDefaultIcon();
		}

        final String submitter = activityLog.getSubmitter();
        // A new listener per bind captures this row's submitter and replaces the one left from the
        // row's previous use.
        holder.submitterIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProfileImageClicked(submitter);
                    }
                }
        );

        final String submitterName = activityLog.getSubmitterFirstName() + " " + activityLog.getSubmitterLastName();
        holder.nameTextView.setText(submitterName);
        holder.submitterIcon.setContentDescription(StringResourceUtils.getConcatWithSpace(submitterName, StringResourceUtils.getResource(R.string.profile_details_activity_default_scr_title)));

        holder.infoTypeTextView.setText(toText(activityLog.getType(), R.array.activity_log_type_array, parent.getContext()));
        holder.infoTypeTextView.setVisibility(View.VISIBLE);
        holder.attachmentComponent.initAttachments(activityLog.getAttachments(), activityLog.getId(), mAttachmentLayoutClickListener);
		return convertView;
	}

    /**
     * Maps a numeric code to a string-array entry by index. For example, 2 with a three-entry
     * array returns the third string, while a negative value or one at least the array length
     * returns empty text instead of throwing.
     */
    private String toText(int numberValue, int arrayResourceId, Context context) {
        String[] stringArray = context.getResources().getStringArray(arrayResourceId);
        return (numberValue < 0 || numberValue >= stringArray.length) ? "" : stringArray[numberValue];
    }

    static class ViewHolder {
		TextView notesTextView;
		TextView createDateTextView;
		ProfileImageIcon submitterIcon;
		TextView nameTextView;
        ImageView attachment;
        TextView infoTypeTextView;
        ActivityLogAttachmentViewComponent attachmentComponent;
	}

    /**
     * A null submitter makes the tap do nothing. Otherwise the profile screen opens with the
     * constructor's context, not the row's.
     */
    private void onProfileImageClicked(String submitter) {
        if (submitter != null) {
            ProfileDetailBaseActivity.startProfileDetailActivity(mContext, submitter, SocialItemType.PEOPLE);
        }
    }

    /**
     * Called with an Attachment rebuilt from the tapped view's tag and the id of the log entry it
     * belongs to.
     */
    public interface OnAttachmentClick {
        void onAttachmentClick(Attachment attachment, String logId);
    }
}
