/*
 * Shows activity-log objects, together with one shared list of attachments, as list item views.
 * The constructor sorts the caller's list in place by creation date, and that same list backs the
 * adapter. getView builds a new row or reuses a recycled one. It then fills in the notes, a
 * relative time and the submitter's name and icon, and passes the attachments to an attachment
 * component whose layout follows the source type. Tapping the submitter icon opens that
 * submitter's profile.
 */
package com.zaldetra.myit.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ActivityLogAttachmentViewComponent;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceRequestActivityLogJsonArrayAdapter extends ArrayAdapter<ServiceRequestActivityLog> {

	/**
	 * The layout resource inflated into each new row.
	 */
	private int resource;
	private List<ServiceRequestActivityLog> activityLogs;
    /**
     * The same list goes to every row: each row passes the whole list to its attachment component
     * along with its own log id.
     */
    private List<ServiceRequestActivityLogAttachment> activityLogAttachments;
    private ServiceRequestInfo.DetailsType sourceType;
    private Context mContext;

	public ServiceRequestActivityLogJsonArrayAdapter(Context context, int resource,
			List<ServiceRequestActivityLog> activityLogs,
            List<ServiceRequestActivityLogAttachment> activityLogAttachments, ServiceRequestInfo.DetailsType sourceType) {
		super(context, resource, activityLogs);
		this.resource = resource;
		this.activityLogs = activityLogs;

		this.activityLogAttachments = activityLogAttachments;
        this.mContext = context;
        this.sourceType = sourceType;

		// Order the log entries by creation date, oldest first
		if(activityLogs!=null) {
			// Sorting happens before any row is built, so positions in getView refer to the sorted
			// order.
			Collections.sort(activityLogs, new Comparator<ServiceRequestActivityLog>() {
				
				@Override
				public int compare(ServiceRequestActivityLog _recentItem, ServiceRequestActivityLog _oldItem) {
					// A null creation date counts as 0, so undated entries sort before dated ones;
					// for example, dates null, 300 and 120 order as null, 120, 300.
					final long recent = _recentItem.getCreateDate() == null ? 0L : _recentItem.getCreateDate();
					final long old = _oldItem.getCreateDate() == null ? 0L : _oldItem.getCreateDate();
					// The three-way test returns -1, 0 or 1 without subtracting, so large long
					// timestamps cannot overflow the int result.
					return recent < old ? -1 : (recent == old ? 0 : 1);
				}
			});				
		}

	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout view;
		final ViewHolder holder;
		if (convertView == null) {
			// A new row is a fresh LinearLayout with the resource inflated into it (attachToRoot
			// true), so the view returned is this wrapper, not the resource's own root.
			view = new LinearLayout(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(resource, view, true);

			holder = new ViewHolder();
			holder.notesTextView = (TextView) view.findViewById(R.id.notesTextView);
			holder.createDateTextView = (TextView) view.findViewById(R.id.createDateTextView);
			holder.submitterIcon = (ProfileImageIcon) view.findViewById(R.id.submitterIcon);
			holder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);

            ViewGroup attachmentContainer = (ViewGroup) view.findViewById(R.id.attachment_container);
            // The attachment layout is inflated and added only for new rows, so a recycled row
            // keeps the single component it already has.
            View attachmentView = inflater.inflate(sourceType == ServiceRequestInfo.DetailsType.SB_REQUEST ? R.layout.service_broker_attachment_component : R.layout.service_request_attachment_component,
                    attachmentContainer, false
            );
            attachmentContainer.addView(attachmentView);

			holder.attachmentComponent = (ActivityLogAttachmentViewComponent)
					attachmentContainer.findViewById(
							R.id.attachment_component);

			view.setTag(holder);
		} else {
			// A recycled view comes from an earlier call here, so its tag is the ViewHolder built
			// in the branch above.
			view = (LinearLayout) convertView;
			holder = (ViewHolder) view.getTag();
		}

		final ServiceRequestActivityLog log = activityLogs.get(position);
		String providerSourceName = log.getProviderSourceName();
		String id = log.getId();
		String notes = log.getNotes();
		// Null and empty notes are treated as missing, and so is the literal text "null" in any
		// letter case.
		if (!TextUtils.isEmpty(notes) && !"null".equalsIgnoreCase(notes)) {
			holder.notesTextView.setText(StringUtils.decodeMentions(notes));
			holder.notesTextView.setVisibility(View.VISIBLE);
		} else {
			holder.notesTextView.setVisibility(View.GONE);
		}        

		// The stored value is scaled to milliseconds, so 60 becomes 60000 before DateUtil turns it
		// into relative text.
		long currentTime = log.getCreateDate() * 1000;
		String relatedDate = DateUtil.getRelatedDateText(currentTime, getContext());

		holder.createDateTextView.setText(relatedDate);

		final String submitter = log.getSubmitter();
		// The thumbnail task starts on every call and fills the icon and name views
		// asynchronously.
		new ProfileThumbnailTask(getContext(), submitter, holder.submitterIcon, holder.nameTextView, SocialItemType.PEOPLE).execute();

		// The component is hidden first so a recycled row does not keep an earlier state. It is
		// shown only when the shared attachment list is non-empty, and then receives this row's id
		// together with the whole list.
		holder.attachmentComponent.setVisibility(View.GONE);
		if (activityLogAttachments != null && activityLogAttachments.size() > 0) {

			holder.attachmentComponent.setVisibility(View.VISIBLE);
			holder.attachmentComponent.setProvideSourceName(providerSourceName);
			holder.attachmentComponent.setActivityLogId(id, activityLogAttachments);
		}

        // The listener is replaced on each call so a recycled icon opens the profile for the row
        // it now shows.
        holder.submitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileImageClicked(submitter);
            }
        });				

		return view;
	}

    /**
     * A null username does nothing, so taps on rows without a submitter are ignored.
     */
    private void onProfileImageClicked(final String username) {
        if(username != null) {
            ProfileDetailBaseActivity.startProfileDetailActivity(mContext, username, SocialItemType.PEOPLE);
        }
    }

	/**
	 * Caches the widget lookups of a new row so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView notesTextView;
		TextView nameTextView;
		TextView createDateTextView;
		ProfileImageIcon submitterIcon;
		ActivityLogAttachmentViewComponent attachmentComponent;
	}

}
