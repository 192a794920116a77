package com.zaldetra.myit.spice.model.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.spice.model.timeline.feeddata.TimelineFeedData;
import com.zaldetra.myit.spice.util.deserializer.PolymorphicField;
import com.zaldetra.myit.util.ProviderSourceUtils;

/**
 * A model class which represents a single item of the timeline feed.
 *
 * The item which could be of various "sub-types" but always notifies about something
 * that happened in this request.
 *
 * A raw json feed item contains attributes that are common to all the types of feed data.
 * Exact information (which is type-specific) is encoded as a json string in an attribute called "feedData".
 * The exact type of feed data element is determined using the {@link #feedObjectType} and then parsed
 * to a concrete object type like {@link com.zaldetra.myit.spice.model.timeline.feeddata.SbeReviewFeedData}
 * Please note that the model of the feed data element is a separate object which
 * doesn't contain {@code feedData} attribute.
 */
public class TimelineItem implements Parcelable {

    private String id;
    private String createdByType;
    private String createdById;
    private String createdByLastName;
    private String createdByFirstName;
    private String createdByThumbnail;
    private String feedText;

    /**
     * TimelineItemFeedDataMapping reads this from the item to choose the feedData class, and
     * throws if it is null.
     */
    private TimelineFeedObjectType feedObjectType;

    /**
     * Thanks to {@link PolymorphicField} we automatically parse the content
     * of raw data element using the type which is determined from {@link #feedObjectType}.
     *
     * Finally we have an item which is able to load actual data of the corresponding type.
     */
    @PolymorphicField
    protected TimelineFeedData feedData;

    private int commentCount;
    private int likeCount;
    private boolean selfLike;
    private int order;
    private long createDate;
    private int attachmentCount;

    private String inlineCommentSubmitter;
    private String inlineCommentText;
    private long inlineCommentCreateDate;
    private String inlineCommentAttachmentNames;

    /**
     * Default constructor used by Gson
     */
    public TimelineItem() {
    }


    /**
     * This is derived from feedText on every call, not stored. It changes whenever feedText does.
     */
    public String getProviderSourceName() {
        return ProviderSourceUtils.getProviderSourceName(feedText);
    }


    public String getId() {
        return id;
    }

    /**
     * The review id is the same field as id, so setReviewId also changes what getId returns.
     */
    public String getReviewId() {
        return id;
    }

    public void setReviewId(String reviewId) {
        this.id = reviewId;
    }

    public String getCreatedByType() {
        return createdByType;
    }

    public String getCreatedById() {
        return createdById;
    }

    public String getCreatedByLastName() {
        return createdByLastName;
    }

    public String getCreatedByFirstName() {
        return createdByFirstName;
    }

    public String getCreatedByThumbnail() {
        return createdByThumbnail;
    }

    public String getFeedText() {
        return feedText;
    }

    public TimelineFeedObjectType getFeedObjectType() {
        return feedObjectType;
    }

    public TimelineFeedData getFeedData() {
        return feedData;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isSelfLike() {
        return selfLike;
    }

    public int getOrder() {
        return order;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getInlineCommentSubmitter() {
        return inlineCommentSubmitter;
    }

    public String getInlineCommentText() {
        return inlineCommentText;
    }

    public long getInlineCommentCreateDate() {
        return inlineCommentCreateDate;
    }

    public String getInlineCommentAttachmentNames() {
        return inlineCommentAttachmentNames;
    }

    /**
     * Parcelable implementation
     */
    protected TimelineItem(Parcel in) {
        // The read order must mirror writeToParcel exactly. A field added to or moved in one
        // method must change in the other, or every later field is misread.
        id = in.readString();
        createdByType = in.readString();
        createdById = in.readString();
        createdByLastName = in.readString();
        createdByFirstName = in.readString();
        createdByThumbnail = in.readString();
        feedText = in.readString();
        // -1 marks a null type. Any other value indexes values(), so reordering enum constants
        // changes how parcelled items decode, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        int tmpFeedObjectType = in.readInt();
        feedObjectType = tmpFeedObjectType == -1 ? null : TimelineFeedObjectType.values()[tmpFeedObjectType];
        // The interface's class loader is used to locate the concrete class written by
        // writeParcelable. This returns null if null was written.
        feedData = in.readParcelable(TimelineFeedData.class.getClassLoader());
        commentCount = in.readInt();
        likeCount = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false.
        selfLike = in.readByte() != 0;
        order = in.readInt();
        createDate = in.readLong();
        attachmentCount = in.readInt();
        inlineCommentSubmitter = in.readString();
        inlineCommentText = in.readString();
        inlineCommentCreateDate = in.readLong();
        inlineCommentAttachmentNames = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createdByType);
        dest.writeString(createdById);
        dest.writeString(createdByLastName);
        dest.writeString(createdByFirstName);
        dest.writeString(createdByThumbnail);
        dest.writeString(feedText);
        // The type is written as its ordinal, or -1 for null, matching the decoding in the parcel
        // constructor.
        dest.writeInt(feedObjectType == null ? -1 : feedObjectType.ordinal());
        // writeParcelable records the concrete class name before the contents, so the same
        // subclass is rebuilt on read.
        dest.writeParcelable(feedData, 0);
        dest.writeInt(commentCount);
        dest.writeInt(likeCount);
        dest.writeByte((byte) (selfLike ? 1 : 0));
        dest.writeInt(order);
        dest.writeLong(createDate);
        dest.writeInt(attachmentCount);
        dest.writeString(inlineCommentSubmitter);
        dest.writeString(inlineCommentText);
        dest.writeLong(inlineCommentCreateDate);
        dest.writeString(inlineCommentAttachmentNames);
    }

    public static final Creator<TimelineItem> CREATOR = new Creator<TimelineItem>() {
        @Override
        public TimelineItem createFromParcel(Parcel in) {
            return new TimelineItem(in);
        }

        @Override
        public TimelineItem[] newArray(int size) {
            return new TimelineItem[size];
        }
    };
}
