package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.tabs;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.spice.model.timeline.TimelineFeedObjectType;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile.timeline.GenericTimelineAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base timeline tab abstract class that manages logic of the timeline tab
 */
public abstract class BaseTimelineTab implements TimelineTab {

    /**
     * Each fetch asks for at most this many items, and no offset is passed, so only the first
     * chunk is ever loaded.
     */
    public static final int CHUNK_SIZE = 30;
    protected final SbeProfile mSbeProfile;
    protected final SbeProfileTimelineTabController mTabController;

    private final Button mSubmitButton;
    private final TextView mTimelineNameLabel;
    private final ProgressBar mLoadingView;
    private final View mFilterSectionContainer;
    private View mEmptyView;
    /**
     * May be null when the empty view layout has no first_to_review child; it is null-checked
     * before use.
     */
    private View mFirstToReview;

    private final DataProvider mDataProvider;

    private final List<TimelineItem> mTimelineItems;

    /**
     * True only after a successful fetch. An error resets it so the next init() fetches again.
     */
    private boolean mLoaded;

    /**
     * Constructor
     * @param rootView Root view of the timeline tab fragment
     * @param sbeProfile SBE Profile object
     * @param tabController Timeline tab controller object
     */
    public BaseTimelineTab(View rootView, SbeProfile sbeProfile, SbeProfileTimelineTabController tabController) {
        this.mSbeProfile = sbeProfile;
        this.mTabController = tabController;

        mSubmitButton = (Button) rootView.findViewById(R.id.submit_button);

        mTimelineNameLabel = (TextView) rootView.findViewById(R.id.timeline_name_label);
        mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_view);
        mFilterSectionContainer = rootView.findViewById(R.id.filter_section_container);
        // Called from the base constructor before the subclass constructor body runs, so
        // implementations must return a constant and not read subclass fields.
        mEmptyView = rootView.findViewById(getEmptyViewId());
        // Requires the empty view to exist in rootView; otherwise this throws
        // NullPointerException.
        mFirstToReview = mEmptyView.findViewById(R.id.first_to_review);

        mDataProvider = DataProviderFactory.create();

        mTimelineItems = new ArrayList<>();

