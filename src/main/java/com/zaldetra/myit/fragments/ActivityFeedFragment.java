/*
 * Shows the home activity feed as two swipe-refreshable lists, one for all stream items and one
 * for notifications, and a spinner and a button switch which of them is visible. Three cursor
 * loaders read the local content provider: the stream (optionally narrowed by a selection bundle),
 * the notifications, and the set of available SRD ids, which is handed to the feed adapter. Each
 * loader delivery is swapped into its adapter. Server work goes through a DataProvider: syncData
 * clears the feed, starts the syncs and reloads the newest 30 items, while scrolling to the bottom
 * pages older items 15 at a time, guarded by the isLoadingMore and endOfStream flags. Results from
 * the superbox screen create a quick request or a feed post, a QR scan result opens a floor map,
 * and approval, dismiss and request actions reported by the adapters mostly end in a new sync.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.SuperboxActivity;
import com.zaldetra.myit.adapters.ActivityFeedCursorAdapter;
import com.zaldetra.myit.approvalactions.ApprovalActionManager;
import com.zaldetra.myit.approvalactions.OnApprovalActionResultListener;
import com.zaldetra.myit.components.RequestOptionsComponent;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.AttachmentInfo;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.interfaces.IPanelControl;
import com.zaldetra.myit.interfaces.IPanelControlProvider;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.qrcode.QRCodeActivity;
import com.zaldetra.myit.util.ActivityFeedItemsOpenHelper;
import com.zaldetra.myit.util.ActivityStreamNotificationsHelper;
import com.zaldetra.myit.util.AppointmentUtils;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.LaunchFloormapAssetHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.util.RequestActionsUtils;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.vo.CurrentMode;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// contains all items and notifications
public class ActivityFeedFragment extends MyitBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, RequestOptionsComponent.OnRequestActionListener,
		ActivityFeedCursorAdapter.NotificationDismissListener, OnApprovalActionResultListener {

	/**
	 * Returned by getTitleResource.
	 */
	public static final int FRAGMENT_TITLE_RESOURCE_ID = R.string.menu_home;

	/**
	 * Positions in the activity_feed_filter_array string array; buildFilterItemsArray keeps only
	 * these two entries, and getFilterTypes maps them to null and "notifications".
	 */
	private static final int ALL = 0;
	private static final int NOTIFICATIONS = 1;

	/**
	 * Ids come from one shared generator, so they never clash with other loaders. Each id is
	 * assigned once, when the class is initialised.
	 */
	private static final int ACTIVITY_STREAM_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
	private static final int ACTIVITY_STREAM_NOTIFICATION_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
	private static final int AVAILABLE_SRD_LIST_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

	/**
	 * Set by loadStreamData before each request and cleared in handleStreamResponse; syncData also
	 * clears it when it reopens a finished stream.
	 */
	private boolean isLoadingMore = false; // do not execute on server two loadMore requests, one loadstream at the same time.
	private static final int LOADING_MORE_COUNT = 15;
	/**
	 * Starts true, so scrolling never pages until syncData (from onResume, a pull-to-refresh, a
	 * dismiss or an approval) sets it false.
	 */
	private boolean endOfStream = true; // do not execute loadMore when endOfStream

	/**
	 * Decides which list checkForShowingList shows; it survives recreation through
	 * onSaveInstanceState and onCreate.
	 */
	private boolean showNotifications = false;
	private ImageView mConnectionPanel;
	private Spinner mFilterSinner;
	private ArrayList<FilterType> filterItems;
	/**
	 * Passed as the stream loader's arguments, from which onCreateLoader reads "selection" and
	 * "selectionArgs". This class only restores it from saved state, so on a first start it is
	 * null and the stream query is unfiltered.
	 */
	private Bundle filterBundle = null;
	/**
	 * Keeps setupFilterListener from registering the spinner listener a second time.
	 */
	private boolean hasFilterListener = false;

	/**
	 * True between onSaveInstanceState and the next onResume; during that time scroll events only
	 * record lastVisible and never start paging.
	 */
	private boolean onSaveInstanceStateRun = false;
	private int lastVisible = -1;

	private SwipeRefreshLayout mActivityFeedSwipeRefreshLayout;
	private SwipeRefreshLayout mNotificationsSwipeRefreshLayout;
	private ListView mActivityFeedListView;

	private ProgressBar mFooterLoadingProgressBar;
	private TextView mFooterLoadingLabelTextView;

	/**
	 * One listener is shared by both swipe layouts, so pulling either list runs syncData.
	 */
	private SyncRefreshListener mSyncRefreshListener;

	private ListView mNotificationsListView;
	private DataProvider mDataProvider;

	/**
	 * Each adapter gets its own ApprovalActionManager, and both report approval, dismiss and
	 * request actions back to this fragment.
	 */
	private ActivityFeedCursorAdapter mActivityFeedCursorAdapter;
	private ActivityFeedCursorAdapter notificationAdapter;
	private Button mNotificationButton;
	private TextView labPost;
	private ImageView ivQr;
	private static final int QRCODE_ACTIVITY_REQUEST_CODE = 1;
	private String mNotificationsCount;
	private AppointmentUtils mAppointmentUtils;

	private String mSuperboxHint = "";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putBoolean("showNotifications", showNotifications);
		outState.putBundle("filterBundle", filterBundle);
		onSaveInstanceStateRun = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppointmentUtils = new AppointmentUtils();
		if (savedInstanceState != null) {
			showNotifications = savedInstanceState.getBoolean("showNotifications");
			filterBundle = savedInstanceState.getBundle("filterBundle");
		}
		setHasOptionsMenu(true);
		// The adapters are built before any view exists, because onCreateView attaches them to the
		// lists and the loaders deliver cursors into them.
		mActivityFeedCursorAdapter = new ActivityFeedCursorAdapter(getActivity(), null, 0);
		mActivityFeedCursorAdapter.setRequestActionsListener(this);
		ApprovalActionManager approvalActionManager = new ApprovalActionManager(getActivity(), this);
		mActivityFeedCursorAdapter.setApprovalActionsListener(approvalActionManager);
		mActivityFeedCursorAdapter.setNotificationDismissListener(this);

		notificationAdapter = new ActivityFeedCursorAdapter(getActivity(), null, 0);
		notificationAdapter.setRequestActionsListener(this);
		// Instantiated ApprovalActionManager for Notifications.
		ApprovalActionManager notificationApprovalActionManager = new ApprovalActionManager(getActivity(), this);
		notificationAdapter.setApprovalActionsListener(notificationApprovalActionManager);
		notificationAdapter.setNotificationDismissListener(this);
		// Started only after the feed adapter exists, because its result is stored in that adapter
		// by onLoadFinished.
		initAvailableSrdLoader();

		mSyncRefreshListener = new SyncRefreshListener();

		mDataProvider = DataProviderFactory.create();
		// Requests notifications once at creation; syncData requests them again on every sync.
		ActivityStreamNotificationsHelper.loadNotifications();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initLoader reuses an existing loader with the same id, so after recreation the arguments
		// given on the first call stay in effect.
		getLoaderManager().initLoader(ACTIVITY_STREAM_LOADERID, filterBundle, this);
		getLoaderManager().initLoader(ACTIVITY_STREAM_NOTIFICATION_LOADERID, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Root view of the fragment; every other view is looked up inside it.
		View orientation = inflater.inflate(R.layout.fragment_activity_feed, container, false);

		View mFooterLoadingView = inflater.inflate(R.layout.processing_footer, null);
		mFooterLoadingProgressBar = (ProgressBar) mFooterLoadingView.findViewById(R.id.loadingProgressbar);
		mFooterLoadingLabelTextView = (TextView) mFooterLoadingView.findViewById(R.id.loadingLab);
		// Some layouts have no right_panel. When it is missing, lockRightPanel closes the side
		// panel and locks it shut.
		mConnectionPanel = (ImageView) orientation.findViewById(R.id.right_panel);
		if (mConnectionPanel != null) {
			mConnectionPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking toggles the right panel: it hides it when open and otherwise shows
					// the connection view.
					if (getActivity() instanceof IPanelControlProvider) {
						IPanelControl panelControl = ((IPanelControlProvider) getActivity()).provideRightPanelControl();
						if (panelControl.isOpen()) {
							panelControl.hide();
						} else {
							panelControl.showConnection();
						}
					}
				}
			});
		} else {
			lockRightPanel();
		}

		mActivityFeedSwipeRefreshLayout = (SwipeRefreshLayout) orientation.findViewById(R.id.all_items_swiperefreshlayout);
		mActivityFeedSwipeRefreshLayout.setOnRefreshListener(mSyncRefreshListener);

		mActivityFeedListView = (ListView) orientation.findViewById(android.R.id.list);
		// The footer is added before setAdapter, since older ListView versions accept footers only
		// before an adapter is set.
		mActivityFeedListView.addFooterView(mFooterLoadingView);
		mActivityFeedListView.setAdapter(mActivityFeedCursorAdapter);
		mActivityFeedListView.setOnItemClickListener(this);
		mActivityFeedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onSaveInstanceStateRun) {
					lastVisible = firstVisibleItem;
					return;
				}
				if (endOfStream)
					return;
				// totalItemCount includes the footer, so this is true once the footer row is on
				// screen. Example: first visible 10, 6 visible, total 16 gives 16 == 16, so
				// another page loads if none is in flight.
				boolean loadMore = (firstVisibleItem + visibleItemCount == totalItemCount) && !isLoadingMore;

				if (loadMore) {
					// The oldest modified date among the loaded items becomes the paging cursor; a
					// value of 0 is treated as nothing to page from.
					long modifiedBefore = mActivityFeedCursorAdapter.getMinimalModifiedDate();
					if (modifiedBefore != 0)
						loadStreamData(modifiedBefore, LOADING_MORE_COUNT, getFilterTypes());
				}
			}
		});

		// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// notifications

		mNotificationsSwipeRefreshLayout = (SwipeRefreshLayout) orientation.findViewById(R.id.notifications_swiperefreshlayout);
		mNotificationsSwipeRefreshLayout.setOnRefreshListener(mSyncRefreshListener);
		mNotificationsListView = (ListView) orientation.findViewById(R.id.notificationListView);
		mNotificationsListView.setAdapter(notificationAdapter);
		mNotificationsListView.setOnItemClickListener(this);

		labPost = (TextView) orientation.findViewById(R.id.labPost);

		labPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline, the helper shows its own toast and the superbox is not opened; the
				// result comes back under request code 1282.
				if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
					Intent intent = new Intent(getActivity(), SuperboxActivity.class);
					startActivityForResult(intent, 1282);
				}
			}
		});
		// The placeholder text comes from the rebranding helper rather than a string resource.
		mSuperboxHint = RebrandingHelper.getString(getActivity(), "SUPERBOXPLACEHOLDER");
		labPost.setText(mSuperboxHint);

		ivQr = (ImageView) orientation.findViewById(R.id.ivQR);
		initViewsWithQrCodeButton();

		mNotificationButton = (Button) orientation.findViewById(R.id.notificationButton);
		mNotificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleShowNotifications();
			}
		});
		// Starts invisible; onLoadFinished updates only its text with the notification count.
		mNotificationButton.setVisibility(View.INVISIBLE);
		// The filter list must exist before the spinner adapter is built from it.
		buildFilterItemsArray();
		mFilterSinner = (Spinner) orientation.findViewById(R.id.spinFilter);
		FilterArrayAdapter adapter = new FilterArrayAdapter(getActivity(), R.layout.simple_spinner_left_icon_text, filterItems);
		adapter.setDropDownViewResource(R.layout.simple_spinner_left_icon_text);
		mFilterSinner.setAdapter(adapter);
		setupFilterListener();

		// Only on recreation is the restored list choice applied; on a first start both lists keep
		// the visibility set in the layout.
		if (savedInstanceState != null)
			checkForShowingList();

		return orientation;
	}

	private void initViewsWithQrCodeButton() {
		// The QR button is hidden in BASE mode or when the "Location" feature is off. The post
		// label's start margin is then set from a dimension, and its top and bottom margins are
		// zeroed, to take up the freed space.
		if (MyitApplication.getPreferencesManager().getCurrentMode().equals(CurrentMode.BASE)
				|| !FeatureSettingsHelper.isFeatureEnabled("Location")) {
			ivQr.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) labPost.getLayoutParams();
			int marginStart = getResources().getDimensionPixelSize(R.dimen.newsfeed_label_superbox_margin_left);
			params.setMargins(marginStart, 0, params.getMarginEnd(), 0);
			labPost.setLayoutParams(params);
		} else {
			ivQr.setVisibility(View.VISIBLE);

			ivQr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), QRCodeActivity.class);
					// The scan result is handled in onActivityResult under
					// QRCODE_ACTIVITY_REQUEST_CODE.
					startActivityForResult(intent, QRCODE_ACTIVITY_REQUEST_CODE);
				}
			});
		}
	}

	private void initAvailableSrdLoader() {
		getLoaderManager().initLoader(AVAILABLE_SRD_LIST_LOADER_ID, null, this);
	}

	/**
	 * Builds one entry per title but keeps only positions ALL and NOTIFICATIONS. Example: four
	 * titles give two items with index 0 and 1. Because the kept entries are the first two, a
	 * spinner position always equals its FilterType.index, which getFilterTypes() relies on.
	 */
	private void buildFilterItemsArray() {
		Resources res = getResources();
		String[] filterTitles = res.getStringArray(R.array.activity_feed_filter_array);
		filterItems = new ArrayList<ActivityFeedFragment.FilterType>(filterTitles.length);
		int i = 0;
		for (String title : filterTitles) {
			FilterType filterType = new FilterType();
			filterType.name = title;
			filterType.index = i;
			boolean addFiliterType = true;
			switch (i) {
				case ALL:
					filterType.iconResource = R.drawable.timeline_filter_all;
					break;
				case NOTIFICATIONS:
					filterType.iconResource = R.drawable.timeline_filter_notification;
					break;
				default:
					addFiliterType = false;
					break;
			}
			if (addFiliterType)
				filterItems.add(filterType);
			i++;
		}
	}

	private void toggleShowNotifications() {
		showNotifications = !showNotifications;
		checkForShowingList();
	}

	/**
	 * The button colour mirrors the state, and exactly one of the two lists is visible afterwards.
	 */
	private void checkForShowingList() {

		if (showNotifications) {
			mNotificationButton.setBackgroundColor(getResources().getColor(R.color.activity_stream_notification_button_color_down));
			setActivityFeedListViewVisible(false);
			setNotificationsListViewVisible(true);
		} else {
			mNotificationButton.setBackgroundColor(getResources().getColor(R.color.activity_stream_notification_button_color_up));
			setActivityFeedListViewVisible(true);
			setNotificationsListViewVisible(false);
		}
	}

	/**
	 * Both the swipe layout and the list inside it are toggled.
	 */
	private void setActivityFeedListViewVisible(boolean visible) {
		mActivityFeedSwipeRefreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		mActivityFeedListView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setNotificationsListViewVisible(boolean visible) {
		mNotificationsSwipeRefreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		mNotificationsListView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setupFilterListener() {
		if (mFilterSinner != null && !hasFilterListener) {
			hasFilterListener = true;
			mFilterSinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A NOTIFICATIONS choice shows the notification list; any other choice
					// switches back to the feed.
					FilterType filterType = (FilterType) mFilterSinner.getSelectedItem();
					String filter = getFilterTypes(filterType.index);
					if (filter != null && filterType.index == NOTIFICATIONS) {
						if (!showNotifications) {
							toggleShowNotifications();
						}
					} else {
						if (showNotifications)
							toggleShowNotifications();
						if (filter != null) {
							if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
								mFilterSinner.setSelection(0);
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * Returns null when there is no spinner or when ALL is selected; the result is passed to
	 * loadStreamData as the server filter.
	 */
	private String getFilterTypes() {
		if (mFilterSinner != null)
			return getFilterTypes(mFilterSinner.getSelectedItemPosition());
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the saved-state flag so that scrolling can page again.
		if (onSaveInstanceStateRun) {
			onSaveInstanceStateRun = false;
			lastVisible = -1;
		}

		if (DataProviderState.getInstance().profileThumbnailNeedUpdate()) {

			// The thumbnail flag is cleared only after the feed has been redrawn, so it stays
			// pending if there is no adapter.
			if (mActivityFeedCursorAdapter != null) {
				mActivityFeedCursorAdapter.notifyDataSetChanged();
				DataProviderState.getInstance().profileThumbnailNeedUpdate(false);
			}
		}
		// A pending full update runs syncData. Otherwise a nonzero stored update time fetches only
		// changes since that time.
		if (DataProviderState.getInstance().activityFeedNeedUpdate())
			syncData();
		else if (DataProviderState.getInstance().activityFeedUpdateTime() != 0)
			updateStream(DataProviderState.getInstance().activityFeedUpdateTime());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mActivityFeedCursorAdapter != null) {
			// Only the feed adapter gets onDestroy here; the notification adapter is not called.
			mActivityFeedCursorAdapter.onDestroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case QRCODE_ACTIVITY_REQUEST_CODE:
				switch (resultCode) {
					// A scan that returns "barcodeResult" opens the floor map with the whole
					// result intent.
					case Activity.RESULT_OK:
						String stringExtra = data.getStringExtra("barcodeResult");
						if (stringExtra != null) {
							LaunchFloormapAssetHelper.launchFloormapWithAsset(getActivity(), data);
						}
						break;
					case Activity.RESULT_CANCELED:
						// A cancel carrying the permission-denied code shows the permissions
						// alert; other cancels are ignored.
						if (data != null && data.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE)
							PermissionsHelper.showAlert(getActivity());
						break;
				}
				break;
			// Result of the superbox opened from the post label.
			case 1282:
				if (resultCode == Activity.RESULT_OK) {
					handleSuperBoxResult(data);
				}
				break;
		}
	}

	/**
	 * Handling result from {@link SuperboxActivity}
	 */
	private void handleSuperBoxResult(Intent data) {
		if (data == null) {
			return;
		}
		// The presence of the "type" extra chooses between a quick request and a plain feed post.
		if (data.hasExtra("type")) {
			createQuickRequest(data);
		} else {
			postToFeed(data);
		}
	}

	private void createQuickRequest(Intent data) {
		if (data == null) {
			return;
		}

		final String type = data.getStringExtra("type");
		final String text = data.getStringExtra("text");
		final AttachmentInfo attachments = data.getParcelableExtra("attachment");
		// A timestamp 30 000 ms before submission, passed to updateStream once the request
		// succeeds.
		final long beforeSubmit = System.currentTimeMillis() - 30000L;
		// The indicator stays on until updateStream's callback or this error handler clears it.
		setRefreshing(true);
		mDataProvider.createQuickRequest(new DataListener<Void>() {
			@Override
			public void onSuccess(Void responce) {
				updateStream(beforeSubmit);
			}

			@Override
			public void onError(ErrorCode error) {
				setRefreshing(false);
				Toast.makeText(getActivity(), R.string.quick_request_failed, Toast.LENGTH_SHORT).show();
			}
		}, type, text, AttachmentHelper.createPaths(getContext(), attachments.getAttachmentsUris()));
	}

	private void postToFeed(Intent data) {
		final PostToFeedRequest postToFeedRequest = data.getParcelableExtra("request");
		final AttachmentInfo attachments = data.getParcelableExtra("attachment");
		postToFeed(postToFeedRequest, attachments);
	}

	/**
	 * On success the newest 30 items are reloaded unfiltered (-1 as the paging date); the
	 * indicator is then cleared through handleStreamResponse or onLoadFinished.
	 */
	private void postToFeed(final PostToFeedRequest postToFeedRequest, AttachmentInfo attachments) {
		setRefreshing(true);
		mDataProvider.postToFeed(new DataListener<FeedItem>() {
			@Override
			public void onSuccess(FeedItem response) {
				loadStreamData(-1, 30, null);
			}

			@Override
			public void onError(ErrorCode error) {
				setRefreshing(false);
			}
		}, postToFeedRequest, attachments);
	}

	/**
	 * The response list is not used here. New rows reach the screen through the stream loader
	 * reading the content provider, so both outcomes only stop the indicator.
	 */
	private void updateStream(long modifiedBefore) {
		setRefreshing(true);
		mDataProvider.activityStreamUpdate(new DataListener<List<FeedItem>>() {

			@Override
			public void onSuccess(List<FeedItem> response) {
				setRefreshing(false);
			}

			@Override
			public void onError(ErrorCode error) {
				setRefreshing(false);
			}
		}, modifiedBefore, 30);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SocialProfileVO socialProfileVO = MyitApplication.getPreferencesManager().getCurrentUserSocialProfile();
		// The impersonation bar is shown only when a social profile is stored for the current
		// user.
		if (socialProfileVO != null)
			ToolbarHelper.setupImpersonationBar((AppCompatActivity) getActivity(), socialProfileVO.getDisplayName());
	}

	private void lockRightPanel() {
		// Acts only when the layout has no connection panel view and the activity can supply the
		// panel.
		if (getActivity() instanceof IPanelControlProvider && mConnectionPanel == null) {
			IPanelControl panelControl = ((IPanelControlProvider) getActivity()).provideRightPanelControl();
			if (panelControl != null) {
				panelControl.hide();
				panelControl.setPanelDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}
	}

	@Override
	public int getTitleResource() {
		return FRAGMENT_TITLE_RESOURCE_ID;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (id == -1) {
			// this is footer view
			return;
		}

		// Offline, a connectivity error is shown and nothing is opened.
		if (!DetectNetworkConnection.isNetworkAvailable(getActivity())) {
			NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) getActivity());
			return;
		}

		ActivityFeedCursorAdapter cursorAdapter;
		// The adapter is chosen by which list raised the click, because both lists share this
		// listener.
		if (parent != mNotificationsListView) {
			cursorAdapter = mActivityFeedCursorAdapter;
		} else {
			cursorAdapter = notificationAdapter;
		}
		// Moves the adapter's cursor to the clicked row before the helper reads it.
		cursorAdapter.getItem(position);
		ActivityFeedItemsOpenHelper.onFeedItemClicked(this, cursorAdapter);
	}

	private void setEmptyText(CharSequence text) {
		// Skipped when the fragment is detached or its activity is finishing or destroyed.
		if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
			return;
		}
		if (mActivityFeedListView != null) {
			View emptyView = mActivityFeedListView.getEmptyView();
			if (emptyView instanceof TextView) {
				((TextView) emptyView).setText(text);
			}
		}
	}

	/**
	 * Acts only on the feed list's empty view, even when the notification loader calls it.
	 */
	private void showEmptyText(boolean visible) {
		if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
			return;
		}
		if (mActivityFeedListView != null) {
			View emptyView = mActivityFeedListView.getEmptyView();
			if (emptyView instanceof TextView) {
				emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);

			}
		}
	}

	private void loadStreamData(final long modifiedBefore, final int count, String filter) {

		// At most one stream request is in flight; an offline call or one made while a load is
		// running is dropped without notice.
		if (isLoadingMore || !DetectNetworkConnection.isNetworkAvailable(getActivity())) {
			return;
		}
		this.isLoadingMore = true;
		mDataProvider.activityStream(new DataListener<List<FeedItem>>() {

			@Override
			public void onSuccess(List<FeedItem> response) {
				// An error is reported as an empty page, so it ends paging just like an empty
				// response.
				handleStreamResponse(response.size());
			}

			@Override
			public void onError(ErrorCode error) {
				handleStreamResponse(0);
			}
		}, modifiedBefore, count, filter);
	}

	/**
	 * Any page shorter than LOADING_MORE_COUNT (15) marks the end of the stream, so paging stays
	 * blocked until syncData reopens it; other loads (the reload after a post) still run. Only an
	 * empty page (or an error, which arrives as 0) hides the footer and stops the refresh
	 * indicator here.
	 */
	public void handleStreamResponse(int responseSize) {
		this.isLoadingMore = false;
		if (responseSize < LOADING_MORE_COUNT) {
			this.endOfStream = true;
			if (responseSize == 0) {
				showLoadingFooter(false);
				setRefreshing(false);
			}
		}
	}

	/**
	 * The feed layout's change is posted to its message queue and runs later on the UI thread,
	 * while the notifications layout changes at once.
	 */
	private void setRefreshing(final boolean isRefreshing) {
		mActivityFeedSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mActivityFeedSwipeRefreshLayout.setRefreshing(isRefreshing);
			}
		});

		mNotificationsSwipeRefreshLayout.setRefreshing(isRefreshing);
	}

	/**
	 * INVISIBLE rather than GONE, so the footer row keeps its height.
	 */
	private void showLoadingFooter(boolean isVisible) {
		if (isVisible) {
			mFooterLoadingProgressBar.setVisibility(View.VISIBLE);
			mFooterLoadingLabelTextView.setVisibility(View.VISIBLE);
		} else {
			mFooterLoadingProgressBar.setVisibility(View.INVISIBLE);
			mFooterLoadingLabelTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> result = null;

		// The stream and notification queries sort by ORDER_BY and then newest MODIFIEDDATE first;
		// the SRD query fetches only the ID column. An unknown id returns null.
		if (id == ACTIVITY_STREAM_LOADERID) {
			String selection = null;
			String[] selectionArgs = null;
			if (args != null) {
				selection = args.getString("selection", null);
				selectionArgs = args.getStringArray("selectionArgs");
			}
			result = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI, null, selection, selectionArgs, "ORDER_BY, MODIFIEDDATE DESC");
		} else if (id == ACTIVITY_STREAM_NOTIFICATION_LOADERID) {
			result = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_ACTIVITY_STREAM_NOTIFICATION_URI, null, null, null, "ORDER_BY, MODIFIEDDATE DESC");
		} else if (id == AVAILABLE_SRD_LIST_LOADER_ID) {
			result = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SRD_URI, new String[] { "ID" }, null, null, null);
		}
		return result;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (loader.getId() == ACTIVITY_STREAM_LOADERID) {

			// The empty text is shown after every feed delivery. Only a non-empty cursor also
			// hides the footer and stops the indicator; an empty one leaves that to
			// handleStreamResponse.
			mActivityFeedCursorAdapter.swapCursor(data);
			showEmptyText(true);

			if (data != null && data.getCount() > 0) {
				showLoadingFooter(false);
				setRefreshing(false);
			}
		} else if (loader.getId() == ACTIVITY_STREAM_NOTIFICATION_LOADERID) {

			notificationAdapter.swapCursor(data);
			// The count shown on the button is the notification cursor's row count; with no rows
			// the text is cleared.
			if (data.getCount() > 0) {

				mNotificationsCount = Integer.toString(data.getCount());
				mNotificationButton.setText(mNotificationsCount);
				showEmptyText(false);
			} else {
				mNotificationButton.setText(null);
				showEmptyText(true);
			}
		} else if (loader.getId() == AVAILABLE_SRD_LIST_LOADER_ID) {
			// Collects the ID column into a set, so duplicate ids collapse, then redraws the feed
			// so the adapter can use the new set.
			HashSet<String> availableSrdList = new HashSet<String>();
			if (data.moveToFirst()) {
				do {
					availableSrdList.add(data.getString(data.getColumnIndexOrThrow("ID")));
				} while (data.moveToNext());
			}
			mActivityFeedCursorAdapter.setAvaliableSrds(availableSrdList);
			mActivityFeedCursorAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// Dropping the cursors here keeps the adapters from using a cursor the loader is about to
		// close.
		if (loader.getId() == ACTIVITY_STREAM_LOADERID) {

			mActivityFeedCursorAdapter.swapCursor(null);
		} else if (loader.getId() == ACTIVITY_STREAM_NOTIFICATION_LOADERID) {

			notificationAdapter.swapCursor(null);
		}

		showEmptyText(true);
	}

	private class SyncRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			syncData();
		}
	}

	// sync activity stream, services, SRDs & notifications
	private void syncData() {

		// Offline, the connection change is broadcast and the indicator stops without clearing the
		// list.
		if (!DetectNetworkConnection.isNetworkAvailable(getActivity())) {
			DetectNetworkConnection.notifyAboutChangeConnection(false);
			setRefreshing(false);
			return;
		}
		setRefreshing(true);

		// The feed empties at once and refills when the stream loader delivers again.
		mActivityFeedCursorAdapter.swapCursor(null);
		mActivityFeedCursorAdapter.notifyDataSetChanged();

		// The three sync callbacks do nothing; their results reach the screen only through the
		// loaders.
		mDataProvider.syncActivityStream(new DataListener<Void>() {

			@Override
			public void onSuccess(Void response) {
			}

			@Override
			public void onError(ErrorCode error) {
			}
		});
		mDataProvider.syncServices(new DataListener<Void>() {
			@Override
			public void onSuccess(Void response) {
			}

			@Override
			public void onError(ErrorCode error) {
			}
		});
		mDataProvider.syncSRDs(new DataListener<Void>() {
			@Override
			public void onSuccess(Void response) {
			}

			@Override
			public void onError(ErrorCode error) {
			}
		});
		// Reopens paging. Example: after a page of 8 ended the stream, both flags reset and the
		// newest 30 items load even if an earlier load was still marked in flight. If the stream
		// has not ended and a load is running, the reload is skipped.
		if (endOfStream) {
			endOfStream = false;
			isLoadingMore = false;
		}
		if (!isLoadingMore) {
			loadStreamData(-1, 30, null);
		}
		ActivityStreamNotificationsHelper.loadNotifications();
	}

	@Override
	public void onDismiss() {
		// The indicator runs while a notification dismissal is in progress; success then syncs
		// everything.
		setRefreshing(true);
	}

	@Override
	public void onDismissOk() {
		setRefreshing(false);
		syncData();
	}

	@Override
	public void onDismissFail() {
		setRefreshing(false);
	}

	@Override
	public void onSuccessApprovalAction(ApprovalFeature approvalFeature) {
		syncData();
	}

	@Override
	public void onFailApprovalAction() {

	}

	@Override
	public void onCancelRequest(String requestId, String requestType) {
		// Request actions from either adapter are handed to RequestActionsUtils with this fragment
		// or its activity as context.
		RequestActionsUtils.cancel(requestId, requestType, getActivity());
	}

	@Override
	public void onReopenRequest(String requestId, String comment) {
		RequestActionsUtils.reopenRequestWithComment(requestId, comment, this);
	}

	@Override
	public void onRequestAgainRequest(String requestId, String fromPage, String serviceId, String instanceId) {
		RequestActionsUtils.requestAgain(requestId, fromPage, serviceId, instanceId, this, 0);
	}

	/**
	 * Only NOTIFICATIONS yields a non-null filter string.
	 */
	private String getFilterTypes(int filter) {

		switch (filter) {
			case ALL:
				return null;
			case NOTIFICATIONS:
				return "notifications";
		}
		return null;
	}

	/**
	 * index is the title's position in the string array and iconResource is the drawable shown
	 * beside it; toString returns the name.
	 */
	private class FilterType {
		public String name;
		public int index;
		public int iconResource;

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * custom adapter for filter views
	 */
	private class FilterArrayAdapter extends ArrayAdapter<FilterType> {

		/**
		 * Row layout id kept for inflation, since both overrides build their own views.
		 */
		int resource;

		public FilterArrayAdapter(Context context, int resource, List<FilterType> objects) {
			super(context, resource, objects);
			this.resource = resource;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			FilterType fType = getItem(position);
			LinearLayout layout;

			if (convertView == null) {
				layout = new LinearLayout(getContext());
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
				li.inflate(resource, layout, true);
			} else {
				layout = (LinearLayout) convertView;
			}

			ImageView iv = (ImageView) layout.findViewById(R.id.iv);
			iv.setImageResource(fType.iconResource);
			TextView tv = (TextView) layout.findViewById(R.id.tv);
			tv.setText(fType.name);
			return layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilterType fType = getItem(position);
			LinearLayout layout;
			if (convertView == null) {
				layout = new LinearLayout(getContext());
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
				li.inflate(resource, layout, true);
			} else {
				layout = (LinearLayout) convertView;
			}
			ImageView iv = (ImageView) layout.findViewById(R.id.iv);
			iv.setImageResource(fType.iconResource);
			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			iv.setPadding(left, top, right, bottom);
			TextView tv = (TextView) layout.findViewById(R.id.tv);
			tv.setText(fType.name);
			return layout;
		}
	}
}
