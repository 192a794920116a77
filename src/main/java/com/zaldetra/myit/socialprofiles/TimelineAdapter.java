/*
 * Feeds a RecyclerView with timeline rows built from a list of FeedItem objects, grouping rows
 * under day headers and using a separate layout for posts, appointments, requests, services and
 * approvals. updateModel, insertToModel and the post-removal callback change the shared list, and
 * each change ends with notifyDataSetChanged, which drives getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder. Adapter positions put an optional new-post header first
 * when new-post text is set, and an optional loading footer last while more pages are expected, so
 * a position is shifted by one before it indexes the list. An inner loader fetches location names
 * for post rows through the LoaderManager and rebinds the list when they arrive, and row taps are
 * routed to the registered delegates.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaldetra.myit.R;
import com.zaldetra.myit.approvalactions.OnApprovalActionListener;
import com.zaldetra.myit.components.FeedActionBar;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.RequestOptionsComponent;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.requests.utils.BaseDetailsBuilder;
import com.zaldetra.myit.socialprofiles.holders.AppointmentItemViewHolder;
import com.zaldetra.myit.socialprofiles.holders.ApprovalItemViewHolder;
import com.zaldetra.myit.socialprofiles.holders.CommonViewHolder;
import com.zaldetra.myit.socialprofiles.holders.InlineCommentViewHolder;
import com.zaldetra.myit.socialprofiles.holders.PostItemViewHolder;
import com.zaldetra.myit.socialprofiles.holders.RequestItemViewHolder;
import com.zaldetra.myit.socialprofiles.holders.ServiceItemViewHolder;
import com.zaldetra.myit.util.ApprovalUtils;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.ProfileUtils;
import com.zaldetra.myit.util.ProviderSourceUtils;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.feeddata.AppointmentFeedData;
import com.zaldetra.myit.vo.feeddata.ApprovalFeedData;
import com.zaldetra.myit.vo.feeddata.FeedDataUtils;
import com.zaldetra.myit.vo.feeddata.FeedObjectType;
import com.zaldetra.myit.vo.feeddata.PostFeedData;
import com.zaldetra.myit.vo.feeddata.RequestFeedData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.CollectionUtils;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive untyped and are cast per view type in
 * setupItemView.
 */
public class TimelineAdapter extends RecyclerView.Adapter {

    /**
     * When false, bindView hides every row whose day matches the row before it, and setupItemView
     * fills nothing in; the constructor starts it at true.
     */
    private boolean isExpanded;
    /**
     * Display filter checked in bindView through areDisplayAndItemTypeMatching; it needs a value
     * before the first bind, because the switch there reads it.
     */
    private TimelineFragment.TimelineDisplayType displayingFeedType;

    /**
     * Feed items in display order; adapter positions map onto it once the header offset is
     * removed. updateModel can replace it with the caller's own list, so later appends and
     * removals act on that list.
     */
    private List<FeedItem> mModel = new ArrayList<>();
    /**
     * Filter that the current list was loaded with; a later page with an equal filter is appended,
     * and a page with a different filter replaces the list.
     */
    private String mFilter;
    /**
     * True while more pages are expected; it adds the loading footer as the last adapter position.
     */
    private boolean mHasMore;

    private final String profileOwnerId;
    private final LayoutInflater inflater;
    private final Context ctx;
    private final SimpleDateFormat shortDateFormatter;
    private final String titleSharedPrefix;
    private final int lineColorOld;
    private final int lineColorToday;
    private final int timelineContentColor;
    private final String sharedItemTitlePostfix;
    /**
     * Hint shown in the new-post header; a non-empty value turns the header on (see hasHeader).
     */
    private String mNewPostText;

    private OpenProfileDelegate locationDelegate;
    private ViewDetailsDelegate mViewDetailsDelegate;
    private NewPostDelegate mNewPostDelegate;
    private ModelUpdateListener mModelUpdateListener;

    private ProfileDataLoader profileDataLoader;
    /**
     * Service ids for which request rows offer the "request again" button; null turns the button
     * off on every row.
     */
    private HashSet<String> mAvaliableSrds;
    private RequestOptionsComponent.OnRequestActionListener mRequestActionsListener;
    private OnApprovalActionListener mApprovalActionsListener;

    /**
     * Sentinel returned by getItemIndexById when no item has the id.
     */
    private static final int NOT_FOUND = -1;

    /**
     * View type codes from getItemViewType: 0 to 4 follow the item's feed object type, while 5 and
     * 6 mark the synthetic footer and header positions.
     */
    private static final int POST_ITEM_TYPE = 0;
    private static final int APPOINTMENT_ITEM_TYPE = 1;
    private static final int REQUEST_ITEM_TYPE = 2;
    private static final int SERVICE_ITEM_TYPE = 3;
    private static final int APPROVAL_ITEM_TYPE = 4;
    private static final int FOOTER_ITEM_TYPE = 5;
    private static final int HEADER_ITEM_TYPE = 6;

    /**
     * Reads the date pattern, strings and colors once, so binding a row needs no resource lookups
     * for them. The short date pattern defines what one day group is: two items share a date
     * header when their formatted strings are equal.
     */
    public TimelineAdapter(LoaderManager lm, Context ctx, OpenProfileDelegate locationDelegate, String profileOwnerId) {
        inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.profileOwnerId = profileOwnerId;
        isExpanded = true;
        this.locationDelegate = locationDelegate;

        final String timelineShortDateFormat = ctx.getResources().getString(R.string.timeline_short_date_format);
        shortDateFormatter = new SimpleDateFormat();
        shortDateFormatter.applyPattern(timelineShortDateFormat);
        titleSharedPrefix = ctx.getString(R.string.timeline_item_title_shared);
        timelineContentColor = ctx.getResources().getColor(R.color.white);
        sharedItemTitlePostfix = ctx.getString(R.string.timeline_item_shared_title_postfix);

        lineColorOld = ctx.getResources().getColor(R.color.timeline_line_old);
        lineColorToday = ctx.getResources().getColor(R.color.timeline_line_today);

        // Shares the caller's LoaderManager, so location loads follow that owner's lifecycle.
        profileDataLoader = new ProfileDataLoader(lm);
    }

    /**
     * Clears items, filter and footer and redraws, so the next updateModel starts from an empty
     * list.
     */
    public void resetModel() {
        mModel = new ArrayList<>();
        mFilter = null;
        mHasMore = false;
        notifyDataSetChanged();
    }

