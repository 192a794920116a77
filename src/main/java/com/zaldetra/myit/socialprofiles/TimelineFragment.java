/*
 * Shows the timeline feed of one social item in a RecyclerView, taking its id, type, name and feed
 * type from the hosting activity's intent extras and optionally narrowing it by feed type, search
 * text and request or approval status filters. Every server call goes through loadStreamData,
 * which builds a TimelineRequest for DataProvider.timeline. Full reloads and scroll paging report
 * to mLoadListener, which fills the adapter, while fetches of newer items report to
 * mUpdateListener, which inserts them. lastUpdateTimestamp, needReloadData and isLoadingMore are
 * shared by the lifecycle callbacks, onActivityResult and the RefreshableTimeline methods to
 * choose between a full reload and a fetch of newer items. The adapter must exist, which happens
 * in onViewCreated, before any load or showLoading call, because both read it.
 */
package com.zaldetra.myit.socialprofiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ActivityFeedPostDetailActivity;
import com.zaldetra.myit.activities.AppointmentActivityNew;
import com.zaldetra.myit.activities.ApprovalDetailsActivity;
import com.zaldetra.myit.activities.ServiceRequestDetailsActivity;
import com.zaldetra.myit.activities.SuperboxActivity;
import com.zaldetra.myit.approvalactions.ApprovalActionManager;
import com.zaldetra.myit.approvalactions.OnApprovalActionResultListener;
import com.zaldetra.myit.components.RequestOptionsComponent;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.AttachmentInfo;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.data.model.request.TimelineRequest;
import com.zaldetra.myit.data.model.response.TimelineResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.featuresetting.approval.ApprovalFeature;
import com.zaldetra.myit.featuresetting.status.StatusHelper;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.util.AppointmentUtils;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.ProviderSourceUtils;
import com.zaldetra.myit.util.RequestActionsUtils;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.ApprovalFeedDataVO;
import com.zaldetra.myit.vo.ApprovalStatus;
import com.zaldetra.myit.vo.feeddata.ApprovalFeedData;
import com.zaldetra.myit.vo.feeddata.RequestFeedData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.springframework.util.CollectionUtils;

/**
 * Besides its own loads, the fragment runs a cursor loader whose ID column feeds the adapter's set
 * of available SRD ids. It also receives approval action results from ApprovalActionManager and
 * cancel, reopen and request-again actions from the adapter's request rows.
 */