        mLoaded = false;
    }

    /**
     * Runs when the tab is shown. A successful earlier fetch is reused instead of refetching. An
     * empty result shows the empty view, and a fetch starts only when nothing has loaded yet.
     */
    @Override
    public void init() {

        setLoadingVisible(true);
        // Clearing first keeps another tab's rows from showing while this one loads.
        mTabController.mTimelineAdapter.setItems(new ArrayList<>());
        mTimelineNameLabel.setText(getTimelineTitleTextId());
        mSubmitButton.setText(getTimelineSubmitButtonTextId());

        if (mTimelineItems.isEmpty()) {
            if (mLoaded) {
                setLoadingVisible(false);
                setEmptyViewVisible(true);
                // Update 'submit' button visibility unless impersonating
                if(!MyitApplication.getPreferencesManager().isImpersonationOn()){
                    mTabController.setVisibilitySubmitButton(!isReviewedTimelineByMe());
                }
            } else {
                fetchTimelineItems();
            }
        } else {
            setLoadingVisible(false);
            mTabController.mTimelineAdapter.setItems(GenericTimelineAdapter.createAdapterItems(mTimelineItems, getTimelineType(), mTabController));
            // Update 'submit' button visibility unless impersonating
            if(!MyitApplication.getPreferencesManager().isImpersonationOn()){
                mTabController.setVisibilitySubmitButton(!isReviewedTimelineByMe());
            }
        }
    }

    @Override
    public void deinit() {
        setLoadingVisible(false);
        setEmptyViewVisible(false);
        setFilterSectionVisible(false);
    }

    @Override
    public void onUpdate() {
        // Always refetches, ignoring the cache, and does not show the loading indicator.
        fetchTimelineItems();
    }

    private void fetchTimelineItems() {
        setEmptyViewVisible(false);
        DataListener<List<TimelineItem>> listener = new DataListener<List<TimelineItem>>() {
            @Override
            public void onSuccess(List<TimelineItem> list) {
                // The callback can arrive after the fragment is detached, when touching its views
                // or activity would fail.
                if (!mTabController.mHostFragment.isAdded()) return;

                mLoaded = true;
                setLoadingVisible(false);
                // Replaces rather than appends, so repeated updates never duplicate items.
                mTimelineItems.clear();
                mTimelineItems.addAll(list);
                mTabController.mTimelineAdapter.setItems(GenericTimelineAdapter.createAdapterItems(mTimelineItems, getTimelineType(), mTabController));
                // Update 'submit' button visibility unless impersonating
                if(!MyitApplication.getPreferencesManager().isImpersonationOn()){
                    // Must come after the list is refreshed, because isReviewedTimelineByMe scans
                    // mTimelineItems.
                    mTabController.setVisibilitySubmitButton(!isReviewedTimelineByMe());
                }

                boolean emptyViewVisible = list.size() == 0;
                setEmptyViewVisible(emptyViewVisible);
            }

            @Override
            public void onError(ErrorCode errorCode) {

                if (!mTabController.mHostFragment.isAdded()) return;

                // Items from an earlier success are kept, but init() will still refetch.
                mLoaded = false;
                setLoadingVisible(false);
                Toast.makeText(mTabController.mHostFragment.getActivity(), errorCode.toString(), Toast.LENGTH_SHORT).show();
                // Show 'submit' button unless impersonating
                if(!MyitApplication.getPreferencesManager().isImpersonationOn()){
                    // Whether the user has already reviewed is unknown after an error, so the
                    // button is shown.
                    mTabController.setVisibilitySubmitButton(true);
                }
            }
        };
        sendRequest(mDataProvider, listener, mSbeProfile.getId(), CHUNK_SIZE);
    }

    private boolean isReviewedTimelineByMe() {
        // Must be non-null, since it is the receiver of equals below.
        String userId = MyitApplication.getPreferencesManager().getUserLogin();
        for (TimelineItem timelineItem : mTimelineItems) {
            if (userId.equals(timelineItem.getCreatedById())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Show/hide empty view for timeline tab
     * @param show True to show empty view
     */
    private void setEmptyViewVisible(boolean show) {
        // The filter section and the empty view are never visible together.
        setFilterSectionVisible(!show);
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            if (mFirstToReview != null) {
                // The "first to review" prompt follows the same impersonation rule as the submit
                // button.
                if(!MyitApplication.getPreferencesManager().isImpersonationOn()){
                    mFirstToReview.setVisibility(View.VISIBLE);
                }
                else{
                    mFirstToReview.setVisibility(View.GONE);
                }
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Show/hide progress bar
     * @param show True to show progress bar
     */
    private void setLoadingVisible(boolean show) {
        mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Show/hide filter section layout
     * @param show True to show filter section
     */
    private void setFilterSectionVisible(boolean show) {
        mFilterSectionContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns timeline title text resource id
     * @return Title text resource id
     */
    protected abstract int getTimelineTitleTextId();

    /**
     * Returns title of the timeline submit button text resource id
     * @return Timeline submit button text resource id
     */
    protected abstract int getTimelineSubmitButtonTextId();

    /**
     * Returns timeline empty view resource id
     * @return Empty view resource id
     */
    protected abstract int getEmptyViewId();

    /**
     * Returns timeline type
     * @return Timeline type
     */
    protected abstract TimelineFeedObjectType getTimelineType();

    /**
     * Send request to the data provider to get timeline items. Implementation should provide
     * correct data provider notification target
     * @param dataProvider Data provider object
     * @param listener Data provider callback
     * @param timelineId Timeline identifier
     * @param chunkSize Amount of required timeline items
     */
    protected abstract void sendRequest(DataProvider dataProvider, DataListener<List<TimelineItem>> listener, String timelineId, int chunkSize);

}
