/*
 * Shows activity-stream notifications in a swipe-to-refresh list backed by a CursorLoader on the
 * content provider's notification URI. Loads are requested through
 * ActivityStreamNotificationsHelper.loadNotifications: on create, on pull-to-refresh, on resume
 * when the shared provider state flags the feed as stale, and after a successful dismissal or
 * appointment cancellation. Each cursor the loader delivers is swapped into the adapter, the set
 * of sticky item ids is rebuilt from it, and the hosting activity is told through EventListener.
 * The refresh spinner is turned on by refreshData or onDismiss and turned off when a load is
 * delivered or a dismissal ends. Row clicks, request options and approval actions are handed to
 * helper classes.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ActivityFeedCursorAdapter;
import com.zaldetra.myit.adapters.NotificationCursorAdapter;
import com.zaldetra.myit.approvalactions.ApprovalActionManager;
import com.zaldetra.myit.components.RequestOptionsComponent;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.util.ActivityFeedItemsOpenHelper;
import com.zaldetra.myit.util.ActivityStreamNotificationsHelper;
import com.zaldetra.myit.util.AppointmentUtils;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.RequestActionsUtils;
import com.zaldetra.myit.vo.feeddata.Disposition;
import com.zaldetra.myit.vo.feeddata.FeedDataUtils;

import java.util.HashSet;

public class NotificationsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		ActivityFeedCursorAdapter.NotificationDismissListener, RequestOptionsComponent.OnRequestActionListener {
	/**
	 * Taken once from the generator when the class loads, so every instance shares this loader id.
	 * onCreateLoader and onLoaderReset act only on this id.
	 */
	private static final int ACTIVITY_STREAM_NOTIFICATION_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
	private ListView notificationListView;
	private DataProvider mDataProvider;
	private SwipeRefreshLayout mRefreshLayout;
	private ActivityFeedCursorAdapter notificationAdapter;
	private EventListener mEventListener;
	private AppointmentUtils mAppointmentUtils;
	/**
	 * Ids of the STICKY rows in the most recently delivered cursor. The set is cleared and rebuilt
	 * on every load, and getNewItemList returns this same set.
	 */
	private HashSet<String> mNewItemList; 

	/**
	 * The hosting activity may implement this interface. It is picked up in onActivityCreated and
	 * called after every delivered load.
	 */
	public interface EventListener {
		void onNotificationLoaded();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNewItemList = new HashSet<>();
		mAppointmentUtils = new AppointmentUtils();
		mDataProvider = DataProviderFactory.create();
		// Requests notifications as soon as the fragment is created. This skips refreshData's
		// network check and the spinner, because the view does not exist yet.
		ActivityStreamNotificationsHelper.loadNotifications();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter starts with no cursor. Rows appear once onLoadFinished swaps one in.
		notificationAdapter = new NotificationCursorAdapter(getActivity(), null, 0);
		notificationAdapter.setNotificationDismissListener(this);
		FrameLayout notificationLayout = (FrameLayout) inflater.inflate(R.layout.fragment_notifications_list, null);
		mRefreshLayout = (SwipeRefreshLayout) notificationLayout.findViewById(R.id.swipeRefresh);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		
		notificationListView = (ListView) notificationLayout.findViewById(R.id.notificationListView);
		notificationListView.setAdapter(notificationAdapter);


		View emptyScreen = notificationLayout.findViewById(android.R.id.empty);
		// The ListView shows this view whenever the adapter has no rows, including before the
		// first load arrives.
		notificationListView.setEmptyView(emptyScreen);

		notificationListView.setOnItemClickListener(this);

		// Prepare the loader
		// Either re-connect with an existing one, or start a new one.
		getLoaderManager().initLoader(ACTIVITY_STREAM_NOTIFICATION_LOADERID, null, this);
		
		notificationAdapter.setRequestActionsListener(this);
		notificationAdapter.setApprovalActionsListener(new ApprovalActionManager(this.getActivity()));
	

		return notificationLayout;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		CrashReporter.checkForCrashes(getActivity());

		// Reloads on resume only when the shared state reports that the notification feed needs an
		// update.
		if (DataProviderState.getInstance().activityFeedNotificationNeedUpdate()) {
			refreshData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resolved here, after the activity exists. If the activity does not implement
		// EventListener, load completions go unreported.
		initEventListener(this.getActivity());
	}
	
	private void initEventListener(Activity activity) {
		if (activity instanceof EventListener) {
			mEventListener = (EventListener) activity;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		if (id == ACTIVITY_STREAM_NOTIFICATION_LOADERID) {
			// Rows are sorted by the ORDER_BY column first, then newest MODIFIEDDATE first within
			// each value.
			String orderBy = "ORDER_BY, MODIFIEDDATE DESC";
			loader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_ACTIVITY_STREAM_NOTIFICATION_URI, null, null, null, orderBy);
		}

		// Returns null for any id other than this fragment's own.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		setRefreshing(false);
		// Cleared before the swap so that a cursor with no rows leaves an empty set rather than
		// the previous load's ids.
		mNewItemList.clear();
		notificationAdapter.swapCursor(data);
		if (data.getCount() > 0) {
			buildNewItemsItSet(data);
		}
		handleNotificationLoadResponse();
	}

	/** Collects the ids of sticky items as new items */
	private void buildNewItemsItSet(Cursor data) {
		 // On an empty cursor moveToFirst returns false and the loop never runs.
		 if (data.moveToFirst()) {
	            do {
	            	String id = data.getString(data.getColumnIndex("ID"));
	    		  String disposition = data.getString(data.getColumnIndex("DISPOSITION"));
	            	
	    		  // Only rows whose DISPOSITION parses to STICKY count as new. For example, three
	    		  // rows with one STICKY row give a set holding one id.
	    		  if (FeedDataUtils.parseDisposition(disposition) ==  Disposition.STICKY) {
	    			  mNewItemList.add(id);
	    		  }
	            } while(data.moveToNext());
	      }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == ACTIVITY_STREAM_NOTIFICATION_LOADERID) {
			// Drops the adapter's reference to the cursor when this loader resets, so the list
			// stops reading a cursor the loader is releasing.
			notificationAdapter.swapCursor(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppointmentUtils.VIEW_APPOINTMENT) {
			notificationAdapter.notifyDataSetChanged();
		}

		// When the appointment screen returns RESULT_CANCELED, the appointment is cancelled using
		// the returned intent. The list refreshes only on success, and errors leave it unchanged.
		if ((requestCode == AppointmentUtils.VIEW_APPOINTMENT) && (resultCode == Activity.RESULT_CANCELED)) {
			notificationAdapter.notifyDataSetChanged();

			mAppointmentUtils.cancelAppointment(new DataListener<Void>() {

				@Override
				public void onSuccess(Void response) {
					refreshData();
				}

				@Override
				public void onError(ErrorCode response) {
				}
			}, data);
		}
	}

	public void refreshData() {
		// When the network check fails, no load starts and the spinner keeps its current state.
		if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
			setRefreshing(true);
			ActivityStreamNotificationsHelper.loadNotifications();
		}
	}

	private void handleNotificationLoadResponse() {
		setRefreshing(false);
		if (mEventListener != null) {
			mEventListener.onNotificationLoaded();
		}
	}
	
	/**
	 * @return ids of the sticky notifications in the last loaded cursor
	 */
	public HashSet<String> getNewItemList() {
		return mNewItemList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows whose id is -1 are not opened.
		if (id == -1) {
			return;
		}
		
		if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
			// Moves the adapter's cursor to the clicked row before the helper reads it.
			notificationAdapter.getItem(position);
			ActivityFeedItemsOpenHelper.onFeedItemClicked(this, notificationAdapter);
		}
	}

	// Refresh indicator handlers ----
	private void setRefreshing(boolean isRefreshing) {
		mRefreshLayout.setRefreshing(isRefreshing);
	}

	// Dismiss callbacks start ------
	@Override
	public void onDismiss() {
		// The spinner runs while a dismissal is pending and stops when it ends. A successful
		// dismissal also reloads the list.
		setRefreshing(true);
	}

	@Override
	public void onDismissOk() {
		setRefreshing(false);
		refreshData();
	}

	@Override
	public void onDismissFail() {
		setRefreshing(false);
	}
	// Dismiss callbacks end ------

	// Request Options actions callbacks start ------
	@Override
	public void onCancelRequest(String requestId, String requestDetail) {
		RequestActionsUtils.cancel(requestId, requestDetail, getActivity());
	}

	@Override
	public void onReopenRequest(String requestId, String requestDetail) {
		RequestActionsUtils.reopen(requestId, requestDetail, getActivity());
	}

	@Override
	public void onRequestAgainRequest(String parentRequestId, String requestDetail, String fulfillmentType, String threadId) {
		// Passes this fragment along with 0 to the helper.
		RequestActionsUtils.requestAgain(parentRequestId, requestDetail, fulfillmentType, threadId, this, 0);
	}
	// Request Options actions callbacks end ------
}