public class TimelineFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, RefreshableTimeline,
                                                          OnApprovalActionResultListener,
                                                          RequestOptionsComponent.OnRequestActionListener {

    /**
     * This key and the next two are used only in the saved instance state Bundle.
     */
    private static final String OLD_ORIENTATION_KEY             = "oldOrientation";
    private static final String REQUEST_STATUS_FILTER_KEY       = "requestStatusFilter";
    private static final String REQUEST_NEED_RELOAD_DATA_KEY    = "needReloadData";
    /**
     * Read from the activity's intent extras in initArguments, not from the fragment arguments.
     */
    public  static final String TIMELINE_NAME_KEY               = "timeline_name_key";
    public static final String DISPLAYING_FEED_TYPE_KEY         = "displaying_feed_type_key";
    /**
     * Unlike the other keys, this one is read from getArguments() in initAdapter, and any
     * non-empty value becomes the adapter's new post text.
     */
    static final String MAKE_NEW_POST_TEXT_KEY                  = "make_new_post_text_key";
    /**
     * Only loadMore uses this count; full reloads and newer-item fetches pass -1.
     */
    private static final int LOAD_ITEM_NUM                      = 20;
    /**
     * Assigned once when the class loads, so every instance shares the same id on the activity's
     * loader manager.
     */
    private static final int AVALIABLE_SRD_LIST_LOADER_ID       =
            LoaderIdGenerator.getSingleton().getNextLoaderId();

    /**
     * Stored as an ordinal int in intent extras and decoded with NO_TYPE as the fallback;
     * getFilterTypeExtra sends no filter type for NO_TYPE.
     */
    public enum TimelineDisplayType {POST, RESERVATIONS, REQUESTS, APPOINTMENTS, APPROVALS, NO_TYPE}

    /**
     * Used when opening SuperboxActivity for a new post; a RESULT_OK result posts the returned
     * request and then reloads in full.
     */
    public static final int POST_REQUEST_CODE = 12;
    /**
     * Used for profile screens; any result resets lastUpdateTimestamp.
     */
    protected static final int TIMELINE_WILL_CHANGE_REQUEST = 10;
    /**
     * Used for post details; selected result codes set needReloadData so the next onResume
     * refreshes.
     */
    protected static final int TIMELINE_CAN_CHANGE_REQUEST = 5;

    private String              itemId;                     // used to make request
    private SocialItemType      itemType;                   // used to make request
    /**
     * Zero means there is no reference time. In that case onResume does a full reload instead of
     * fetching only newer items.
     */
    private long                lastUpdateTimestamp;
    private TimelineAdapter     adapter;
    private RecyclerView        listView;
    private View                loadingProgress;
    private TextView            labEmpty;
    private String              itemName                    = null;
    private TimelineDisplayType displayingFeedType;
    /**
     * Search text. When it is non-null, status filters are left out of the request and the
     * shortcuts that return an empty result without a server call are skipped.
     */
    private String              displayingFeedFilter        = null;
    private List<Integer>       requestStatusFilters        = null;
    private List<ApprovalStatus>approvalStatusFilters       = null;
    /**
     * Checked and cleared in onResume. onStop sets it, so coming back to a stopped fragment
     * triggers a refresh.
     */
    private boolean             needReloadData;
    /**
     * Orientation saved with the state. A mismatch on restore forces a reload.
     */
    private int                 oldOrientation;
    private DataProvider        mDataProvider;
    private AppointmentUtils    mAppointmentUtils;
    private LinearLayoutManager mLayoutManager;
    private boolean             isLoadingMore               = false; // one page request at a time

    /**
     * Used for full reloads and for scroll paging. A non-empty full reload sets
     * lastUpdateTimestamp to its first item's modified date; a page of older items and an empty
     * response leave it unchanged.
     */
    private DataListener<TimelineResponse> mLoadListener = new DataListener<TimelineResponse>() {
        @Override
        public void onSuccess(TimelineResponse timelineResponse) {
            if (!isLoadingMore && !CollectionUtils.isEmpty(timelineResponse.getItems())) {
                lastUpdateTimestamp = timelineResponse.getItems().get(0).getModifiedDate();
            }
            Log.d("Timeline","onLoadFinished.timeline.onSuccess = "+lastUpdateTimestamp);
            // The hasMore flag given to the adapter is what the scroll listener later reads
            // through adapter.hasMore() to decide whether another page can be asked for.
            adapter.updateModel(timelineResponse.getItems(), timelineResponse.getFilter(), timelineResponse.hasMore());
            isLoadingMore = false;
            showLoading(false);
        }

        @Override
        public void onError(ErrorCode errorCode) {
            // Clearing the flag on failure lets the next scroll to the end try the same page
            // again.
            isLoadingMore = false;
            showLoading(false);
        }
    };

    /**
     * Receives items newer than a given time from fetchDataAfterTime and inserts them. It never
     * moves lastUpdateTimestamp, so repeated calls of retrieveLastUpdates ask from the same time.
     */
    private DataListener<TimelineResponse> mUpdateListener = new DataListener<TimelineResponse>() {
        @Override
        public void onSuccess(TimelineResponse timelineResponse) {
            adapter.insertToModel(timelineResponse.getItems());
            showLoading(false);
        }

        @Override
        public void onError(ErrorCode errorCode) {
            showLoading(false);
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // With 20 rows, position 19 fully visible means the end is reached. On an empty list
            // RecyclerView reports NO_POSITION (-1), which equals 0 - 1, so the next line also
            // requires at least one item.
            boolean endIsReached = mLayoutManager.findLastCompletelyVisibleItemPosition() != adapter.getItemCount() - 1 ? false : true;
            // onScrolled fires many times while scrolling; loadMore's isLoadingMore check keeps
            // this to one page request at a time.
            if (endIsReached && adapter.hasMore() && adapter.getItemCount() > 0) {
                loadMore();
            }
        }
    };

    /**
     * Routes a tapped row to the screen for its kind. Service rows have no details screen and only
     * show a toast.
     */
    private TimelineAdapter.ViewDetailsDelegate mViewDetailsDelegate = new TimelineAdapter.ViewDetailsDelegate() {
        @Override
        public void onPostClicked(FeedItem feedItem) {
            startFeedPostActivity(feedItem);
        }

        @Override
        public void onRequestClicked(FeedItem feedItem) {
            startServiceRequestDetailsActivity(feedItem);
        }

        @Override
        public void onAppointmentClicked(FeedItem feedItem) {
            mAppointmentUtils.startAppointmentConfirmActivity(TimelineFragment.this, feedItem);
        }

        @Override
        public void onApprovalClicked(FeedItem feedItem) {
            startApprovalActivity(feedItem);
        }

        @Override
        public void onServiceClicked(FeedItem feedItem) {
            Toast.makeText(getActivity(), R.string.broadcast_no_details, Toast.LENGTH_SHORT).show();
        }
    };

    private TimelineAdapter.NewPostDelegate mNewPostDelegate = new TimelineAdapter.NewPostDelegate() {
        @Override
        public void createNewPost() {
            // The destination id, the type encoded as an int and, when known, the name tell
            // SuperboxActivity where the post goes. The result comes back in onActivityResult
            // under POST_REQUEST_CODE.
            Intent intent = new Intent(getActivity(), SuperboxActivity.class);
            int destType = IOUtils.encodeEnumToInt(itemType);
            intent.putExtra("extraDestId", itemId);
            intent.putExtra("extraDestType", destType);
            if (itemName != null) {
                intent.putExtra("extraDestName", itemName);
            }
            startActivityForResult(intent, POST_REQUEST_CODE);
        }
    };

    private TimelineAdapter.ModelUpdateListener mModelUpdateListener = new TimelineAdapter.ModelUpdateListener() {
        @Override
        public void onModelChanged(int newCount) {
            // Only the empty case is handled here; showing the list for a non-empty model is left
            // to showLoading(false).
            if (newCount == 0) {
                showEmptyView();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Compared with the orientation saved in the Bundle to detect a rotation.
        int orientation = getResources().getConfiguration().orientation;
        mAppointmentUtils = new AppointmentUtils();

        // On a fresh start the request status filters come from the stored checked statuses, and
        // the first onResume is forced to load.
        if (savedInstanceState == null) {
            initRequestStatusFilters();
            needReloadData = true;
        } else {
            // Restoring the type here matters because initArguments decodes the intent extra only
            // while displayingFeedType is still null, so the restored value wins.
            displayingFeedType = (TimelineDisplayType) savedInstanceState.getSerializable(DISPLAYING_FEED_TYPE_KEY);
            if (savedInstanceState.containsKey(REQUEST_STATUS_FILTER_KEY)) {
                requestStatusFilters = savedInstanceState.getIntegerArrayList(REQUEST_STATUS_FILTER_KEY);
            }
            else {
                initRequestStatusFilters();
            }

            // Example: saved in portrait, recreated in landscape: the values differ, so
            // needReloadData becomes true whatever flag was saved.
            oldOrientation = savedInstanceState.getInt(OLD_ORIENTATION_KEY);
            if (oldOrientation != orientation) {
                needReloadData = true;
            } else {
                needReloadData = savedInstanceState.getBoolean(REQUEST_NEED_RELOAD_DATA_KEY);
            }
        }

        // Approval filters are not part of the saved state; they are always read again from the
        // stored checked statuses.
        initApprovalStatusFilters();
        oldOrientation = orientation;
        mDataProvider = DataProviderFactory.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outData) {
        super.onSaveInstanceState(outData);
        // Copied into a new ArrayList because putIntegerArrayList takes an ArrayList and the
        // setters may have stored another List type.
        outData.putIntegerArrayList(REQUEST_STATUS_FILTER_KEY, new ArrayList<>(requestStatusFilters));
        outData.putBoolean(REQUEST_NEED_RELOAD_DATA_KEY, needReloadData);
        outData.putInt(OLD_ORIENTATION_KEY, oldOrientation);
        outData.putSerializable(DISPLAYING_FEED_TYPE_KEY, displayingFeedType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_list_timeline, container, false);

        loadingProgress = v.findViewById(R.id.loading_progress);

        labEmpty = (TextView) v.findViewById(R.id.empty);
        // Default text. initArguments, called below, replaces it with the text for the current
        // feed type.
        labEmpty.setText(R.string.timeline_no_all);

        // This must run before onViewCreated, because initAdapter reads itemId and
        // displayingFeedType. It must also run after labEmpty is assigned so that
        // updateEmptyListString can set the text.
        initArguments(getActivity().getIntent().getExtras());

        listView = (RecyclerView) v.findViewById(android.R.id.list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);
        final int color = getResources().getColor(R.color.timeline_list_background_color);
        listView.setBackgroundColor(color);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created here because initAdapter attaches it to listView, which
        // onCreateView has just inflated.
        initAdapter();
        initScrollListener();
    }

    private void initApprovalStatusFilters(){
        // A fresh list that holds the stored checked statuses, so later changes don't alter the
        // list returned by the helper.
        approvalStatusFilters = new ArrayList<>();
        approvalStatusFilters.addAll(ApprovalUtils.loadCheckedApprovalStatuses(getActivity()));
    }

    private void initRequestStatusFilters(){
        requestStatusFilters = new ArrayList<>();
        requestStatusFilters.addAll(StatusHelper.loadCheckedStatuses(getActivity()));
    }

    private void initArguments(Bundle arguments) {
        itemId = arguments.getString("id_key");
        int intItemType = arguments.getInt("type_key");
        // Falls back to GROUP when the int does not decode.
        itemType = IOUtils.decodeEnumFromInt(SocialItemType.GROUP, intItemType);

        itemName = arguments.getString(TIMELINE_NAME_KEY);

        int feedTypeInt = arguments.getInt(DISPLAYING_FEED_TYPE_KEY, TimelineDisplayType.NO_TYPE.ordinal());
        // Keeps a feed type restored in onCreate or set earlier instead of overwriting it from the
        // extras.
        if (displayingFeedType == null) {
            displayingFeedType = IOUtils.decodeEnumFromInt(TimelineDisplayType.NO_TYPE, feedTypeInt);
        }
        updateEmptyListString();

    }

    /**
     * Clears the list and asks with no date modifier and -1 for both date and count. Because
     * isLoadingMore is normally false here, mLoadListener takes the first returned item's modified
     * date as the new lastUpdateTimestamp.
     */
    private void reloadData() {
        adapter.resetModel();
        loadStreamData(null, -1l, -1, getFilterTypeExtra(), displayingFeedFilter, requestStatusFilters, mLoadListener);
    }

    /**
     * Pages of LOAD_ITEM_NUM (20) items modified before the oldest item already shown. While one
     * page is on its way no other is asked for; when offline the flag is not set.
     */
    private void loadMore() {
        if (isLoadingMore || !DetectNetworkConnection.isNetworkAvailable(getActivity())) {
            return;
        }
        isLoadingMore = true;
        long lastItemModifiedDate = adapter.lastItemModifiedDate();
        loadStreamData(TimelineRequest.DateModifier.LESS_THAN, lastItemModifiedDate, LOAD_ITEM_NUM, getFilterTypeExtra(), displayingFeedFilter, requestStatusFilters, mLoadListener);
    }

    /**
     * Asks for items modified after millis and sends them to mUpdateListener, which inserts them
     * without clearing the list.
     */
    private void fetchDataAfterTime(long millis) {
        loadStreamData(TimelineRequest.DateModifier.GREATER_THAN, millis, -1, getFilterTypeExtra(), displayingFeedFilter, requestStatusFilters, mUpdateListener);
    }

    /**
     * Offline, this returns without calling the listener, so no callback follows and the loading
     * state stays as it was.
     */
    private void loadStreamData(TimelineRequest.DateModifier dateModifier, long modifiedDate, int count, String filterType, String filter, List<Integer> requestStatusFilters, DataListener<TimelineResponse> listener) {
        final Context context = getActivity();
        if (!DetectNetworkConnection.isNetworkAvailable(context)) {
            return;
        }
        // The status list tested here is the parameter, which hides the field. With no search text
        // and no request status checked, an empty response is handed to the listener at once and
        // no server call is made, so the empty view appears.
        if (filter == null && requestStatusFilters != null && requestStatusFilters.isEmpty() && displayingFeedType == TimelineDisplayType.REQUESTS) {
            listener.onSuccess(new TimelineResponse());
            return;
        }
        // The same shortcut for approvals, but it tests the approvalStatusFilters field because
        // there is no parameter for it.
        if (filter == null && approvalStatusFilters.size() == 0 && displayingFeedType == TimelineDisplayType.APPROVALS) {
            listener.onSuccess(new TimelineResponse());
            return;
        }

        // Block out gui when fetching is started only if current list is empty
        if (adapter.getItemCount() == 0) {
            showLoading(true);
        }

        TimelineRequest request = new TimelineRequest();
        request.setType(itemType);
        request.setId(itemId);
        // The date and modifier together bound the results: GREATER_THAN fetches newer items,
        // LESS_THAN fetches older pages, and null is used for full reloads.
        request.setModifiedDate(modifiedDate);
        request.setDateModifier(dateModifier);
        request.setCount(count);
        request.setFilter(filter);
        request.setFilterTypes(filterType);

        // Status filters go out only without search text, so a search is not limited to the
        // checked statuses.
        if (filter == null ) {
            if (displayingFeedType == TimelineDisplayType.REQUESTS && requestStatusFilters != null) {
                request.setRequestStatusFilter(requestStatusFilters);
            }

            if (displayingFeedType == TimelineDisplayType.APPROVALS && approvalStatusFilters != null) {
                List<String> approvalStatuses = new ArrayList<>(approvalStatusFilters.size());
                for (ApprovalStatus approvalStatus : approvalStatusFilters) {
                    // Locale.US keeps the upper-casing of enum names the same whatever the device
                    // locale is.
                    approvalStatuses.add(approvalStatus.toString().toUpperCase(Locale.US));
                }
                request.setApprovalStatusFilters(approvalStatuses);
            }
        }



        // Asynchronous: the result arrives later in the given listener.
        mDataProvider.timeline(listener, request);
    }

    private void initAdapter() {
        final TimelineAdapter.OpenProfileDelegate openProfileDelegate = new TimelineAdapter.OpenProfileDelegate() {
            @Override
            public void openProfile(String targetId, SocialItemType targetType) {
                // Profiles open with TIMELINE_WILL_CHANGE_REQUEST, so coming back resets
                // lastUpdateTimestamp.
                ProfileDetailBaseActivity.startProfileDetailActivityForResult(TimelineFragment.this, targetId, targetType, null, TIMELINE_WILL_CHANGE_REQUEST);
            }
        };
        adapter = new TimelineAdapter(getLoaderManager(), getActivity(), openProfileDelegate, itemId);
        // The manager reports results back to this fragment, and a successful approval action
        // reloads the whole timeline.
        adapter.setApprovalActionsListener(new ApprovalActionManager(getActivity(), this));
        adapter.setRequestActionsListener(this);

        adapter.setDisplayFeedType(displayingFeedType);
        adapter.setViewDetailsDelegate(mViewDetailsDelegate);
        adapter.setNewPostDelegate(mNewPostDelegate);

        adapter.setModelUpdateListener(mModelUpdateListener);



        // Started only after the adapter exists, because onLoadFinished hands the SRD ids to it.
        initAvaliableSrdLoader();

        listView.setAdapter(adapter);
        // Hide while list is empty. Should be visible after data is loaded.
        listView.setVisibility(View.GONE);

        if (getArguments() != null) {
            Object newPostText = getArguments().get(MAKE_NEW_POST_TEXT_KEY);
            // Any argument type is accepted through toString, and null or empty text leaves the
            // adapter's default.
            String text = newPostText != null ? newPostText.toString() : null;
            if (!TextUtils.isEmpty(text)) {
                adapter.setNewPostText(text);
            }
        }

    }

    private void initAvaliableSrdLoader() {
        // initLoader reuses an existing loader with this id on the activity's loader manager and
        // sends its callbacks to this fragment.
        getActivity().getSupportLoaderManager().initLoader(AVALIABLE_SRD_LIST_LOADER_ID, null, this);
    }

    /**
     * Starts Approval details activity
     */
    void startApprovalActivity(FeedItem feedItem) {
        // Any parsing failure, such as malformed JSON or missing approval details, is caught below
        // and only logged, so nothing opens.
        String feedData = feedItem.getFeedData();
        try {
            Gson gson = new Gson();
            ApprovalFeedDataVO approvalFeedDataVO = gson.fromJson(feedData, ApprovalFeedDataVO.class);
            boolean sbeApproval = approvalFeedDataVO.getApprovalDetails().getApplication() == ApprovalApplication.sbe_request;
            String approvalId = approvalFeedDataVO.getId();
            // For approvals from the sbe_request application, the source id is used in place of
            // the item id.
            if (sbeApproval) {
                approvalId = approvalFeedDataVO.getSourceId();
            }
            if (!TextUtils.isEmpty(approvalId)) {
                Intent intent = new Intent(getActivity(), ApprovalDetailsActivity.class);
                intent = ProviderSourceUtils.addProviderSourceName(intent, feedItem.getFeedData());
                // The same id goes under both detail_id and approval_id.
                intent.putExtra("detail_id", approvalId);
                intent.putExtra("approval_id", approvalId);
                intent.putExtra("sbe_approval", sbeApproval);
                intent.putExtra("feed_data", feedData);

                // The raw feed JSON is parsed a second time through ApprovalFeedData only to read
                // the order description.
                ApprovalFeedData approvalFeedData = new ApprovalFeedData(feedItem.getFeedData());
                String orderName = approvalFeedData.getOrderDesc();
                intent.putExtra("CART_DESCRIPTION", orderName);

                // Shares request code 1281 with request details; onActivityResult resets and
                // reloads only for one specific result code.
                startActivityForResult(intent, 1281);
            } else {
                Log.d("error", "Activity can't be opened, bad timeline item");
            }
        } catch (Exception e) {
            Log.d("error", "Activity can't be opened, bad timeline item");
        }
    }

    void startServiceRequestDetailsActivity(final FeedItem item) {
        // Offline, a toast is shown and nothing opens.
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
            return;
        }
        RequestFeedData data = new RequestFeedData(item.getFeedData());
        if (data == null) {
            return;
        }
        boolean isSbeRequest = data.isSbe();
        String requestId =  data.getRequestId();
        String sourceId = data.getFeedId();
        Intent intent = new Intent(getActivity(), ServiceRequestDetailsActivity.class);
        intent.putExtra("ID", sourceId);
        // The provider source name is passed only for requests that are not sbe.
        if (!isSbeRequest) {
            intent.putExtra("providerSourceName", data.getProviderSourceName());
        }
        intent.putExtra("REQUEST_ID", requestId);
        intent.putExtra("FEED_ITEM_ID", item.getId());
        if (data.getExternalId() != null) {
            intent.putExtra("FEED_ITEM_EXTERNAL_ID", data.getExternalId());
        }
        intent.putExtra("SBE_REQUEST", isSbeRequest);
        intent.putExtra("CART_DESCRIPTION", data.getOrderDesc());
        intent.putExtra("MY_STUFF_NAME", data.getMyStuffName());

        // Uses the same 1281 request code as approval details, so both screens return through the
        // same branch of onActivityResult.
        startActivityForResult(intent, 1281);
    }

    void startFeedPostActivity(FeedItem feedItem) {
        Context context = getActivity();
        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)) {
            return;
        }
        // This local variable hides the itemId field; it holds the tapped post's id, not the
        // timeline owner's.
        String itemId = feedItem.getId();
        Intent appIntent = new Intent(context, ActivityFeedPostDetailActivity.class);
        appIntent = ProviderSourceUtils.addProviderSourceName(appIntent, feedItem.getFeedData());
        appIntent.putExtra("stream_item_id", itemId);
        appIntent.putExtra("stream_auto_comment", false);
        // The post screen reports through TIMELINE_CAN_CHANGE_REQUEST, whose result decides
        // whether the next onResume refreshes.
        startActivityForResult(appIntent, TIMELINE_CAN_CHANGE_REQUEST);
    }

    private void initScrollListener() {
        listView.addOnScrollListener(mScrollListener);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries only the ID column of the SRD content URI. Other loader ids get null.
        if (id == AVALIABLE_SRD_LIST_LOADER_ID) {
            return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SRD_URI,
                    new String[] {"ID"}, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == AVALIABLE_SRD_LIST_LOADER_ID) {
            HashSet<String> avaliableSrds = new HashSet<>();
            // Collects every row's ID into a set; an empty cursor yields an empty set.
            if (cursor.moveToFirst()) {
                do {
                    String srdId = cursor.getString(
                            cursor.getColumnIndexOrThrow("ID"));
                    avaliableSrds.add(srdId);
                } while (cursor.moveToNext());
            }
            adapter.setAvaliableSrds(avaliableSrds);
            // A full redraw lets existing rows reflect which SRDs are now available.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * No reference to the cursor is kept, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private String getFilterTypeExtra() {
        String filterType = null;
        // Maps the feed type to the filter type sent to the server. NO_TYPE matches no case and
        // leaves null.
        switch (displayingFeedType) {
            case POST:         filterType = "microblog"; break;
            case REQUESTS:     filterType = "request"; break;
            case APPOINTMENTS: filterType = "appointment"; break;
            case RESERVATIONS: filterType = "reservation"; break;
            case APPROVALS: filterType = "approval"; break;
        }
        return filterType;
    }

    private void updateEmptyListString() {
        // labEmpty is null until onCreateView runs, so calls made earlier only change state.
        if (labEmpty == null) return;
        switch (displayingFeedType) {
            case POST:         labEmpty.setText(R.string.timeline_no_posts); break;
            case REQUESTS:     labEmpty.setText(R.string.timeline_no_requests); break;
            case APPOINTMENTS: labEmpty.setText(R.string.timeline_no_appointments); break;
            case RESERVATIONS: labEmpty.setText(R.string.timeline_no_reservations); break;
            case APPROVALS: labEmpty.setText(R.string.timeline_no_approvals); break;
            default:           labEmpty.setText(R.string.timeline_no_all); break;
        }
    }

    void setContentFilter(TimelineDisplayType filter, String filterContent, List<Integer> requestStatusFilters,
                          List<ApprovalStatus> approvalStatusFilters) {

        // Example with the feed type unchanged: typing "ab" from null does nothing; "abc" reloads;
        // "abcd" reloads; deleting back to "ab" does not reload and the stored filter stays
        // "abcd"; clearing to null reloads.
        if (displayingFeedType != filter                                       // different feed type
             // intial state of filter is null so first search request during typing (at least three
             // chars) should invoke the request
             || this.displayingFeedFilter == null && filterContent != null && filterContent.length() >= 3
             // if there was an entry and then it is back to null (when deleting all chars in search box)
             // then the request should also be invoked
             || this.displayingFeedFilter != null && filterContent == null
             // the last reason to invoke request is when the string in search box has changed (new chars,
             // deleted chars) and when this new filter has at least three chars
             || this.displayingFeedFilter != null && filterContent != null
                && !this.displayingFeedFilter.equals(filterContent) && filterContent.length() >= 3) {
            displayingFeedType = filter;
            displayingFeedFilter = filterContent;
            // Only the status list that matches the new feed type is taken; the other list keeps
            // its previous value.
            if (displayingFeedType == TimelineDisplayType.REQUESTS) {
                this.requestStatusFilters = requestStatusFilters;
            } else if (displayingFeedType == TimelineDisplayType.APPROVALS) {
                this.approvalStatusFilters = approvalStatusFilters;
            }

            // The adapter may not exist yet if this is called before onViewCreated.
            if (adapter != null) {
                adapter.setDisplayFeedType(displayingFeedType);
            }
            updateEmptyListString();
            reloadData();
        }
    }

    void setRequestStatusFilters(List<Integer> requestStatusFilters) {
        // Clearing the flag stops onResume from loading again after this change.
        needReloadData = false;
        this.requestStatusFilters = requestStatusFilters;
        if (displayingFeedType == TimelineDisplayType.REQUESTS) {
            // New statuses reload the list only while requests are shown; otherwise they are used
            // the next time the feed switches to requests.
            reloadData();
        }
    }

    public void setApprovalStatusFilters(List<ApprovalStatus> approvalStatusFilters) {
        needReloadData = false;
        this.approvalStatusFilters = approvalStatusFilters;
        if (displayingFeedType == TimelineDisplayType.APPROVALS) {
            reloadData();
        }
    }

    TimelineDisplayType getContentFilter() {
        return displayingFeedType;
    }

    private void showLoading(final boolean show) {
        // While loading, both the empty label and the list are hidden behind the progress view.
        // When loading ends, the item count picks between the label and the list.
        if (show) {
            labEmpty.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            loadingProgress.setVisibility(View.GONE);
            if (adapter.getItemCount() == 0) {
                labEmpty.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showEmptyView() {
        loadingProgress.setVisibility(View.GONE);
        labEmpty.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first check is a pending reload: a full reload when there is no timestamp, otherwise
        // a fetch of newer items only. After onStop the timestamp is 0, so returning gives a full
        // reload.
        if (needReloadData) {
            if (lastUpdateTimestamp == 0) {
                reloadData();
            } else {
                fetchDataAfterTime(lastUpdateTimestamp);
            }
            needReloadData = false;
        }

        // Flags shared through DataProviderState can also ask for a full reload or a newer-item
        // fetch. One resume may issue several requests when more than one condition holds.
        if (DataProviderState.getInstance().timelineNeedUpdate()) {
            reloadData();
        }

        if (DataProviderState.getInstance().timelineUpdateTime() != 0) {
            fetchDataAfterTime(DataProviderState.getInstance().timelineUpdateTime());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TIMELINE_CAN_CHANGE_REQUEST) {
            // Any other result clears needReloadData, cancelling a reload that was pending.
            if (resultCode == Activity.RESULT_OK
                || resultCode == AppointmentActivityNew.RESULT_FINISH
                || resultCode == 5) {
                needReloadData = true;
            }  else {
                needReloadData = false;
            }
        }  else if (requestCode == TIMELINE_WILL_CHANGE_REQUEST) {
            resetLastUpdatesState();
        } else if (requestCode == AppointmentUtils.VIEW_APPOINTMENT) {
            // A cancelled appointment view only redraws the rows.
            if (resultCode == Activity.RESULT_CANCELED) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1282) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK results are handled, and the returned extras decide between a
                // quick request and a post.
                handleSuperBoxResult(data);
            }
        } else if (requestCode == 1281) {
            if (resultCode == 16794659) {
                // With the timestamp at 0 and the flag set, the following onResume does a full
                // reload.
                resetLastUpdatesState();
                needReloadData = true;
            }
        } else if (requestCode == POST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned request and attachment are posted, and a successful post reloads
                // the whole list. Errors are ignored.
                PostToFeedRequest request = data.getParcelableExtra("request");
                AttachmentInfo attachment = data.getParcelableExtra("attachment");

                mDataProvider.postToFeed(new DataListener<FeedItem>() {
                    @Override
                    public void onSuccess(FeedItem item) {
                        reloadData();
                    }

                    @Override
                    public void onError(ErrorCode code) {

                    }
                }, request, attachment);
            }
        }
    }

    private void handleSuperBoxResult(Intent data) {
        if (data == null) {
            return;
        } else if (data.hasExtra("type")) {
            createQuickRequest(data);
        } else {
            postToFeed(data);
        }
    }

    private void postToFeed(Intent data) {
        if (data == null) {
            return;
        }

        PostToFeedRequest request = data.getParcelableExtra("request");
        AttachmentInfo attachment = data.getParcelableExtra("attachment");

        mDataProvider.postToFeed(new DataListener<FeedItem>() {
            @Override
            public void onSuccess(FeedItem feedItem) {
                if (feedItem == null) {
                    return;
                }
                // Fetches only items newer than the new post's create date and inserts them into
                // the list.
                fetchDataAfterTime(feedItem.getCreateDate());
            }

            @Override
            public void onError(ErrorCode errorCode) {

            }
        }, request, attachment);
    }

    private void createQuickRequest(Intent data) {
        if (data == null) {
            return;
        }

        // The spinner is hidden by mUpdateListener after the follow-up fetch, or by onError.
        showLoading(true);

        String requestType = data.getStringExtra("type");
        String requestText = data.getStringExtra("text");
        AttachmentInfo attachment = data.getParcelableExtra("attachment");

        mDataProvider.createQuickRequest(new DataListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // After the request is created, only items newer than the last known update are
                // fetched.
                fetchDataAfterTime(lastUpdateTimestamp);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                showLoading(false);
                Toast.makeText(getActivity(), R.string.quick_request_failed, Toast.LENGTH_SHORT).show();
            }
        }, requestType, requestText, AttachmentHelper.createPaths(getContext(), attachment.getAttachmentsUris()));
    }

    public String getItemId() {
        return itemId;
    }

    public SocialItemType getItemType() {
        return itemType;
    }

    @Override
    public void refreshAll() {
        // A full reload, which also moves lastUpdateTimestamp to the newest returned item.
        reloadData();
    }
    @Override
    public void retrieveLastUpdates() {
        // Inserts items modified since the last full reload.
        fetchDataAfterTime(lastUpdateTimestamp);
    }
    @Override
    public void resetLastUpdatesState() {
        // Zero makes the next onResume that has needReloadData set do a full reload.
        lastUpdateTimestamp = 0;
    }

    @Override
    public void onSuccessApprovalAction(ApprovalFeature approvalFeature) {
        //Refresh data
        reloadData();
    }

    @Override
    public void onFailApprovalAction() {
    }

    @Override
    public void onCancelRequest(String requestId, String source) {
        RequestActionsUtils.cancel(requestId, source, getActivity());
    }

    @Override
    public void onReopenRequest(String requestId, String source) {
        RequestActionsUtils.reopenRequestWithComment(requestId, source, this);
    }

    @Override
    public void onRequestAgainRequest(String requestId, String source, String name, String srdId) {
        int againFlag = 0;
        // Passes 0 as the flag for requesting again.
        RequestActionsUtils.requestAgain(requestId, source, name, srdId, this, againFlag);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Together with setting needReloadData, this makes the next onResume reload everything
        // instead of fetching only newer items.
        resetLastUpdatesState();
        needReloadData = true;
    }

}
