/*
 * Binds activity-log rows from a database cursor into list item views. Each row shows its notes
 * with mentions decoded, a relative creation time, and the submitter's name and icon, which a
 * background thumbnail task fills in. Each view also gets an attachment component, inflated once
 * per view, whose layout depends on the source type fixed at construction. The first bind of a
 * view caches its widget lookups and two column indexes in a ViewHolder stored as the view's tag,
 * and later binds of a recycled view reuse that holder. Tapping the submitter icon opens that
 * person's profile.
 */
package com.zaldetra.myit.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ActivityLogAttachmentViewComponent;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.StringUtils;

public class ServiceRequestActivityLogCursorAdapter extends SimpleCursorAdapter {

	private String srdDateFormat;

	/**
	 * bindView uses this to pick the attachment layout: SB_REQUEST gets the service broker layout
	 * and every other value gets the service request layout.
	 */
	private final ServiceRequestInfo.DetailsType mSourceType;
	private Context mContext;

	public ServiceRequestActivityLogCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, ServiceRequestInfo.DetailsType sourceType) {
        super(context, layout, c, from, to, flags);
        this.mContext = context;
        this.mSourceType = sourceType;
	}

	/**
	 * The column indexes are read from the cursor present at a view's first bind and reused on
	 * every later bind of that view.
	 */
	static class ViewHolder {
		int createDateColumn;
		TextView notesTextView;
		int submitter;
		TextView nameTextView;
		TextView createDateTextView;
		ProfileImageIcon submitterIcon;
		ActivityLogAttachmentViewComponent attachmentComponent;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void bindView(View view, Context context, Cursor cursor) {
		// The parent applies the from/to column mappings given at construction before the custom
		// binding below runs.
		super.bindView(view, context, cursor);

		final ViewHolder holder;
		final Object tag = view.getTag();
		// An untagged view has never been bound, so the attachment view is inflated and added only
		// here; doing it on every bind would add another attachment view to the container each
		// time.
		if (tag == null) {
			holder = new ViewHolder();
			holder.notesTextView = (TextView) view.findViewById(R.id.notesTextView);
			holder.createDateTextView = (TextView) view.findViewById(R.id.createDateTextView);
			holder.createDateColumn = cursor.getColumnIndexOrThrow("CREATEDATE");
			holder.submitterIcon = (ProfileImageIcon) view.findViewById(R.id.submitterIcon);
			holder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);

			holder.submitter = cursor.getColumnIndexOrThrow("SUBMITTER");

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup attachmentContainer = (ViewGroup) view.findViewById(R.id.attachment_container);
            // The view is inflated with attachToRoot false and then added explicitly, so it takes
            // the container's layout params while inflate returns the new view itself.
            View attachmentView = inflater.inflate(mSourceType == ServiceRequestInfo.DetailsType.SB_REQUEST ? R.layout.service_broker_attachment_component : R.layout.service_request_attachment_component,
                    attachmentContainer, false
            );
            attachmentContainer.addView(attachmentView);

			holder.attachmentComponent = (ActivityLogAttachmentViewComponent)
					attachmentContainer.findViewById(
							R.id.attachment_component);


			view.setTag(holder);
		} else {
			holder = (ViewHolder) tag;
		}

		// These indexes are looked up on every bind, unlike the CREATEDATE and SUBMITTER indexes
		// cached in the holder.
		String providerSourceName = cursor.getString(cursor.getColumnIndex("PROVIDERSOURCENAME"));
		String id = cursor.getString(cursor.getColumnIndex("ID"));

		String notes = cursor.getString(cursor.getColumnIndex("NOTES"));
		// Null or empty notes set the view to GONE so it takes no space, and the VISIBLE branch
		// restores a recycled view that an earlier row had hidden.
		if (notes!= null && notes.length() >0) {
			holder.notesTextView.setText(StringUtils.decodeMentions(notes));
			holder.notesTextView.setVisibility(View.VISIBLE);
		} else {
			holder.notesTextView.setVisibility(View.GONE);
		}        

		// The stored value is scaled by 1000 to milliseconds, so 1500000000 becomes 1500000000000
		// before DateUtil turns it into relative text.
		long currentTime = cursor.getLong(holder.createDateColumn) * 1000;
		String relatedDate = DateUtil.getRelatedDateText(currentTime, context);

		holder.createDateTextView.setText(relatedDate);

		final String submitter = cursor.getString(holder.submitter);
		// The placeholder is set before the task starts so a recycled view does not show the
		// previous row's name, and it stays as the placeholder when the submitter is null.
		holder.nameTextView.setText(R.string.activity_stream_loading);
		if (submitter != null) {
			new ProfileThumbnailTask(context, submitter, holder.submitterIcon, holder.nameTextView, SocialItemType.PEOPLE).execute();
		}

		holder.attachmentComponent.setProvideSourceName(providerSourceName);
		holder.attachmentComponent.setActivityLogId(id);

        // The listener is replaced on every bind so a recycled icon opens the profile of the row
        // it now shows.
        holder.submitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileImageClicked(submitter);
            }
        });
	}

    /**
     * A null username does nothing, so taps on rows without a submitter are ignored.
     */
    private void onProfileImageClicked(final String username) {
        if(username != null) {
            ProfileDetailBaseActivity.startProfileDetailActivity(mContext, username, SocialItemType.PEOPLE);
        }
    }
}
