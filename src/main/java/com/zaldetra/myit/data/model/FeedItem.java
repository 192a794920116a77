/*
 * Represents one feed entry with its text, object type, sharing and reference strings, inline
 * comment, attachment data, comment list and available actions, and parcels it between Android
 * components. The Parcel constructor and writeToParcel first let FeedBaseItem and its parents
 * handle their part. They then move this class's fields in an order that differs from the
 * declaration order but is identical in both methods. Most fields have setters, so an item can be
 * built empty and filled in step by step. Two nested Parcelable types, OnBehalf and ReferencedBy,
 * carry their own small field sets and are not parcelled as part of a FeedItem.
 */
package com.zaldetra.myit.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * Feed item model.
 */
public class FeedItem extends FeedBaseItem implements Parcelable {

    /**
     * FeedItem declares its own CREATOR, which hides FeedBaseItem's. A parcelled FeedItem is
     * therefore rebuilt as a FeedItem and keeps its extra fields.
     */
    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel source) {
            return new FeedItem(source);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    private String sharedBy;
    /**
     * These are kept as raw strings, and nothing in this class parses them into the nested
     * OnBehalf or ReferencedBy types.
     */
    private String onBehalf;

    private String feedObjectType;
    private String feedText;

    private String feedData;
    private String score;

    private String inlineCommentSubmitter;
    private String inlineCommentText;
    /**
     * Stored as a primitive long, so an item built with the no-argument constructor holds 0 here
     * until it is set.
     */
    private long inlineCommentCreateDate;

    private String referencedBy;

    private int commentCount;

    private boolean selfLike;

    /**
     * Parcelled with writeTypedList and rebuilt through Comment.CREATOR, so Comment must be
     * Parcelable. A null list stays null after the round trip.
     */
    private List<Comment> comments;

    private int order;

    private boolean isAif;

    private String disposition;

    private String attachmentMetadata;
    private String inlineCommentAttachmentNames;
    private int attachmentCount;

    /**
     * Written with writeStringList and read with createStringArrayList, so it comes back as an
     * ArrayList whatever list type was set.
     */
    private List<String> availableActions;

    /**
     * Builds an empty item to be filled through the setters; every field starts at null, 0 or
     * false.
     */
    public FeedItem() {
        super();
    }

    protected FeedItem(Parcel in) {
        super(in);

        // The read order is object type, text, data, comment count, self-like, the sharing
        // strings, order, isAif, disposition, attachment fields, inline comment, score, comments
        // and actions. writeToParcel must follow exactly the same sequence.
        feedObjectType = in.readString();
        feedText = in.readString();

        feedData = in.readString();

        commentCount = in.readInt();

        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        selfLike = in.readByte() != 0;

        sharedBy = in.readString();
        referencedBy = in.readString();
        onBehalf = in.readString();
        order = in.readInt();

        isAif = in.readByte() != 0;

        disposition = in.readString();
        attachmentMetadata = in.readString();
        attachmentCount = in.readInt();

        inlineCommentSubmitter = in.readString();
        inlineCommentText = in.readString();
        inlineCommentCreateDate = in.readLong();
        inlineCommentAttachmentNames = in.readString();

        score = in.readString();

        // The two lists come last, so a new field inserted before them must be added at the same
        // point in both methods.
        comments = in.createTypedArrayList(Comment.CREATOR);
        availableActions = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(feedObjectType);
        dest.writeString(feedText);

        dest.writeString(feedData);
        dest.writeInt(commentCount);
        dest.writeByte((byte) (selfLike ? 1 : 0));

        dest.writeString(sharedBy);
        dest.writeString(referencedBy);
        dest.writeString(onBehalf);
        dest.writeInt(order);

        dest.writeByte((byte) (isAif ? 1 : 0));

        dest.writeString(disposition);
        dest.writeString(attachmentMetadata);
        dest.writeInt(attachmentCount);

        dest.writeString(inlineCommentSubmitter);
        dest.writeString(inlineCommentText);
        dest.writeLong(inlineCommentCreateDate);
        dest.writeString(inlineCommentAttachmentNames);

        dest.writeString(score);

        dest.writeTypedList(comments);
        dest.writeStringList(availableActions);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    // Getters

    public String getFeedObjectType() {
        return feedObjectType;
    }

    public String getFeedText() {
        return feedText;
    }

    public String getFeedData() {
        return feedData;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isSelfLike() {
        return selfLike;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public String getReferencedBy() {
        return referencedBy;
    }

    public String getOnBehalf() {
        return onBehalf;
    }

    public int getOrder() {
        return order;
    }

    public boolean isAif() {
        return isAif;
    }

    public String getDisposition() {
        return disposition;
    }

    public String getAttachmentMetadata() {
        return attachmentMetadata;
    }

    public int getAttachmentCount() {
        return attachmentCount;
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

    public String getScore() {
        return score;
    }

    // Setters


    public void setFeedObjectType(String feedObjectType) {
        this.feedObjectType = feedObjectType;
    }

    public void setFeedText(String feedText) {
        this.feedText = feedText;
    }

    public void setFeedData(String feedData) {
        this.feedData = feedData;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setSelfLike(boolean selfLike) {
        this.selfLike = selfLike;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public void setReferencedBy(String referencedBy) {
        this.referencedBy = referencedBy;
    }

    public void setOnBehalf(String onBehalf) {
        this.onBehalf = onBehalf;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The setter name drops the "is" prefix while the getter keeps it; both act on the isAif
     * field.
     */
    public void setAif(boolean aif) {
        isAif = aif;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public void setAttachmentMetadata(String attachmentMetadata) {
        this.attachmentMetadata = attachmentMetadata;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public void setInlineCommentSubmitter(String inlineCommentSubmitter) {
        this.inlineCommentSubmitter = inlineCommentSubmitter;
    }

    public void setInlineCommentText(String inlineCommentText) {
        this.inlineCommentText = inlineCommentText;
    }

    public void setInlineCommentCreateDate(long inlineCommentCreateDate) {
        this.inlineCommentCreateDate = inlineCommentCreateDate;
    }

    public void setInlineCommentAttachmentNames(String inlineCommentAttachmentNames) {
        this.inlineCommentAttachmentNames = inlineCommentAttachmentNames;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Replaces the comment list by reference. commentCount is a separate field and is not updated
     * to match.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<String> getAvailableActions() {
        return availableActions;
    }

    public void setAvailableActions(List<String> availableActions) {
        this.availableActions = availableActions;
    }

    /**
     * A Parcelable holder of three strings: a display name, a creator type and an element id.
     * Instances here only come from a Parcel, since the sole constructor takes one.
     */
    public static class OnBehalf implements Parcelable {

        public static final Creator<OnBehalf> CREATOR = new Creator<OnBehalf>() {
            @Override
            public OnBehalf createFromParcel(Parcel source) {
                return new OnBehalf(source);
            }

            @Override
            public OnBehalf[] newArray(int size) {
                return new OnBehalf[size];
            }
        };

        private String displayName;
        private String createdByType;
        private String elementId;

        protected OnBehalf(Parcel in) {
            displayName = in.readString();
            createdByType = in.readString();
            elementId = in.readString();
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getCreatedByType() {
            return createdByType;
        }

        public String getElementId() {
            return elementId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(displayName);
            dest.writeString(createdByType);
            dest.writeString(elementId);
        }
    }

    /**
     * A Parcelable holder of an id, creator id and names, a creation time, attachment metadata, a
     * feed type and feed text. Apart from the Parcel constructor, only attachmentMetadata can be
     * changed.
     */
    public static class ReferencedBy implements Parcelable {

        public static final Creator<ReferencedBy> CREATOR = new Creator<ReferencedBy>() {
            @Override
            public ReferencedBy createFromParcel(Parcel source) {
                return new ReferencedBy(source);
            }

            @Override
            public ReferencedBy[] newArray(int size) {
                return new ReferencedBy[size];
            }
        };

        private String id;
        private String createdByUserId;
        private String createdByFirstName;
        private String createdByLastName;
        private long createdOn;

        private String attachmentMetadata;
        private String feedType;

        private String feedText;

        /**
         * Last name is read before first name, the opposite of the declaration order, and
         * writeToParcel writes them in the same last-then-first order.
         */
        protected ReferencedBy(Parcel in) {
            id = in.readString();
            createdByUserId = in.readString();
            createdByLastName = in.readString();
            createdByFirstName = in.readString();
            createdOn = in.readLong();

            attachmentMetadata = in.readString();

            feedType = in.readString();

            feedText = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(createdByUserId);
            dest.writeString(createdByLastName);
            dest.writeString(createdByFirstName);
            // createdOn travels as a primitive long, so it is never null after a round trip.
            dest.writeLong(createdOn);

            dest.writeString(attachmentMetadata);

            dest.writeString(feedType);

            dest.writeString(feedText);
        }

        public String getId() {
            return id;
        }

        public String getCreatedByUserId() {
            return createdByUserId;
        }

        public String getCreatedByLastName() {
            return createdByLastName;
        }

        public long getCreatedOn() {
            return createdOn;
        }

        public String getAttachmentMetadata() {
            return attachmentMetadata;
        }

        public String getFeedType() {
            return feedType;
        }

        public String getFeedText() {
            return feedText;
        }

        public void setAttachmentMetadata(String attachmentMetadata) {
            this.attachmentMetadata = attachmentMetadata;
        }

        public String getCreatedByFirstName() {
            return createdByFirstName;
        }

        /**
         * Serializes this object to JSON with a fresh Gson instance on every call, so each field
         * appears under its Java field name. The static CREATOR is left out because Gson skips
         * static fields by default.
         */
        @Override
        public String toString() {
            return (new Gson()).toJson(this);
        }
    }
}
