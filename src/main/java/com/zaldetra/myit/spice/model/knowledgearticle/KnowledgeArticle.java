/*
 * Models a knowledge article: ids, title, content sections, counters, flags, dates,
 * categorizations, access and visibility lists, feedback ranges and a list of server feature keys.
 * It also carries the favorite id and enabled flag that FavoriteModel requires. writeToParcel
 * packs it into an Android Parcel and the protected constructor, called by CREATOR, rebuilds it,
 * so the two must handle the same values in the same order. isFeatureEnabled checks the feature
 * keys, and isFavorited derives favorite state from favoriteId alone.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldetra.myit.components.favorite.FavoriteModel;
import com.zaldetra.myit.knowledgearticle.KnowledgeArticleFeatures;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KnowledgeArticle implements Parcelable, FavoriteModel {

    private String id;
    private String uuid;
    private String articleId;
    private String title;
    private List<Content> content;
    private String status;
    private String articleGUID;
    private int viewCount;
    private int notUsefulCount;
    private Company company;
    /**
     * assignee and author are left out of writeToParcel and the Parcel constructor, as are
     * organization, site and the two List<Object> category fields. All of them come back null
     * after a Parcel round trip.
     */
    private Person assignee;
    private Person author;
    private String templateId;
    private String templateName;
    private String version;
    private int commentCount;
    private int useCount;
    private int rating;
    private String displayId;
    private boolean following;
    private boolean flagged;
    /**
     * A stored flag that is parceled with the other booleans; isFavorited reads favoriteId instead
     * of this flag.
     */
    private boolean favorite;
    private boolean isLastVersion;
    // Parcelable FavoriteModel fields =========================================
    private boolean favoriteEnabled;
    private String favoriteId;
    // End Parcelable FavoriteModel fields =========================================
    private List<Company> additionalCategoriesCompanies;
    private String environment;
    private Organization organization;
    private Site site;
    private List<Object> additionalCategoriesBusinessService;
    private List<Categorization> categorizations;
    private List<Categorization> additionalCategorization;
    private List<Object> additionalCategoriesSite;
    private List<AccessMapping> accessMappings;
    private List<KnowledgeVisibility> articleVisibilityGroup;
    private int attachmentLimit;
    private long createDate;
    private long modifiedDate;
    /**
     * Through the RestKeys constant, Gson maps the JSON key "feedbackRange" onto this m-prefixed
     * field.
     */
    @SerializedName(RestKeys.FEEDBACK_RANGE)
    private List<FeedbackRange> mFeedbackRangesList;
    private String providerSourceName;
    /**
     * Server feature keys that isFeatureEnabled compares against
     * KnowledgeArticleFeatures.getServerKey().
     */
    private String[] features;

    /**
     * Holds the JSON key used by the SerializedName annotation above. The annotation needs a
     * compile-time constant, which this static final String provides.
     */
    public class RestKeys {
        public final static String FEEDBACK_RANGE = "feedbackRange";
    }

    /**
     * Leaves every field at its default, so lists, features and favoriteId stay null until they
     * are set.
     */
    public KnowledgeArticle() {
        super();
    }

    /**
     * Each read mirrors the write at the same position in writeToParcel, and that order is not the
     * declaration order. An added field needs a read and a write at matching positions, or every
     * later value shifts. Lists written as null come back null from createTypedArrayList, and a
     * null features array comes back null from createStringArray.
     */
    protected KnowledgeArticle(Parcel in) {
        providerSourceName = in.readString();
        templateId = in.readString();
        templateName = in.readString();
        articleId = in.readString();
        displayId = in.readString();
        uuid = in.readString();
        // Rebuilds company with Company's class loader from the class name that writeParcelable
        // stored, and a null company comes back null.
        company = in.readParcelable(Company.class.getClassLoader());
        title = in.readString();
        content = in.createTypedArrayList(Content.CREATOR);
        version = in.readString();
        status = in.readString();
        articleGUID = in.readString();
        useCount = in.readInt();
        viewCount = in.readInt();
        notUsefulCount = in.readInt();
        rating = in.readInt();
        commentCount = in.readInt();
        // Booleans travel as bytes: 1 or 0 on write, with any nonzero byte reading as true.
        following = in.readByte() != 0;
        flagged = in.readByte() != 0;
        favorite = in.readByte() != 0;
        isLastVersion = in.readByte() != 0;
        additionalCategoriesCompanies = in.createTypedArrayList(Company.CREATOR);
        environment = in.readString();
        categorizations = in.createTypedArrayList(Categorization.CREATOR);
        additionalCategorization = in.createTypedArrayList(Categorization.CREATOR);
        accessMappings = in.createTypedArrayList(AccessMapping.CREATOR);
        articleVisibilityGroup = in.createTypedArrayList(KnowledgeVisibility.CREATOR);
        attachmentLimit = in.readInt();
        id = in.readString();
        createDate = in.readLong();
        modifiedDate = in.readLong();
        mFeedbackRangesList = in.createTypedArrayList(FeedbackRange.CREATOR);
        features = in.createStringArray();
        // The FavoriteModel values are read last, after features, matching their place at the end
        // of writeToParcel.
        favoriteEnabled = in.readByte() != 0;
        favoriteId = in.readString();
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public String[] getFeatures() {
        return features;
    }

    public String getId() {
        return id;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public List<Content> getContent() {
        return content;
    }

    public int getNotUsefulCount() {
        return notUsefulCount;
    }

    public int getUseCount() {
        return useCount;
    }

    public List<FeedbackRange> getFeedbackRangesList(){
        return mFeedbackRangesList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(providerSourceName);
        dest.writeString(templateId);
        dest.writeString(templateName);
        dest.writeString(articleId);
        dest.writeString(displayId);
        dest.writeString(uuid);
        dest.writeParcelable(company, flags);
        dest.writeString(title);
        dest.writeTypedList(content);
        dest.writeString(version);
        dest.writeString(status);
        dest.writeString(articleGUID);
        dest.writeInt(useCount);
        dest.writeInt(viewCount);
        dest.writeInt(notUsefulCount);
        dest.writeInt(rating);
        dest.writeInt(commentCount);
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (isLastVersion ? 1 : 0));
        dest.writeTypedList(additionalCategoriesCompanies);
        dest.writeString(environment);
        dest.writeTypedList(categorizations);
        dest.writeTypedList(additionalCategorization);
        dest.writeTypedList(accessMappings);
        dest.writeTypedList(articleVisibilityGroup);
        dest.writeInt(attachmentLimit);
        dest.writeString(id);
        dest.writeLong(createDate);
        dest.writeLong(modifiedDate);
        dest.writeTypedList(mFeedbackRangesList);
        dest.writeStringArray(features);
        dest.writeByte((byte) (favoriteEnabled ? 1 : 0));
        dest.writeString(favoriteId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KnowledgeArticle> CREATOR = new Creator<KnowledgeArticle>() {
        @Override
        public KnowledgeArticle createFromParcel(Parcel in) {
            return new KnowledgeArticle(in);
        }

        @Override
        public KnowledgeArticle[] newArray(int size) {
            return new KnowledgeArticle[size];
        }
    };

    /**
     * Returns false at once when features is null or empty. Otherwise it scans for an exact,
     * case-sensitive match of the feature's server key. For example, with features ["comments",
     * "rating"] and a feature whose key is "rating", index 0 misses, index 1 matches, and the
     * method returns true. A null feature throws NullPointerException once the array is non-empty.
     */
    public boolean isFeatureEnabled(KnowledgeArticleFeatures feature) {
        if (features == null || features.length == 0) {
            return false;
        }

        for (int i = 0; i < features.length; i++) {
            // equals is called on the server key rather than on the array entry, so a null entry
            // simply fails to match instead of throwing.
            if (feature.getServerKey().equals(features[i])){
                return true;
            }
        }

        return false;
    }

    //FavoriteModel interface

    @Override
    public void setFavoriteEnabled(boolean enabled) {
        // Only records the flag, which isFavoriteEnabled returns; isFavorited does not consult it.
        this.favoriteEnabled = enabled;
    }

    @Override
    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }

    @Override
    public String getFavoriteId() {
        return favoriteId;
    }

    @Override
    public void setFavoriteId(String id) {
        // Setting null or "" makes isFavorited return false.
        this.favoriteId = id;
    }

    @Override
    public boolean isFavorited() {
        // TextUtils.isEmpty is true for both null and "", so an article counts as favorited only
        // when favoriteId holds at least one character. The favorite and favoriteEnabled flags
        // play no part here.
        return !TextUtils.isEmpty(favoriteId);
    }

}
