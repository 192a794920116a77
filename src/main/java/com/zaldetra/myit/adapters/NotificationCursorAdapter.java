/*
 * Extends the activity-feed cursor adapter so that survey notifications get their own layout and
 * rating buttons. All other notification types are passed to the parent class for both creation
 * and binding. For every row, the unread line is shown only when the row's DISPOSITION column
 * parses to STICKY. A single shared listener handles taps on the rating buttons. It checks the
 * network first, maps the tapped button to a rating string and opens the survey with the id and
 * provider name read from the button's tag.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.socialprofiles.holders.SurveyNotificationViewHolder;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.vo.SurveyVO;
import com.zaldetra.myit.vo.feeddata.Disposition;
import com.zaldetra.myit.vo.feeddata.FeedDataUtils;

/**
 * A class that provides a binding from an ActivityFeed cursor to views that are
 * shown in a list of such activities.
 */
public class NotificationCursorAdapter extends ActivityFeedCursorAdapter {

	/**
	 * One listener instance is shared by every survey row; it has no state and gets all its data
	 * from the clicked view.
	 */
	private View.OnClickListener mSurveyOnClickListener = new SurveyClickListener();

	public NotificationCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int notificationType = getItemViewType(cursor);
		// view type 8 is the survey notification
		if (notificationType != 8) {
			return super.newView(context, cursor, parent);
		}

		// The holder is stored in the tag here so that bindView can cast the tag back without
		// looking views up again.
		View view = decorator.inflate(R.layout.notification_list_survey_item,
				parent, false);
		view.setTag(new SurveyNotificationViewHolder(view));

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int notificationType = getItemViewType(cursor);
		if (notificationType != 8) {
			super.bindView(view, context, cursor);
		} else {
			// Each survey row builds a SurveyVO from the cursor's current row and hands both the
			// dismiss listener and the rating listener to the holder.
			SurveyVO survey = new SurveyVO(cursor);
			SurveyNotificationViewHolder holder = (SurveyNotificationViewHolder) view
					.getTag();
			holder.bind(survey, mDismissClickListener, mSurveyOnClickListener);
		}
		// This runs for both survey and non-survey rows, so every layout this adapter inflates
		// must contain notification_unviewed_line.
		View unreadMarker = view
				.findViewById(R.id.notification_unviewed_line);
		String disposition = cursor.getString(cursor
				.getColumnIndex("DISPOSITION"));
		boolean isMarkerVisible = FeedDataUtils.parseDisposition(disposition) == Disposition.STICKY;
		showUnreadMarker(unreadMarker, isMarkerVisible);
	}

	private void showUnreadMarker(View unreadMarker, boolean isMarkerVisible) {
		unreadMarker.setVisibility(isMarkerVisible ? View.VISIBLE : View.GONE);
	}

	private static class SurveyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// When there is no network, a connectivity error is shown and the survey is not
			// opened; the view's context must be an AppCompatActivity for the cast to succeed.
			if (!DetectNetworkConnection.isNetworkAvailable(context)) {
				NetworkConnectivityHelper.getInstance().showConnectivityError(
						(AppCompatActivity) context);
				return;
			}
			String grade;
			// Each of the five rating buttons maps to its own rating string, and any other view id
			// falls back to the lowest rating.
			switch (v.getId()) {
			case R.id.terrible:
				grade = context.getResources().getString(R.string.rate1);
				break;
			case R.id.disliked:
				grade = context.getResources().getString(R.string.rate2);
				break;
			case R.id.ok:
				grade = context.getResources().getString(R.string.rate3);
				break;
			case R.id.good:
				grade = context.getResources().getString(R.string.rate4);
				break;
			case R.id.excellent:
				grade = context.getResources().getString(R.string.rate5);
				break;
			default:
				grade = context.getResources().getString(R.string.rate1);
				break;
			}

			// The clicked view's tag must be an ActivityFeedCursorAdapter.ViewData, which supplies
			// the survey id and provider source name.
			ActivityFeedCursorAdapter.ViewData data = (ActivityFeedCursorAdapter.ViewData) v.getTag();
			String id = data.id;
			LaunchHelper.showSurvey(context, data.providerSourceName, id, 0,
					grade);
		}
	}

}
