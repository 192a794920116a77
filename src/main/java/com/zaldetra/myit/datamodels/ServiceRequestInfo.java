/*
 * Holds the data of one service request or approval as shown on a details screen, and carries it
 * between Android components as a Parcelable. Fields are filled through setters, many of them
 * package-private, and read back through getters. Lists are stored and returned by reference, not
 * copied. writeToParcel and the Parcel constructor handle the same fields in one fixed order, and
 * that order is the whole wire format, so the two must always change together. A few values are
 * derived from the stored state: unique detail pairs, comment and attachment counts recomputed
 * from the logs, a turnaround label hidden at zero, and whether the item is an SB request.
 */
package com.zaldetra.myit.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.ActivityLogBase;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLogAttachment;
import com.zaldetra.myit.util.ServiceRequestUtils;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestInfo implements Parcelable {

    /**
     * Number of fraction digits used for the cost. It starts at 2 for objects built with the
     * no-argument constructor, while the Parcel constructor overwrites it with the parcelled
     * value.
     */
    private int mCostFractionDigits = 2;
    private String mId;
    private String mSrdId;
    private String mRequestId;
    private String mOrderId;
    private String mOrderDescription;
    private String mDetailsId;
    private String mDisplayId;


    /**
     * Tells which kind of details the data describes; SB_REQUEST on its own is enough for isSbe to
     * return true.
     */
    public enum DetailsType {REQUEST, APPROVAL, SB_REQUEST}

    private DetailsType mDetailsType;


    private String mOriginRequestId;
    private String mApprovalId;
    private String mRequestTitle;
    private String mRequestedForFullName;
    private String mRequestedForLogin;
    private String mRequestedForEMail;
    private String mRequestedForCompany;
    private String mRequestedForPhone;

    private SocialProfileVO mRequesterProfile;


    /**
     * Turnaround amount; a value of zero makes getTurnAroundTimeToDisplay return null whatever
     * display text is stored.
     */
    private long mTurnAroundTime;
    private int mTurnAroundTimeUnits;
    private String mTurnAroundTimeToDisplay;

    private boolean mNeedsAttention;
    private String mStatusReason;
    private String mUrgency;
    private String mApprovalUrgency;
    private String mRequestDescription;
    private int mQuantity;
    /**
     * Boxed so a missing cost can be null. It is parcelled with writeValue, which can carry null,
     * unlike the writeDouble used for the primitive recurring cost below.
     */
    private Double mCostValue;
    private double mRecurringCostValue;
    private String mCostSchedule;
    private String mCostCurrencyCode;
    private String mBundleId;


    /**
     * These lists start empty, so their getters return an empty list rather than null until a
     * setter replaces them. The setters store the given list without copying it.
     */
    private List<Approver> mApprovers = new ArrayList<>();
    private List<ServiceRequestActivityLog> mActivityLogs = new ArrayList<>();
    private List<MoreDetailsPair> mMoreDetailPairs = new ArrayList<>();
    private List<ServiceRequestActivityLogAttachment> mActivityLogAttachments = new ArrayList<>();

    /**
     * Counts are held apart from the lists. The comment and attachment counts can be recomputed
     * from the logs by the update methods, while the approver count is only ever set directly.
     */
    private int mApproversCount;
    private int mCommentsCount;
    private int mAttachmentsCount;


    private String mApprovalStatus;
    private long mCompletionDate;

    private String mApplication;

    private CommentVO[] mComments;
    private String mBundleName;
    private long mLastUpdateTime;


    private String mRequestedByFullName;
    private String mImageUrl;

    private boolean mRejectRequiresJustification;
    private boolean mPasswordRequired;

    private String mDetailStatusName;


    /**
     * Boxed and parcelled with writeValue, so a null status code survives the round trip.
     */
    private Integer mStatusCode;
    /**
     * Not written by writeToParcel, so a copy rebuilt from a Parcel has this field null.
     */
    private Long mDateRequired;

    private long mSubmittedTime;
    private long mSubmittedTimeApproval;

    private Long mExpectedCompletionTime;
    /**
     * The scheduled start and end dates are not parcelled either, so they are null on a rebuilt
     * copy.
     */
    private Long mScheduledStartDate;
    private Long mScheduledEndDate;

    private List<String> mAvailableActions;
    private String mFreeLabelText;

    private String mExternalSource;
    private String mProviderSourceName;

    private String mExternalId;

    private String mActingAs;
    private String mActingAsFullName;

    /**
     * Android uses CREATOR to rebuild instances. createFromParcel hands the Parcel to the
     * protected constructor, which must read the fields in exactly the order writeToParcel wrote
     * them.
     */
    public static final Parcelable.Creator<ServiceRequestInfo> CREATOR = new Parcelable.Creator<ServiceRequestInfo>() {
        @Override
        public ServiceRequestInfo createFromParcel(Parcel parcel) {
            return new ServiceRequestInfo(parcel);
        }

        @Override
        public ServiceRequestInfo[] newArray(int i) {
            // Returns an array of the requested size with every slot null, as Parcel needs when it
            // handles typed arrays of this class.
            return new ServiceRequestInfo[i];
        }
    };

    /**
     * Leaves every field at its initial value: lists empty, cost fraction digits at 2, other
     * references null, and primitives at zero or false. Callers then fill the object through
     * setters.
     */
    public ServiceRequestInfo() {
    }

    public String getOrderDescription() {
        return mOrderDescription;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. A single missing, extra or
     * reordered read shifts every later value and yields wrong data or a read failure. Fields that
     * writeToParcel never writes, such as serviceId and canRequestAgain, keep their defaults.
     */
    protected ServiceRequestInfo(Parcel in) {
            mProviderSourceName = in.readString();
            mId = in.readString();
            mSrdId = in.readString();
            mRequestId = in.readString();
            mOrderId = in.readString();
            mOrderDescription = in.readString();
            mDetailsId = in.readString();
            mDisplayId = in.readString();
            mOriginRequestId = in.readString();
            mApprovalId = in.readString();
            mRequestTitle = in.readString();
            mRequestedForFullName = in.readString();
            mRequestedForLogin = in.readString();
            mRequestedForEMail = in.readString();
            mRequestedForCompany = in.readString();
            mRequestedForPhone = in.readString();
            // The class loader of SocialProfileVO is passed so the nested Parcelable's class can
            // be found during unmarshalling.
            mRequesterProfile = in.readParcelable(SocialProfileVO.class.getClassLoader());
            mTurnAroundTime = in.readLong();
            mTurnAroundTimeUnits = in.readInt();
            mTurnAroundTimeToDisplay = in.readString();
            // Booleans travel as a single byte, 0x01 for true and 0x00 for false; any non-zero
            // byte reads as true.
            mNeedsAttention = in.readByte() != 0x00;
            mStatusReason = in.readString();
            mUrgency = in.readString();
            mApprovalUrgency = in.readString();
            mRequestDescription = in.readString();
            mQuantity = in.readInt();
            // readValue returns null when a null cost was written, so the boxed field keeps its
            // missing state.
            mCostValue = (Double) in.readValue(Double.class.getClassLoader());
            mRecurringCostValue = in.readDouble();
            mCostSchedule = in.readString();
            mCostCurrencyCode = in.readString();
            mCostFractionDigits = in.readInt();
            mBundleId = in.readString();
            mBundleName = in.readString();
            mApproversCount = in.readInt();
            mCommentsCount = in.readInt();
            mAttachmentsCount = in.readInt();
            mApprovalStatus = in.readString();
            mCompletionDate = in.readLong();
            mApplication = in.readString();
            // Each list is created fresh before readTypedList fills it with elements built by that
            // element type's CREATOR.
            mApprovers = new ArrayList<>();
            in.readTypedList(mApprovers, Approver.CREATOR);
            mActivityLogs = new ArrayList<>();
            in.readTypedList(mActivityLogs, ServiceRequestActivityLog.CREATOR);
            // createTypedArray builds a new CommentVO array and matches the writeTypedArray call
            // in writeToParcel.
            mComments = in.createTypedArray(CommentVO.CREATOR);
            mMoreDetailPairs = new ArrayList<>();
            in.readTypedList(mMoreDetailPairs, MoreDetailsPair.CREATOR);
            mActivityLogAttachments = new ArrayList<>();
            in.readTypedList(mActivityLogAttachments, ServiceRequestActivityLogAttachment.CREATOR);
            mLastUpdateTime = in.readLong();
            mRequestedByFullName = in.readString();
            mImageUrl = in.readString();
            mRejectRequiresJustification = in.readByte() != 0x00;
            mPasswordRequired = in.readByte() != 0x00;
            mDetailStatusName=in.readString();

        // The enum travels through Java serialization. The cast gives back the written constant,
        // or null if null was written.
        mDetailsType=(DetailsType)in.readSerializable();
		mStatusCode=(Integer) in.readValue(Integer.class.getClassLoader());
        mSubmittedTime=in.readLong();
        mSubmittedTimeApproval=in.readLong();
        mExpectedCompletionTime=(Long) in.readValue(Long.class.getClassLoader());
		// readStringList fills an existing list, hence the new ArrayList right before it.
		mAvailableActions=new ArrayList<String>();
		in.readStringList(mAvailableActions);
        mFreeLabelText =in.readString();
        mExternalSource=in.readString();
        mExternalId=in.readString();
        mActingAs = in.readString();
        mActingAsFullName = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, as no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Writes the fields in the fixed order the Parcel constructor reads them, so a new field must
     * be added at the same position in both methods. The flags are passed on to the nested profile
     * and to the comment array.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProviderSourceName);
        dest.writeString(mId);
        dest.writeString(mSrdId);
        dest.writeString(mRequestId);
        dest.writeString(mOrderId);
        dest.writeString(mOrderDescription);
        dest.writeString(mDetailsId);
        dest.writeString(mDisplayId);
        dest.writeString(mOriginRequestId);
        dest.writeString(mApprovalId);
        dest.writeString(mRequestTitle);
        dest.writeString(mRequestedForFullName);
        dest.writeString(mRequestedForLogin);
        dest.writeString(mRequestedForEMail);
        dest.writeString(mRequestedForCompany);
        dest.writeString(mRequestedForPhone);
        dest.writeParcelable(mRequesterProfile, flags);
        dest.writeLong(mTurnAroundTime);
        dest.writeInt(mTurnAroundTimeUnits);
        dest.writeString(mTurnAroundTimeToDisplay);
        // Same single-byte boolean encoding that the constructor decodes with != 0x00.
        dest.writeByte((byte) (mNeedsAttention ? 0x01 : 0x00));
        dest.writeString(mStatusReason);
        dest.writeString(mUrgency);
        dest.writeString(mApprovalUrgency);
        dest.writeString(mRequestDescription);
        dest.writeInt(mQuantity);
        dest.writeValue(mCostValue);
        dest.writeDouble(mRecurringCostValue);
        dest.writeString(mCostSchedule);
        dest.writeString(mCostCurrencyCode);
        dest.writeInt(mCostFractionDigits);
        dest.writeString(mBundleId);
        dest.writeString(mBundleName);
        dest.writeInt(mApproversCount);
        dest.writeInt(mCommentsCount);
        dest.writeInt(mAttachmentsCount);
        dest.writeString(mApprovalStatus);
        dest.writeLong(mCompletionDate);
        dest.writeString(mApplication);
        // Typed lists and arrays are written as a count followed by each element, using that
        // element's own writeToParcel.
        dest.writeTypedList(mApprovers);
        dest.writeTypedList(mActivityLogs);
        dest.writeTypedArray(mComments, flags);
        dest.writeTypedList(mMoreDetailPairs);
        dest.writeTypedList(mActivityLogAttachments);
        dest.writeLong(mLastUpdateTime);
        dest.writeString(mRequestedByFullName);
        dest.writeString(mImageUrl);
        dest.writeByte((byte) (mRejectRequiresJustification ? 0x01 : 0x00));
        dest.writeByte((byte) (mPasswordRequired ? 0x01 : 0x00));
        dest.writeString(mDetailStatusName);
        dest.writeSerializable(mDetailsType);
		dest.writeValue(mStatusCode);
        dest.writeLong(mSubmittedTime);
        dest.writeLong(mSubmittedTimeApproval);
        // The expected completion time is a Long that may be null, hence writeValue rather than
        // writeLong.
        dest.writeValue(mExpectedCompletionTime);
		dest.writeStringList(mAvailableActions);
        dest.writeString(mFreeLabelText);
        dest.writeString(mExternalSource);
        dest.writeString(mExternalId);
        dest.writeString(mActingAs);
        dest.writeString(mActingAsFullName);
    }

    public String getProviderSourceName() {
        return mProviderSourceName;
    }
    public void setProviderSourceName(String provider){
        mProviderSourceName=provider;
    }

    /**
     * Backed by a field that is not parcelled and is set only through setCanRequestAgain, so it is
     * false on a fresh or rebuilt object.
     */
    public boolean canRequestAgain() {
        return canRequestAgain;
    }

    private boolean canRequestAgain;
    public void setScheduledStartDate(Long scheduleStart){
        this.mScheduledStartDate=scheduleStart;
    }
    public void setScheduledEndDate(Long scheduleEnd){
        this.mScheduledEndDate=scheduleEnd;
    }
    public Long getScheduledEndDate(){
        return mScheduledEndDate;
    }
    public Long getScheduledStartDate(){
        return mScheduledStartDate;
    }

    public void setRejectRequiresJustification(boolean justification){
        mRejectRequiresJustification=justification;
    }

    public String getExternalId() {
        return mExternalId;
    }

    public void setExternalId(String externalId) {
        mExternalId=externalId;
    }

    public String getFreeLabelText(){
        return mFreeLabelText;
    }
    public void setFreeLabelText(String freeLabelText){
        mFreeLabelText=freeLabelText;
    }
    public boolean isRejectRequiresJustification() {
        return mRejectRequiresJustification;
    }

    public boolean isPasswordRequired() {
        return mPasswordRequired;
    }
    public void setPasswordRequired(boolean passwordRequired){
        mPasswordRequired=passwordRequired;
    }

    public List<MoreDetailsPair> getMoreDetailPairs() {
        return mMoreDetailPairs;
    }

    /**
     * Builds a new list holding the first occurrence of each pair in the original order, comparing
     * pairs with MoreDetailsPair.equals through contains. For [a, b, a] it returns [a, b]. The
     * stored list is left unchanged, and the scan is quadratic in the list size.
     */
    public List<MoreDetailsPair> getUniqueDetailPairs() {
        List<MoreDetailsPair> pairs = new ArrayList<>();

        for (int i=0; i<mMoreDetailPairs.size(); i++){
            MoreDetailsPair pair = mMoreDetailPairs.get(i);
            if(!pairs.contains(pair)){
                pairs.add(pair);
            }
        }

        return pairs;
    }

    public double getRecurringCostValue(){
        return mRecurringCostValue;
    }
    public void setRecurringCostValue(double recurringCostValue){
        mRecurringCostValue=recurringCostValue;
    }
    public String getCostSchedule(){
        return mCostSchedule;
    }
    public void setCostSchedule(String costSchedule){
        mCostSchedule=costSchedule;
    }


    public String getId() {
        return mId;
    }

    public String getSrdID() {
        return mSrdId;
    }



    public String getRequestID() {
        return mRequestId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDetailsID() {
        return mDetailsId;
    }

    public String getApprovalId() {
        return mApprovalId;
    }

    public String getRequestedForLogin() {
        return mRequestedForLogin;
    }

    public String getRequestedForEMail() {
        return mRequestedForEMail;
    }

    public String getmRequestedForCompany() {
        return mRequestedForCompany;
    }

    public String getRequestedForPhone() {
        return mRequestedForPhone;
    }

    public SocialProfileVO getRequesterProfile() {
        return mRequesterProfile;
    }

    public String getRequestTitle() {
        return mRequestTitle;
    }

    /**
     * Returns null when the turnaround amount is 0, even if display text was set. For an amount of
     * 3 with text set, the text is returned as stored.
     */
    public String getTurnAroundTimeToDisplay() {
        if(mTurnAroundTime==0){
            return null;
        }
        return mTurnAroundTimeToDisplay;
    }


    public long getTurnAroundTime() {
        return mTurnAroundTime;
    }

    public int getTurnAroundTimeUnits() {
        return mTurnAroundTimeUnits;
    }

    /**
     * Boxed from a primitive long, so this is never null; it is 0 if never set. The approval
     * submit time, completion date and last update time behave the same way.
     */
    public Long getSubmittedTime() {
        return mSubmittedTime;
    }



    public Long getSubmittedAppovalTime() {
        return mSubmittedTimeApproval;
    }

    public Long getCompletionDate() {
        return mCompletionDate;
    }

    /**
     * Unlike the boxed-primitive getters above, this one and getExpectedCompletionTime can return
     * null.
     */
    public Long getDateRequired() {
        return mDateRequired;
    }

    public Long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public Long getExpectedCompletionTime() {
        return mExpectedCompletionTime;
    }

    public Integer getStatusCode(){
        return mStatusCode;
    }

    public String getStatusReason(){
        return mStatusReason;
    }

    public String getApprovalStatus() {
        return mApprovalStatus;
    }

    public String getOriginRequestID() {
        return mOriginRequestId;
    }

    public boolean isNeedAttention() {
        return mNeedsAttention;
    }

    public int getApproversCount() {
        return mApproversCount;
    }

    public String getUrgency() {
        return mUrgency;
    }

    public String getApprovalUrgency() { return mApprovalUrgency; }

    public void setApprovalUrgency(String approvalUrgency) { mApprovalUrgency=approvalUrgency; }

    public Double getCostValue() {
        return mCostValue;
    }

    public String getCostCurrencyCode() {
        return mCostCurrencyCode;
    }

    public String getRequestedForFullName() {
        return mRequestedForFullName;
    }

    public String getRequestedByFullName() {
        return mRequestedByFullName;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public int getAttachmentsCount() {
        return mAttachmentsCount;
    }

    /**
     * Returns the stored list itself. Changes made by the caller change this object and what
     * updateCommentCountFromLogs counts.
     */
    public List<ServiceRequestActivityLog> getActivityLogs() {
        return mActivityLogs;
    }

    public String getRequestDescription() {
        return mRequestDescription;
    }

    public List<Approver> getApprovers() {
        return mApprovers;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public List<ServiceRequestActivityLogAttachment> getActivityLogAttachments() {
        return mActivityLogAttachments;
    }

    public String getApplication() {
        return mApplication;
    }

    public DetailsType getDetailsType() {
        return mDetailsType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
    public String getDetailStatusName(){
        return  mDetailStatusName;
    }

    public int getCostFractionDigits() {
        return mCostFractionDigits;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Package-private, like many of the setters here, so only code in this package can fill these
     * fields.
     */
    void setSrdID(String id) {
        mSrdId = id;
    }



    void setRequestID(String id) {
        mRequestId = id;
    }

    void setOrderId(String id) {
        mOrderId = id;
    }

    void setOrderDescription(String desc) {
        mOrderDescription = desc;
    }

    void setOriginRequestId(String id) {
        mOriginRequestId = id;
    }

    void setRequestTitle(String title) {
        mRequestTitle = title;
    }

    void setRequestedForFullName(String name){mRequestedForFullName=name;}

    void setRequestedByFullName(String name){mRequestedByFullName=name;}

    void setRequestedForLogin(String name) {
        mRequestedForLogin = name;
    }

    void setRequestedForEMail(String name) {
        mRequestedForEMail = name;
    }

    void setRequestedForPhone(String name) {
        mRequestedForPhone = name;
    }

    void setmRequestedForCompany(String company) {
        mRequestedForCompany = company;
    }


    void setRequesterProfile(SocialProfileVO profile) {
        mRequesterProfile = profile;
    }

    /**
     * Setting 0 makes getTurnAroundTimeToDisplay return null.
     */
    void setTurnAroundTime(long time) {
        mTurnAroundTime = time;
    }

    void setTurnAroundTimeUnits(int units) {
        mTurnAroundTimeUnits = units;
    }

    void setTurnAroundTimeToDisplay(String timeDisplay) {
        mTurnAroundTimeToDisplay = timeDisplay;
    }

    void setSubmittedTime(long submittedTime) {
        mSubmittedTime = submittedTime;
    }

    void setmSubmittedTimeApproval(long submittedTime) {
        mSubmittedTimeApproval = submittedTime;
    }



    /**
     * The Long is unboxed into a primitive field, so a null argument throws NullPointerException.
     */
    void setCompletionTime(Long completionTime) {
        mCompletionDate = completionTime;
    }

    void setDateRequired(Long requiredTime) {
        mDateRequired = requiredTime;
    }

    void setExpectedCompletionTime(Long expectedCompletionTime) { mExpectedCompletionTime = expectedCompletionTime; }



    void setNeedsAttention(boolean needsAttention) {
        this.mNeedsAttention = needsAttention;
    }


    void setStatusCode(Integer statusCode){
        this.mStatusCode=statusCode;
    }

    void setStatusReason(String status){
        this.mStatusReason=status;
    }

    // Only the first urgency set is kept.
    public void setUrgency(String urgency) {
        // A non-null value already stored, including one read from a Parcel, blocks the
        // assignment. While the field is still null any call sets it, even a call with null, and
        // that leaves it open for later calls.
        if(mUrgency!=null)return;
        this.mUrgency = urgency;
    }

    void setRequestDescription(String requestDescription) {
        this.mRequestDescription = requestDescription;
    }

    void setQuantity(int quantity) {
        this.mQuantity = quantity;
    }

    public void setApproversCount(int approversCount) {
        this.mApproversCount = approversCount;
    }

    void setCommentsCount(int commentsCount) {
        this.mCommentsCount = commentsCount;
    }

    void setAttachmentsCount(int attachmentsCount) {
        this.mAttachmentsCount = attachmentsCount;
    }

    /**
     * Stores the given list as is; the separate approver count is not updated here.
     */
    public void setApprovers(List<Approver> approvers) {
        this.mApprovers = approvers;
    }

    void setActivityLogs(List<ServiceRequestActivityLog> activityLogs) {
        this.mActivityLogs = activityLogs;
    }

    /**
     * Counts the logs whose notes are non-null and non-empty, then replaces mCommentsCount with
     * that number. For logs with notes "x", "" and null it stores 1. It walks the list held at
     * call time, so the logs must be set before calling it.
     */
    public void updateCommentCountFromLogs(){
        int count = 0;
        for(ActivityLogBase ar:mActivityLogs){
            if(ar.getNotes()!=null && ar.getNotes().length()>0){
                count+=1;
            }
        }
        mCommentsCount=count;
    }

    public void updateAttachmentCountFromLogs(){
        // Replaces the stored count with the list size, so a count set earlier or read from the
        // Parcel is overwritten.
        mAttachmentsCount= mActivityLogAttachments.size();
    }

    public void setMoreDetailPairs(List<MoreDetailsPair> moreDetailPairs) {
        this.mMoreDetailPairs = moreDetailPairs;
    }

    void setActivityLogAttachments(List<ServiceRequestActivityLogAttachment> activityLogAttachments) {
        // A null argument clears the list held now instead of storing null, which keeps the field
        // non-null. Because lists are stored without copying, that clear also empties a list a
        // caller passed in earlier.
        if(activityLogAttachments==null){
            mActivityLogAttachments.clear();
            return;
        }
        mActivityLogAttachments = activityLogAttachments;
    }

    void setCostValue(Double costValue) {
        mCostValue = costValue;
    }

    void setCostCurrencyCode(String costCurrencyCode) {
        mCostCurrencyCode = costCurrencyCode;
    }

    public void setDetailsType(DetailsType type) {
        mDetailsType = type;
    }

    void setApprovalId(String id) {
        mApprovalId = id;
    }

    public void setApprovalStatus(String approvalStatus) {
        mApprovalStatus = approvalStatus;
    }

    void setApplication(String application) {
        mApplication = application;
    }

    void setComments(CommentVO[] comments) {
        mComments = comments;
    }

    void setDetailsId(String id) {
        mDetailsId = id;
    }

    void setLastUpdatedTime(long time) {
        mLastUpdateTime = time;
    }

    void setImageUrl(String url) {
        mImageUrl = url;
    }
    void setDetailStatusName(String status){
        mDetailStatusName=status;
    }

    public String getBundleId() {
        return mBundleId;
    }

    public void setBundleId(String bundleId) {
        mBundleId = bundleId;
    }

    public String getBundleName() {
        return mBundleName;
    }

    public void setBundleName(String bundleName) {
        mBundleName = bundleName;
    }

    public String getDisplayId() {
        return mDisplayId;
    }

    public void setDisplayId(String displayId) {
        mDisplayId = displayId;
    }

    public void setCostFractionDigits(int costFractionDigits) {
        mCostFractionDigits = costFractionDigits;
    }

    public List<String> getAvailableActions(){
        return mAvailableActions;
    }
    public void setAvailableActions(List<String> actions){

        mAvailableActions=actions;
    }

    /**
     * Not parcelled, so it is null on a copy rebuilt from a Parcel.
     */
    private String serviceId;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setCanRequestAgain(boolean canAgain){
        canRequestAgain=canAgain;
    }


    /**
     * Returns true at once for SB_REQUEST. Otherwise the application string is mapped with
     * ApprovalApplication.valueOfSafe and compared with sbe_request, so a REQUEST or APPROVAL item
     * can still count as SB through its application.
     */
    public boolean isSbe() {
        if(mDetailsType == DetailsType.SB_REQUEST) {
            return true;
        }
        ApprovalApplication app = ApprovalApplication.valueOfSafe(mApplication);
        return app == ApprovalApplication.sbe_request;
    }

    public void setExternalSource(String externalSource) {
        this.mExternalSource = externalSource;
    }

    /**
     * Decided by ServiceRequestUtils.sbImported from the external source string alone.
     */
    public boolean sbImported() {
        return ServiceRequestUtils.sbImported(mExternalSource);
    }

    public void setActingAs(String email) {
        mActingAs = email;
    }

    public String getActingAs() {
        return mActingAs;
    }

    public String getActingAsFullName() {
        return mActingAsFullName;
    }

    public void setActingAsFullName(String actingAsFullName) {
        mActingAsFullName = actingAsFullName;
    }
}