    /**
     * Merges one page of results. Example: the list holds page 1 loaded with filter "A"; a page
     * with "A" again is appended after it, while a page with "B" replaces the whole list and
     * becomes the new filter. Two null filters count as equal, so unfiltered pages also append.
     */
    public void updateModel(List<FeedItem> newItems, String newFilter, boolean hasMore) {
        // A null page empties the list but keeps the filter and the more-pages flag as they were,
        // and starts no location load.
        if (newItems == null) {
            mModel = new ArrayList<>();
            notifyDataSetChanged();
            return;
        }

        if (areFiltersEqual(newFilter, mFilter)) {
            mModel.addAll(newItems);
        } else {
            mModel = newItems;
            mFilter = newFilter;
        }

        mHasMore = hasMore;

        // Only the new page is scanned for location ids. loadExtraData first cancels the pending
        // location load; names already cached from earlier pages stay in the map.
        profileDataLoader.loadExtraData(newItems);
        notifyDataSetChanged();
    }

    /**
     * Upserts items by id: a known id is replaced at its current index, an unknown one is inserted
     * at the top. Nothing happens for a null or empty input.
     */
    public void insertToModel(List<FeedItem> newItems) {
        if (mModel == null || CollectionUtils.isEmpty(newItems)) {
            return;
        }

        // New items go in one by one at index 0, so for new items [x, y] the list ends as y, x,
        // then the old items: the input order is reversed at the top.
        for (FeedItem item: newItems) {
            final int index = getItemIndexById(item.getId());
            if (index != NOT_FOUND) {
                mModel.set(index, item);
            } else {
                mModel.add(0, item);
            }
        }
        notifyDataSetChanged();
    }

    public List<FeedItem> getModel() {
        return mModel;
    }

    private boolean areFiltersEqual(String filter, String otherFilter) {
        if (filter == null && otherFilter == null) {
            return true;
        }

        if (filter == null || otherFilter == null) {
            return false;
        }

        return filter.equals(otherFilter);
    }

    /**
     * Modified date of the last item in the list, or 0 when the list is empty; appended pages go
     * to the end, so this is the last item of the latest page.
     */
    public long lastItemModifiedDate() {
        if (mModel == null || mModel.size() == 0) {
            return 0;
        }

        return mModel.get(mModel.size() - 1).getModifiedDate();
    }

    /**
     * Linear search returning the first item with the id, or null for an empty id or no match.
     */
    private FeedItem getItemById(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }
        for (FeedItem item: mModel) {
            if (itemId.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same search as getItemById but returns the index, used for in-place replacement and removal.
     */
    private int getItemIndexById(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return NOT_FOUND;
        }
        for (int i = 0; i < mModel.size(); i++) {
            if (itemId.equals(mModel.get(i).getId())) {
                return i;
            }
        }
        return NOT_FOUND;
    }

    public void setViewDetailsDelegate(ViewDetailsDelegate delegate) {
        mViewDetailsDelegate = delegate;
    }

    /**
     * Resolves the tapped row from the item id that setupItemView stores as the view tag, then
     * picks the delegate method by the item's view type. A missing delegate, a missing or
     * non-String tag, or an id no longer in the list makes the tap do nothing.
     */
    private OnClickListener mItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mViewDetailsDelegate == null) {
                return;
            }

            if (v == null) {
                return;
            }

            if (v.getTag() == null) {
                return;
            }

            if (!(v.getTag() instanceof String)) {
                return;
            }

            final String itemId = (String) v.getTag();
            FeedItem item = getItemById(itemId);

            if (item == null) {
                return;
            }

