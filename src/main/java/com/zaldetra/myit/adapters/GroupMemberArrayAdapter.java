/*
 * Displays group members as list rows, each with a name, a profile thumbnail, a check mark and a
 * delete icon, and lets the user remove a member after a confirmation dialog. In selection mode
 * the delete icon is hidden and the check mark shows each member's selected state. Otherwise the
 * delete icon is shown on every non-admin row. Row views are recycled through a ViewHolder kept in
 * the row's tag. The delete click reads the current member from the icon's tag, and removing a
 * member edits the same list the adapter displays.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.vo.GroupMember;

import java.util.List;

public class GroupMemberArrayAdapter extends ArrayAdapter<GroupMember> {

	private Context context;
	private int resource;
	/**
	 * This is the list passed to super, so removing from it in confirmDelete removes the row the
	 * adapter shows.
	 */
	private List<GroupMember> groupMembers;
	/**
	 * When true, rows show selection check marks and never show a delete icon; when false, rows
	 * show delete icons and never show check marks.
	 */
	private boolean showSelection;

	public GroupMemberArrayAdapter(Context context, int resourceId,
			List<GroupMember> toGroupMembers, boolean showSelection) {
		super(context, resourceId, toGroupMembers);
		this.context = context;
		resource = resourceId;
		groupMembers = toGroupMembers;
		this.showSelection = showSelection;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		LinearLayout layout;
		ViewHolder viewHolder;
		// A row is built and its views looked up only when there is no recycled view; recycled
		// rows reuse the holder stored in their tag.
		if (convertview == null) {
			layout = new LinearLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(resource, layout, true);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) layout
					.findViewById(R.id.displayNameTextView);
			viewHolder.profileImageIcon = (ProfileImageIcon) layout
					.findViewById(R.id.profileImageIcon);
			viewHolder.checkImageView = (ImageView) layout
					.findViewById(R.id.checkImageView);
			viewHolder.deleteImageView = (ImageView) layout
					.findViewById(R.id.deleteImageView);
			if (showSelection) {
				viewHolder.deleteImageView.setVisibility(View.GONE);
			} else {
				viewHolder.deleteImageView.setVisibility(View.VISIBLE);
			}
			// One listener is attached per row view, not per member; it finds its member through
			// the tag set at the end of getView, so it follows the row when the row is rebound.
			viewHolder.deleteImageView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GroupMember selectedMember = (GroupMember) v
									.getTag();
							confirmDelete(selectedMember);
						}
					});
			layout.setTag(viewHolder);
		} else {
			layout = (LinearLayout) convertview;
			viewHolder = (ViewHolder) layout.getTag();
		}

		GroupMember groupMember = groupMembers.get(position);
		// Disable delete icon for ADMIN User
		if (groupMember.isAdmin()) {
			viewHolder.deleteImageView.setVisibility(View.GONE);
		} else if (!showSelection) {
			viewHolder.deleteImageView.setVisibility(View.VISIBLE);
		}
		viewHolder.nameTextView.setText(groupMember.getDisplayName());
		// A new thumbnail task is started on every bind, including rebinds of recycled rows.
		ProfileThumbnailTask profileThumbnailTask = new ProfileThumbnailTask(
				this.context, groupMember.getId(),
				viewHolder.profileImageIcon, SocialItemType.PEOPLE);
		profileThumbnailTask.execute();
		// The check mark shows only when the member is selected and selection mode is on, so a
		// recycled row never keeps a stale check.
		if (groupMember.isSelected() && showSelection) {
			viewHolder.checkImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkImageView.setVisibility(View.GONE);
		}

		// The tag must be refreshed on every bind, or the delete listener would act on the member
		// this view last showed.
		viewHolder.deleteImageView.setTag(groupMember);
		return layout;
	}

	/**
	 * Display Dialog to confirm Delete Action. On confirmation delete the group
	 * members from the list.
	 */
	private void confirmDelete(final GroupMember groupMember) {
		// The member is removed only from the positive button; the negative button closes the
		// dialog with no change.
		AlertDialog dialogObj = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.group_members_delete))
				.setMessage(
						context.getString(R.string.group_members_delete_message))
				.setIcon(R.drawable.alert_close)
				.setPositiveButton(
						context.getString(R.string.group_members_delete),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								groupMembers.remove(groupMember);
								notifyDataSetChanged();
							}
						})
				.setNegativeButton(context.getString(R.string.menu_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Do nothing
							}
						}).create();
		dialogObj.show();
		// AlertDialog builds its button views during show(), so styling is applied after show()
		// has been called.
		StyleUtils.applyBmcStyle(dialogObj);
	}

	/**
	 * ViewHolder design pattern to improve ListView performance
	 */
	static class ViewHolder {
		public TextView nameTextView;
		public ImageView deleteImageView;
		public ImageView checkImageView;
		public ProfileImageIcon profileImageIcon;
	}

}