            // Post rows and any type without its own case go to onPostClicked.
            switch (getItemViewType(item)) {
                case APPOINTMENT_ITEM_TYPE:
                    mViewDetailsDelegate.onAppointmentClicked(item);
                    break;
                case REQUEST_ITEM_TYPE:
                    mViewDetailsDelegate.onRequestClicked(item);
                    break;
                case SERVICE_ITEM_TYPE:
                    mViewDetailsDelegate.onServiceClicked(item);
                    break;
                case APPROVAL_ITEM_TYPE:
                    mViewDetailsDelegate.onApprovalClicked(item);
                    break;
                default:
                    mViewDetailsDelegate.onPostClicked(item);
                    break;
            }
        }
    };

    /**
     * Tap on the new-post header; ignored until a NewPostDelegate is set.
     */
    private OnClickListener mNewPostClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNewPostDelegate == null) {
                return;
            }

            mNewPostDelegate.createNewPost();
        }
    };

    /**
     * Called by post holders when an item was removed; the item is dropped from the list by id,
     * and unknown ids are ignored.
     */
    private PostItemViewHolder.EventListener mHolderEventLister = new PostItemViewHolder.EventListener() {
        @Override
        public void onItemRemoved(String itemId) {
            final int index = getItemIndexById(itemId);
            if (index == NOT_FOUND) {
                return;
            }

            mModel.remove(index);
            // The listener hears only the change to an empty list, always with a count of 0; other
            // removals just redraw.
            if (mModel.size() == 0 && mModelUpdateListener != null) {
                mModelUpdateListener.onModelChanged(mModel.size());
            }
            notifyDataSetChanged();
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newView(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindView(holder, i);
    }

    /**
     * Maps an adapter position to a view type. Example with a header, more pages and 3 items: the
     * count is 5, position 0 is the header, position 4 is the footer, and positions 1 to 3 read
     * items 0 to 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return HEADER_ITEM_TYPE;
        }

        // With a header, more pages and no items, position 0 is the header and position 1 the
        // footer, because the header check runs first.
        if (mHasMore && position == getItemCount() - 1) {
            return FOOTER_ITEM_TYPE;
        }
        int feedId = position;
        if (hasHeader() && position > 0) { // do not count header as feed item
            feedId--;
        }

        return getItemViewType(mModel.get(feedId));
    }

    /**
     * Items plus one for the footer while more pages are expected, plus one for the header when
     * new-post text is set.
     */
    @Override
    public int getItemCount() {
        int count = mModel.size();
        if (mHasMore) {
            count++;
        }
        if (hasHeader()) {
            count++;
        }
        return count;
    }

    /**
     * Chooses a row layout from the item's feed object type; a null item or an unparsable type
     * gets the post layout.
     */
    private int getItemViewType(FeedItem item) {
        if (item == null) {
            return POST_ITEM_TYPE;
        }
        int itemViewType = POST_ITEM_TYPE;
        FeedObjectType feedType = FeedDataUtils.parseFeedObjectType(item.getFeedObjectType());
        if (feedType == null) {
            return itemViewType;
        }

        // Feed types without a case here, such as microblog, check-in or check-out entries, keep
        // the post type.
        switch (feedType) {
            case REQUEST:
                itemViewType = REQUEST_ITEM_TYPE;
                break;
            case APPOINTMENT:
                itemViewType = APPOINTMENT_ITEM_TYPE;
                break;
            case SERVICE:
                itemViewType = SERVICE_ITEM_TYPE;
                break;
            case APPROVALS:
                itemViewType = APPROVAL_ITEM_TYPE;
                break;
        }
        return itemViewType;
    }

    /**
     * Binds one position. Header and footer rows have nothing to bind; other positions are shifted
     * past the header and read from the list.
     */
    public void bindView(RecyclerView.ViewHolder view, int pos) {
        if (hasHeader() && pos == 0) {
            return;
        }

        if (pos == getItemCount() - 1 && mHasMore) {
            return;
        }

        if (hasHeader() && pos > 0) { // do not count header as feed item
            pos--;
        }

        // The previous date comes from the previous list item, not the previous adapter position,
        // so the header row never affects grouping; the first item gets null and always shows its
        // date header.
        FeedItem curr = this.mModel.get(pos);
        final String currDate = shortDateFormatter.format(curr.getModifiedDate());

        final String prevDate;
        if (pos > 0)
            prevDate = shortDateFormatter.format(this.mModel.get(pos - 1).getModifiedDate());
        else
            prevDate = null;

        // Collapsed mode keeps only the first row of each day and hides the rest.
        if (!isExpanded && currDate.equals(prevDate)) {
            view.itemView.setVisibility(View.GONE);
            return;
        }

        // Rows outside the display filter are hidden with GONE but stay in the list and the count,
        // so positions don't shift.
        if (!areDisplayAndItemTypeMatching(FeedDataUtils.parseFeedObjectType(curr.getFeedObjectType()))) {
            view.itemView.setVisibility(View.GONE);
            return;
        }
        // Set explicitly because a recycled holder may have been hidden by one of the checks above
        // for an earlier item.
        view.itemView.setVisibility(View.VISIBLE);

        // Only holders derived from CommonViewHolder carry the shared timeline views that
        // setupItemView fills.
        if (view instanceof CommonViewHolder) {
            setupItemView((CommonViewHolder) view, curr, currDate, prevDate);
        }

    }

    /**
     * Fills the shared timeline parts, then the type-specific parts, and finally tags the row with
     * the item id for mItemClickListener; in collapsed mode nothing is filled.
     */
    private void setupItemView(CommonViewHolder holder, FeedItem item, String shortDate, String prevDate) {
        if (isExpanded) {
            setupCommonView(holder, item, shortDate, prevDate);

            // Each cast relies on newView having built the matching holder class for the same view
            // type code.
            switch (getItemViewType(item)) {
                case APPOINTMENT_ITEM_TYPE:
                    setupAppointmentView((AppointmentItemViewHolder) holder, item);
                    break;
                case POST_ITEM_TYPE:
                    setupPostView((PostItemViewHolder) holder, item);
                    break;
                case REQUEST_ITEM_TYPE:
                    setupRequestView((RequestItemViewHolder) holder, item);
                    break;
                case SERVICE_ITEM_TYPE:
                    setupServiceView((ServiceItemViewHolder) holder, item);
                    break;
                case APPROVAL_ITEM_TYPE:
                    ApprovalItemViewHolder approvalItemViewHolder = (ApprovalItemViewHolder) holder;
                    Context context = approvalItemViewHolder.itemView.getContext();
                    setupApprovalView(approvalItemViewHolder, item, context);
                    break;
            }
            // The tag must be the item id String, because mItemClickListener ignores any other
            // tag.
            holder.itemView.setTag(item.getId());

            holder.itemView.setOnClickListener(mItemClickListener);
        }
    }

    /**
     * Shows the date header only on the first row of a day, i.e. when this row's short date
     * differs from the previous item's. Today's rows get the today line color and a blue header;
     * older rows get the old line color and a gray header.
     */
    private void setupCommonView(CommonViewHolder holder, FeedItem item, String shortDate, String prevDate) {
        if (!shortDate.equals(prevDate)) {
            holder.timelineDateHeader.setText(shortDate);
            holder.timelineDateHeader.setVisibility(View.VISIBLE);
        } else {
            holder.timelineDateHeader.setVisibility(View.GONE);
        }

        String date = shortDateFormatter.format(item.getModifiedDate());
        holder.timelineDateHeader.setText(date);
        // Today is matched by formatting the current time with the same pattern and comparing
        // strings; on a match the visible header reads the today label instead of the date.
        if (shortDateFormatter.format(System.currentTimeMillis()).equals(date)) {
            if (holder.timelineDateHeader.getVisibility() == View.VISIBLE) {
                holder.timelineDateHeader.setText(R.string.broadcast_today);
            }
            holder.timelineItemLine.setBackgroundColor(lineColorToday);
            holder.timelineDateHeader.setBackgroundResource(R.drawable.timeline_date_background_blue_item);
        } else {
            holder.timelineItemLine.setBackgroundColor(lineColorOld);
            holder.timelineDateHeader.setBackgroundResource(R.drawable.timeline_date_background_gray_item);
        }

        // Subclasses can turn off the white card background and its pointer by overriding
        // haveTimelineItemBackground.
        if (haveTimelineItemBackground()) {
            holder.timelineContentPointer.setVisibility(View.VISIBLE);
            holder.container.setBackgroundColor(timelineContentColor);
        } else {
            holder.timelineContentPointer.setVisibility(View.GONE);
            holder.container.setBackgroundColor(0);
        }

        // Time of day from the modified date, shown next to the row.
        final String time = DateUtil.getTimeString(item.getModifiedDate());
        holder.itemDateShort.setText(time);
    }

    /**
     * Instance form that passes the adapter's context to the static method.
     */
    public void handleInlineCommentDisplay(final InlineCommentViewHolder holder, FeedItem curr) {
        handleInlineCommentDisplay(holder, curr, ctx);
    }

    /**
     * Fills the inline comment block of a row: which item the comments belong to, a summary line
     * with the comment and attachment counts, and the latest comment with its author's name and
     * picture. The author name arrives through a DataListener callback.
     */
    public static void handleInlineCommentDisplay(final InlineCommentViewHolder holder, FeedItem curr, Context context) {
        final int commentCount = curr.getCommentCount();
        final int attachmentCount = curr.getAttachmentCount();
        // With zero comments and zero attachments the component is hidden and reset, including the
        // tag, so a pending name lookup from an earlier bind drops its result.
        if (commentCount <= 0 && attachmentCount <= 0) {
            holder.inlineCommentComponent.setVisibility(View.GONE);
            holder.inlineCommentComponent.setTag(null);
            holder.inlineCommentComponent.clearComment();
            holder.inlineCommentComponent.setMicroblogId(null);
            return;
        }

        FeedObjectType feedType = FeedDataUtils.parseFeedObjectType(curr.getFeedObjectType());
        // Approval rows point comments at the approval id and application and at sourceId as the
        // request id; if the JSON can't be read these stay unset, the error is printed, and the
        // rest of the method still runs.
        if (feedType == FeedObjectType.APPROVALS) {
            String approvalString = curr.getFeedData();
            try {
                JSONObject approvalObj = new JSONObject(approvalString);
                ApprovalApplication application = ApprovalApplication.valueOfSafe(approvalObj.getString("application"));
                String dbId = approvalObj.getString("sourceId");
                ApprovalFeedData approvalFeedData = new ApprovalFeedData(curr.getFeedData());
                String endPointId = approvalFeedData.getApprovalId();
                holder.inlineCommentComponent.setApproval(endPointId, application);
                holder.inlineCommentComponent.setRequestId(dbId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (feedType == FeedObjectType.REQUEST) {
            RequestFeedData requestFeedData = new RequestFeedData(curr.getFeedData());
            holder.inlineCommentComponent.setRequestId(requestFeedData.getFeedId());
            holder.inlineCommentComponent.setRequestType(requestFeedData.isSbe() ? 4 : 1);
        } else {
            holder.inlineCommentComponent.setMicroblogId(curr.getId());
        }

        // The provider source name is read from the raw feed data for every feed type.
        String commentRealSource = ProviderSourceUtils.getProviderSourceName(curr.getFeedData());
        holder.inlineCommentComponent.setProviderSourceName(commentRealSource);

        holder.inlineCommentComponent.setVisibility(View.VISIBLE);
        // Example: 3 comments and no attachments gives just the comment-count text; 2 comments and
        // 1 attachment gives the comment text, a space, the divider string, a space and the
        // attachment text. A row with attachments and no comments still shows the zero-count
        // comment text.
        String commentCountText = context.getResources().getQuantityString(R.plurals.comment, commentCount, commentCount);
        String attachmentCountText = "";
        if (attachmentCount != 0) {
            attachmentCountText = context.getResources().getQuantityString(R.plurals.attachment, attachmentCount, attachmentCount);
        }
        String firstLineStr = commentCountText + (attachmentCountText.isEmpty() ? "" : " " +
                context.getString(R.string.comment_attachments_divider) + " " + attachmentCountText);

        final String authorId = curr.getInlineCommentSubmitter();
        final String commentText = curr.getInlineCommentText();
        final String attachmentNames = curr.getInlineCommentAttachmentNames();
        final long createDate = curr.getInlineCommentCreateDate();

        // The component's tag marks the latest bind: if the holder was rebound before the name
        // arrives, the tag holds a different listener and the stale result is dropped. On error
        // the comment is shown without the author name.
        DataListener<String> dataListener = new DataListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (holder.inlineCommentComponent.getTag() != this) {
                    return;
                }
                holder.inlineCommentComponent.setComment(firstLineStr, authorId, response, commentText, attachmentNames, createDate);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (holder.inlineCommentComponent.getTag() != this) {
                    return;
                }
                holder.inlineCommentComponent.setComment(firstLineStr, authorId, null, commentText, attachmentNames, createDate);
            }
        };
        // Set before the lookup starts, so the tag check passes even if the result is delivered
        // straight away.
        holder.inlineCommentComponent.setTag(dataListener);
        DataProviderFactory.create().userFullName(dataListener, authorId);

        ProfileImageIcon imageIcon = holder.inlineCommentComponent.getIvCommentProfile();
        // Comments without an author id show the placeholder picture instead of loading a
        // thumbnail.
        if (!TextUtils.isEmpty(authorId)) {
            ProfileUtils.loadThumbnail(SocialItemType.PEOPLE, authorId, imageIcon);
        } else {
            imageIcon.setImageResource(R.drawable.placeholder_profile_70);
        }
    }

    /**
     * Fills a post row: author title, text, avatar, optional shared post, attachments, creation
     * date, location, action bar and inline comments. Listeners and images are set or cleared on
     * every bind, because holders are reused for other items.
     */
    private void setupPostView(PostItemViewHolder holder, FeedItem item) {
        String feedAuthorFirstName = item.getCreatedByFirstName();
        String feedAuthorLastName = item.getCreatedByLastName();
        final String unknownText = ctx.getString(R.string.unknown);

        // Name rules: "Ann" and "Lee" give "Ann Lee"; only a last name gives just that; only a
        // first name keeps it; neither gives the unknown text.
        if (feedAuthorFirstName != null && feedAuthorLastName != null) {
            feedAuthorFirstName = feedAuthorFirstName + " " + feedAuthorLastName;
        } else if (feedAuthorFirstName == null && feedAuthorLastName != null) {
            feedAuthorFirstName = feedAuthorLastName;
        } else if (feedAuthorFirstName == null) {
            feedAuthorFirstName = unknownText;
        }

        // A parsable referenced-by value makes this a shared post: the inner post's author, text
        // and attachments show in the shared container, built with the same name rules.
        FeedItem.ReferencedBy referencedBy = FeedDataUtils.parseReferencedBy(item.getReferencedBy());
        if (referencedBy == null) {
            holder.sharedItemContainer.setVisibility(View.GONE);
        } else {
            String sharedFirstName = referencedBy.getCreatedByFirstName();
            String sharedLastName = referencedBy.getCreatedByLastName();
            final String sharedUnknownText = ctx.getString(R.string.unknown);

            if (sharedFirstName != null && sharedLastName != null) {
                sharedFirstName = sharedFirstName + " " + sharedLastName;
            } else if (sharedFirstName == null && sharedLastName != null) {
                sharedFirstName = sharedLastName;
            } else if (sharedFirstName == null) {
                sharedFirstName = sharedUnknownText;
            }

            // Example: author "Ann Lee" sharing a post by "Bob" becomes the author name, the
            // shared prefix, "Bob" and the shared postfix, joined with no extra spaces.
            feedAuthorFirstName = feedAuthorFirstName + titleSharedPrefix + sharedFirstName + sharedItemTitlePostfix;
            final String sharedText = referencedBy.getFeedText();

            holder.sharedItemContainer.setVisibility(View.VISIBLE);

            holder.sharedItemTitle.setText(sharedFirstName);
            holder.sharedItemTextContent.setSuperboxText(sharedText);
            // Starts as an empty array, so missing or malformed metadata counts as no shared
            // attachments.
            JSONArray sharedAttachmentsJson = new JSONArray();
            String attachmentsMetaData = referencedBy.getAttachmentMetadata();
            if (attachmentsMetaData != null) {
                try {
                    sharedAttachmentsJson = new JSONArray(attachmentsMetaData);
                } catch (JSONException ignored) {
                }
            }
            // Cleared first so thumbnails from the item this holder showed before don't remain.
            holder.sharedAttachmentContainer.clearImages();
            if (sharedAttachmentsJson != null && sharedAttachmentsJson.length() > 0) {
                holder.sharedAttachmentContainer.setVisibility(View.VISIBLE);
                holder.sharedAttachmentContainer.setViewThumbnailJson(sharedAttachmentsJson);
            } else {
                holder.sharedAttachmentContainer.setVisibility(View.GONE);
            }
        }

        holder.itemTitle.setText(feedAuthorFirstName);
        holder.itemTextContent.setSuperboxText(item.getFeedText());

        SocialItemType socialItemType = SocialProfileVO.getProfileTypeParsed(item.getCreatedByType());
        final String creatorId = item.getCreatedById();
        ProfileUtils.loadThumbnail(socialItemType, creatorId, holder.itemIcon);

        // Only people authors are clickable, and taps on the avatar and the title share one
        // listener.
        if (SocialItemType.PEOPLE == socialItemType) {
            final OnClickListener profileClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (locationDelegate == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(creatorId)) {
                        return;
                    }
                    // Taps on the profile owner's own posts are ignored, so the profile being
                    // viewed is not opened again.
                    if (profileOwnerId != null && profileOwnerId.equals(creatorId)) {
                        return;
                    }
                    locationDelegate.openProfile(creatorId, SocialItemType.PEOPLE);
                }
            };
            holder.itemIcon.setOnClickListener(profileClickListener);
            holder.itemTitle.setOnClickListener(profileClickListener);
        } else {
            // Cleared so a recycled holder doesn't keep a listener from an earlier people post.
            holder.itemIcon.setOnClickListener(null);
            holder.itemTitle.setOnClickListener(null);
        }

        holder.attachmentContainer.clearImages();

        final String attachmentsJsonString = item.getAttachmentMetadata();
        // Null, empty or "[]" metadata hides the container without parsing; anything else is
        // parsed as a JSON array of thumbnails.
        if (attachmentsJsonString == null || attachmentsJsonString.length() <= 0 || attachmentsJsonString.equals("[]")) {
            holder.attachmentContainer.setVisibility(View.GONE);
        } else {
            try {
                JSONArray attachmentsJson = new JSONArray(attachmentsJsonString);
                holder.attachmentContainer.setVisibility(View.VISIBLE);
                holder.attachmentContainer.setViewThumbnailJson(attachmentsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String itemDate = DateUtil.getDateTimeString(item.getCreateDate());
        holder.itemDate.setText(itemDate);

        // A ClassCastException while building the feed data is swallowed, which leaves the
        // location icon hidden.
        PostFeedData feedData = null;
        if (item.getFeedData() != null) {
            try {
                feedData = new PostFeedData(item.getFeedData());
            } catch (ClassCastException ignored) {
            }
        }

        if (feedData == null || feedData.getLocation() == null) {
            holder.locationIcon.setVisibility(View.GONE);
            holder.locationIcon.setOnClickListener(null);
        } else {
            holder.locationIcon.setVisibility(View.VISIBLE);
            final String locationId = feedData.getLocation();
            // The name comes from the loader cache; until the location load finishes it is empty,
            // so the icon shows no text and no click, and the rebind after parseLocationData fills
            // it in.
            if (!TextUtils.isEmpty(locationId)) {
                final String itemLocation = profileDataLoader.getLocationNameForId(locationId);
                if (TextUtils.isEmpty(itemLocation)) {
                    holder.locationIcon.setText(null);
                    holder.locationIcon.setOnClickListener(null);
                } else {
                    holder.locationIcon.setText(itemLocation);
                    holder.locationIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (locationDelegate == null) {
                                return;
                            }
                            if (TextUtils.isEmpty(locationId)) {
                                return;
                            }
                            locationDelegate.openProfile(locationId, SocialItemType.LOCATION);
                        }
                    });
                }
            }
        }

        initFeedActionBar(item, holder.feedActionBar);

        handleInlineCommentDisplay(holder, item);
    }

    /**
     * Fills an appointment row with a fixed icon and title, a status prefix before the text, the
     * appointment time in its own time zone, and a location link. The link is grey and inert when
     * the location feature is off or the location is unknown, and blue and clickable otherwise.
     */
    private void setupAppointmentView(final AppointmentItemViewHolder holder, FeedItem item) {
        holder.itemIcon.setDefaultIcon(R.drawable.timeline_filter_appointment);
        holder.itemIcon.showDefaultIcon();
        holder.itemTitle.setText(R.string.timeline_item_appointment_title);

        AppointmentFeedData appointmentFeedData = new AppointmentFeedData(item.getFeedData());

        String textContent = item.getFeedText();
        if (appointmentFeedData != null) {
            String status = ctx.getString(R.string.appointment_status_unknown);

            // Any appointment whose time is already past reads as past whatever its status; future
            // ones map NEW, CANCELED or CANCELLED, and CONFIRMED case-insensitively, and any other
            // status keeps the unknown text.
            if (System.currentTimeMillis() > appointmentFeedData.getTimeParsed()) {
                status = ctx.getString(R.string.past);
            } else {
                String parsedStatus = appointmentFeedData.getStatusEnum();
                if ("NEW".equalsIgnoreCase(parsedStatus)) {
                    status = ctx.getString(R.string.appointment_status_new);
                } else if ("CANCELED".equalsIgnoreCase(parsedStatus) || "CANCELLED".equalsIgnoreCase(parsedStatus)) {
                    status = ctx.getString(R.string.appointment_status_cancelled);
                } else if ("CONFIRMED".equalsIgnoreCase(parsedStatus)) {
                    status = ctx.getString(R.string.appointment_status_confirmed);
                }
            }

            // The row text is the status label, a space, the status, " - " and the feed text.
            textContent = ctx.getString(R.string.status_colon) + " " + status + " - " + item.getFeedText();
        }

        holder.itemTextContent.setText(textContent);

        if (appointmentFeedData != null) {

            // The offset in minutes becomes milliseconds for TimeZone.getAvailableIDs, and the
            // first zone with that raw offset formats the time. Example: 330 minutes is 19,800,000
            // ms; if no zone matches, the one-argument DateUtil call is used.
            String[] timezones = TimeZone.getAvailableIDs((int) TimeUnit.MINUTES.toMillis(appointmentFeedData.getTimezoneOffsetMinutes()));
            if (timezones.length > 0) {
                holder.itemDate.setText(DateUtil.getDateTimeString(appointmentFeedData.getTimeParsed(), TimeZone.getTimeZone(timezones[0])));
            } else {
                holder.itemDate.setText(DateUtil.getDateTimeString(appointmentFeedData.getTimeParsed()));
            }

            holder.appointmentLocationText.setVisibility(View.VISIBLE);
            holder.appointmentLocationText.setText(appointmentFeedData.getFullLocationName());

            // Reads the feature flag on each bind, so a change applies when rows are next bound.
            boolean isLocationFeatureEnabled = FeatureSettingsHelper.isFeatureEnabled("Location");

            // The location is unknown only when there is no asset id and the location is empty or
            // equals "unknown" in any case; an asset id alone makes it known.
            boolean isLocationUnknown = TextUtils.isEmpty(appointmentFeedData.getAssetId())
                    && (TextUtils.isEmpty(appointmentFeedData.getLocation())
                    || appointmentFeedData.getLocation().equalsIgnoreCase("unknown"));

            if (!isLocationFeatureEnabled || isLocationUnknown) {
                int color = holder.appointmentLocationText.getResources().getColor(R.color.grey);
                Drawable rightDrawable = holder.appointmentLocationText.getResources().getDrawable(R.drawable.location_gray);
                holder.appointmentLocationText.setTextColor(color);
                holder.appointmentLocationText.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);
                holder.appointmentLocationText.setOnClickListener(null);
            } else {
                int color = holder.appointmentLocationText.getResources().getColor(R.color.link_text_color);
                Drawable rightDrawable = holder.appointmentLocationText.getResources().getDrawable(R.drawable.location_blue);
                holder.appointmentLocationText.setTextColor(color);
                holder.appointmentLocationText.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);
                // A tap opens the profile detail screen for the asset when an asset id exists,
                // otherwise for the location; with neither the tap does nothing. The id and the
                // encoded type go in as the "id_key" and "type_key" extras.
                holder.appointmentLocationText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String id;
                        final int type;
                        if (!TextUtils.isEmpty(appointmentFeedData.getAssetId())) {
                            id = appointmentFeedData.getAssetId();
                            type = IOUtils.encodeEnumToInt(SocialItemType.ASSET);
                        } else if (!TextUtils.isEmpty(appointmentFeedData.getLocation())) {
                            id = appointmentFeedData.getLocation();
                            type = IOUtils.encodeEnumToInt(SocialItemType.LOCATION);
                        } else {
                            return;
                        }
                        Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(view.getContext());
                        intent.putExtra("id_key", id);
                        intent.putExtra("type_key", type);
                        view.getContext().startActivity(intent);
                    }
                });
            }
        } else {
            holder.appointmentLocationText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a request row: an alert icon when the request needs attention, the details through
     * BaseDetailsBuilder and the holder's own setup, and the "request again" button.
     */
    private void setupRequestView(RequestItemViewHolder holder, FeedItem item) {
        RequestFeedData requestFeedData = new RequestFeedData(item.getFeedData());
        if (requestFeedData.getNeedsAttention()) {
            holder.itemIcon.setImageResource(R.drawable.header_item_alert);
        } else {
            holder.itemIcon.setImageResource(R.drawable.header_item);
        }

        // The display id is preferred over the raw request id; the expected date is passed as -1,
        // and the SB flag is set when the request is SBE or SB-imported.
        BaseDetailsBuilder baseDetailsBuilder = new BaseDetailsBuilder(ctx)
                .setCostValue(requestFeedData.getCostValue())
                .setRecurringCost(requestFeedData.getRecurringCostValue())
                .setCostSchedule(requestFeedData.getCostSchedule())
                .setCostCurrencyCode(requestFeedData.getCostCurrencyCode())
                .setCostFractionDigits(requestFeedData.getCostFractionDigits())
                .setQuantity(requestFeedData.getQuantity())
                .setOrderId(requestFeedData.getOrderId())
                .setBundleName(requestFeedData.getBundleName())
                .setTurnAroundTime(requestFeedData.getTurnAroundTime())
                .setTurnAroundTimeUnits(requestFeedData.getTurnAroundTimeUnits())
                .setRequestId(!TextUtils.isEmpty(requestFeedData.getDisplayId()) ? requestFeedData.getDisplayId() : requestFeedData.getRequestId())
                .setExpectedDate(-1L)
                .setFreeLabelText(requestFeedData.getFreeLabelText())
                .setIsSB(requestFeedData.isSbe() || requestFeedData.sbImported());

        holder.setupView(item, mRequestActionsListener, null, ctx, baseDetailsBuilder);
        holder.hideCreateDate();
        holder.setupCustomImage(requestFeedData.getImageUrl());
        // "Request again" is enabled only when the service id is in the available set, and only
        // then does the component get the feed data; a null set disables it.
        if (holder.requestOptionsComponent != null) {
            if (mAvaliableSrds != null) {
                if (mAvaliableSrds.contains(requestFeedData.getSrdId())) {
                    holder.requestOptionsComponent.setupRequestAgainButton(true);
                    holder.requestOptionsComponent.setFeedData(requestFeedData);
                } else {
                    holder.requestOptionsComponent.setupRequestAgainButton(false);
                }
            } else {
                holder.requestOptionsComponent.setupRequestAgainButton(false);
            }
        }
    }

    /**
     * Fills an approval row like a request row, using the approval listener and the context of the
     * holder's view; the icon is chosen from the approval's application.
     */
    private void setupApprovalView(ApprovalItemViewHolder holder, FeedItem item, Context context) {
        ApprovalFeedData approvalFeedData = new ApprovalFeedData(item.getFeedData());

        ApprovalUtils.initIconView(approvalFeedData.getApplication(), holder.itemIcon);

        BaseDetailsBuilder baseDetailsBuilder = new BaseDetailsBuilder(context)
                .setCostValue(approvalFeedData.getCostValue())
                .setOrderId(approvalFeedData.getOrderId())
                .setOrderDesc(approvalFeedData.getOrderDesc())
                .setRecurringCost(approvalFeedData.getRecurringCostValue())
                .setCostSchedule(approvalFeedData.getCostSchedule())
                .setCostCurrencyCode(approvalFeedData.getCostCurrencyCode())
                .setQuantity(approvalFeedData.getQuantity())
                .setTurnAroundTime(approvalFeedData.getTurnAroundTime())
                .setTurnAroundTimeUnits(approvalFeedData.getTurnAroundTimeUnits())
                .setRequestId(!TextUtils.isEmpty(approvalFeedData.getDisplayId()) ? approvalFeedData.getDisplayId() : approvalFeedData.getRequestId())
                .setExpectedDate(-1L)
                .setFreeLabelText(approvalFeedData.getFreeLabelText())
                .setIsSB(approvalFeedData.isSbe() || approvalFeedData.sbImported());

        holder.setupView(item, mApprovalActionsListener, null, context, baseDetailsBuilder);
        holder.hideCreateDate();
        holder.setupCustomImage(approvalFeedData.getImageUrl());
    }

    /**
     * Fills a service row with the alert icon, creation date and message; the title shows only for
     * an on-behalf entry and is set only when that entry has a display name.
     */
    private void setupServiceView(ServiceItemViewHolder holder, FeedItem item) {
        holder.itemIcon.setDefaultIcon(R.drawable.alert_issue);
        holder.itemIcon.showDefaultIcon();

        String itemDate = DateUtil.getDateTimeString(item.getCreateDate());
        holder.itemDate.setText(itemDate);

        holder.itemMessage.setSuperboxText(item.getFeedText());

        FeedItem.OnBehalf onBehalfObj = FeedDataUtils.parseOnBehalf(item.getOnBehalf());
        if (onBehalfObj != null) {
            holder.itemTitle.setVisibility(View.VISIBLE);
            String onBehalfDisplayName = onBehalfObj.getDisplayName();
            if (!TextUtils.isEmpty(onBehalfDisplayName)) {
                holder.itemTitle.setText(onBehalfDisplayName);
            }
        } else {
            holder.itemTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether an item's feed type belongs to the current display filter. Example: the POST
     * filter accepts microblog, check-in and check-out items, each other filter accepts only its
     * own type, NO_TYPE accepts everything, and any other display type shows nothing.
     */
    boolean areDisplayAndItemTypeMatching(FeedObjectType itemType) {
        switch (displayingFeedType) {
            case POST:
                if (itemType != FeedObjectType.MICROBLOG && itemType != FeedObjectType.CHECKIN &&
                        itemType != FeedObjectType.CHECKOUT) {
                    return false;
                }
                break;
            case RESERVATIONS:
                if (itemType != FeedObjectType.RESERVATION) {
                    return false;
                }
                break;
            case REQUESTS:
                if (itemType != FeedObjectType.REQUEST) {
                    return false;
                }
                break;
            case APPOINTMENTS:
                if (itemType != FeedObjectType.APPOINTMENT) {
                    return false;
                }
                break;
            case APPROVALS:
                if (itemType != FeedObjectType.APPROVALS) {
                    return false;
                }
                break;
            case NO_TYPE:
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Copies the item's id, creator, text, like state and counts into the action bar, then
     * refreshes it so it redraws from those values.
     */
    private void initFeedActionBar(FeedItem feedItem, FeedActionBar container) {
        container.setItemId(feedItem.getId());
        container.setItemCreatorId(feedItem.getCreatedById());
        container.setItemText(feedItem.getFeedText());
        container.setSelfLike(feedItem.isSelfLike());
        container.setCommentCount(feedItem.getCommentCount());
        container.setLikeCount(feedItem.getLikeCount());
        container.setFeedObjectType(FeedDataUtils.parseFeedObjectType(feedItem.getFeedObjectType()));
        container.refreshView();
    }

    /**
     * Plain holder for the header and footer rows, which are never bound.
     */
    private class GeneralViewHolder extends RecyclerView.ViewHolder {
        public GeneralViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Builds a holder for a view type. Feed rows inflate the common timeline frame and add the
     * type-specific layout into its container, so every feed holder sees both; the footer and
     * header use their own layouts.
     */
    public RecyclerView.ViewHolder newView(ViewGroup viewGroup, int type) {
        final View baseView = inflater.inflate(R.layout.timeline_common_item, viewGroup, false);
        ViewGroup container = (ViewGroup) baseView.findViewById(R.id.container);
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {
            case APPOINTMENT_ITEM_TYPE:
                container.addView(inflater.inflate(R.layout.timeline_appointment_item, viewGroup, false));
                viewHolder = new AppointmentItemViewHolder(baseView);
                break;
            case SERVICE_ITEM_TYPE:
                container.addView(inflater.inflate(R.layout.timeline_service_item, viewGroup, false));
                viewHolder = new ServiceItemViewHolder(baseView, profileOwnerId);
                break;
            case REQUEST_ITEM_TYPE:
                container.addView(inflater.inflate(R.layout.timeline_request_new_item, viewGroup, false));
                viewHolder = new RequestItemViewHolder(baseView);
                break;
            case APPROVAL_ITEM_TYPE:
                container.addView(inflater.inflate(R.layout.timeline_approval_new_item, viewGroup, false));
                viewHolder = new ApprovalItemViewHolder(baseView);
                break;
            case POST_ITEM_TYPE:
                container.addView(inflater.inflate(R.layout.timeline_post_item, viewGroup, false));
                viewHolder = new PostItemViewHolder(baseView, profileOwnerId, mHolderEventLister);
                break;
            case FOOTER_ITEM_TYPE:
                View footer = inflater.inflate(R.layout.processing_footer, viewGroup, false);
                footer.setVisibility(View.VISIBLE);
                viewHolder = new GeneralViewHolder(footer);
                break;
            case HEADER_ITEM_TYPE:
                // The new-post layout's root view must be an EditText, because it is cast here to
                // set the hint; the hint is read when the holder is created.
                final View headerView = inflater.inflate(R.layout.timeline_new_post, viewGroup, false);
                ((EditText) headerView).setHint(mNewPostText);
                headerView.setOnClickListener(mNewPostClickListener);
                viewHolder = new GeneralViewHolder(headerView);
                break;
            // Unknown codes get a post holder on the bare post layout, without the common timeline
            // frame.
            default:
                final View defaultHolderView = inflater.inflate(R.layout.timeline_post_item, viewGroup, false);
                viewHolder = new PostItemViewHolder(defaultHolderView, profileOwnerId, mHolderEventLister);
        }
        return viewHolder;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Changing the filter does not redraw; the caller has to trigger a refresh before the new
     * filter shows.
     */
    public void setDisplayFeedType(TimelineFragment.TimelineDisplayType displayFeedType) {
        if (displayingFeedType == displayFeedType) {
            return;
        }
        displayingFeedType = displayFeedType;
    }

    /**
     * Read when request rows are bound, so it has to be set before binding for rows to get it.
     */
    public void setRequestActionsListener(RequestOptionsComponent.OnRequestActionListener requestActionListener) {
        mRequestActionsListener = requestActionListener;
    }

    /**
     * Read when approval rows are bound; rows bound earlier keep the previous listener.
     */
    public void setApprovalActionsListener(OnApprovalActionListener approvalActionListener) {
        mApprovalActionsListener = approvalActionListener;
    }

    /**
     * Stores the caller's set as is; rows pick it up on their next bind.
     */
    public void setAvaliableSrds(HashSet<String> avaliableSrds) {
        mAvaliableSrds = avaliableSrds;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    /**
     * A non-empty text adds the header row; changing it does not redraw by itself.
     */
    public void setNewPostText(String newPostText) {
        mNewPostText = newPostText;
    }

    /**
     * The header exists exactly when the new-post text is non-empty, and every position
     * calculation checks this.
     */
    private boolean hasHeader() {
        return !TextUtils.isEmpty(mNewPostText);
    }

    public void setNewPostDelegate(NewPostDelegate newPostDelegate) {
        mNewPostDelegate = newPostDelegate;
    }

    public void setModelUpdateListener(ModelUpdateListener modelUpdateListener) {
        mModelUpdateListener = modelUpdateListener;
    }

    /**
     * Hook for subclasses; returning false drops the card background and pointer from every row.
     */
    protected boolean haveTimelineItemBackground() {
        return true;
    }

    /**
     * Loads display names for the location ids found in post rows through a CursorLoader on the
     * location content URI, and caches them by id for setupPostView to read.
     */
    private class ProfileDataLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        private static final String ITEM_IDS = "itemIds";
        /**
         * Loader id taken from a resource id, so it stays unique among loaders in the same
         * LoaderManager.
         */
        private final int LOCATION_PROFILE_LOADER = R.id.timeline_adapter__location_profile_loader;
        private Loader<Cursor> locationNameLoader;
        /**
         * Cache of "name, address" strings by location id; it is never cleared here, so names
         * survive new pages and filter changes.
         */
        private HashMap<String, String> locationNameForId;
        private final LoaderManager lm;
        private HashSet<String> locationIds;
        private HashSet<String> profileIds;

        public ProfileDataLoader(LoaderManager lm) {
            this.lm = lm;
            locationNameForId = new HashMap<>();
            profileIds = new HashSet<>();
            locationIds = new HashSet<>();
        }

        public String getLocationNameForId(String locationId) {
            return locationNameForId.get(locationId);
        }

        /**
         * Collects ids from the new page and restarts the location load. The previous load is
         * destroyed first, because initLoader with an id that already exists reuses that loader
         * and ignores the new arguments.
         */
        void loadExtraData(List<FeedItem> newItems) {
            cancelDataLoad();

            profileIds.clear();
            locationIds.clear();
            for (FeedItem item : newItems) {
                profileIds.add(item.getCreatedById());
                // Only rows that render as posts are scanned for a location; a feed data object
                // that isn't PostFeedData is skipped.
                int itemType = getItemViewType(item);
                if (itemType == POST_ITEM_TYPE) {
                    FeedObjectType feedType = FeedDataUtils.parseFeedObjectType(item.getFeedObjectType());
                    PostFeedData postFeedData = null;

                    try {
                        postFeedData = (PostFeedData) FeedDataUtils.parseFeedData(item.getFeedData(), feedType);
                    } catch (ClassCastException ignored) {
                    }

                    if (postFeedData != null) {
                        String locationId = postFeedData.getLocation();
                        locationIds.add(locationId);
                    }
                }
            }

            initLoaders(profileIds, locationIds);
        }

        private void initLoaders(HashSet<String> profileIds, HashSet<String> locationIds) {
            // With no location ids no loader is started, so no rebind follows.
            if (locationIds.size() > 0) {
                String[] idArray = new String[locationIds.size()];
                locationIds.toArray(idArray);

                Bundle itemLoaderArgs = new Bundle();
                itemLoaderArgs.putStringArray(ITEM_IDS, idArray);

                locationNameLoader = lm.initLoader(LOCATION_PROFILE_LOADER, itemLoaderArgs, this);
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;
            if (id == LOCATION_PROFILE_LOADER) {
                String[] itemIds = args.getStringArray(ITEM_IDS);
                String whereClause = "ID IN " + ResourceHelper.formatSQLQueryFromIdArray(itemIds);
                String[] projection = {"NAME", "ADDRESS", "ID"};

                loader = new CursorLoader(ctx, MyitContentProvider.CONTENT_LOCATION_URI, projection, whereClause, null, null);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == LOCATION_PROFILE_LOADER) {
                parseLocationData(data);
            }
        }

        private void parseLocationData(Cursor data) {
            // Each cursor adds its names to the map. Afterwards the whole list is rebound, so post
            // rows bound before the names arrived now show them.
            if (data.moveToFirst()) {
                do {
                    String locationId = data.getString(data.getColumnIndexOrThrow("ID"));
                    String locationName = data.getString(data.getColumnIndexOrThrow("NAME"));
                    String locationAddress = data.getString(data.getColumnIndexOrThrow("ADDRESS"));

                    // Missing parts become empty strings before joining. Example: name "HQ" and
                    // address null are stored as "HQ, ".
                    locationName = locationName == null ? "" : locationName;
                    locationAddress = locationAddress == null ? "" : locationAddress;
                    locationAddress = locationName + ", " + locationAddress;

                    locationNameForId.put(locationId, locationAddress);
                } while (data.moveToNext());
            }
            notifyDataSetChanged();
        }

        /**
         * Destroys the loader only when one was started; the names already cached stay.
         */
        void cancelDataLoad() {
            if (locationNameLoader != null) {
                lm.destroyLoader(LOCATION_PROFILE_LOADER);
                locationNameLoader = null;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

    }

    /**
     * Opens a profile screen; used for people authors and post locations.
     */
    public interface OpenProfileDelegate {
        void openProfile(String id, SocialItemType category);
    }

    /**
     * Receives row taps, one method per row type, from mItemClickListener.
     */
    public interface ViewDetailsDelegate {
        void onPostClicked(FeedItem item);

        void onAppointmentClicked(FeedItem item);

        void onServiceClicked(FeedItem item);

        void onRequestClicked(FeedItem item);

        void onApprovalClicked(FeedItem item);
    }

    /**
     * Receives taps on the new-post header.
     */
    public interface NewPostDelegate {
        void createNewPost();
    }

    /**
     * Told when the list becomes empty after a post is removed.
     */
    public interface ModelUpdateListener {
        void onModelChanged(int itemCount);
    }

}
