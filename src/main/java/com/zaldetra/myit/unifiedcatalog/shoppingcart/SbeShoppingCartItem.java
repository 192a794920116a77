/*
 * A cart entry that wraps an SbeProfile together with per-cart state: status and failure reason,
 * chosen quantity, on-behalf-of people, request, order and cart ids, and bundle links such as
 * parent id, child entries and removed bundle items. Costs, name, icon, quantity limits and
 * availability are read through from the profile, while the cart state lives in fields. It is
 * Parcelable, and the Parcel constructor must read fields in exactly the order writeToParcel
 * writes them. Equality and hashing use only the cart item id, so two entries without one compare
 * equal.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.ProfilePrice;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.QuestionnaireRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Submit;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import com.zaldetra.myit.vo.OBOPerson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SbeShoppingCartItem implements ShoppingCartItem {

    /**
     * Also used by the Parcel constructor to rebuild the nested child entries in
     * mShoppingCartBundleItems.
     */
    public static final Parcelable.Creator<SbeShoppingCartItem> CREATOR = new Parcelable.Creator<SbeShoppingCartItem>() {
        @Override
        public SbeShoppingCartItem createFromParcel(Parcel source) {
            return new SbeShoppingCartItem(source);
        }

        @Override
        public SbeShoppingCartItem[] newArray(int size) {
            return new SbeShoppingCartItem[size];
        }
    };
    // Bundled services without the ones the user removed
    private List<SbeProfile> mBundleServices;
    // Ids of bundle items removed by the user
    private List<String> mRemovedBundleItems;
    /**
     * Child cart entries of a bundle, written and read recursively as a typed list of this same
     * class.
     */
    private List<SbeShoppingCartItem> mShoppingCartBundleItems;
    private SbeProfile mSbeProfile;
    private Status mStatus;
    private String mFailReason;
    private Quantity mBundleQuantity;
    private Submit mSubmitResponse;
    private QuestionnaireRequestResponse mQuestionnaireResponse;
    private String mRequestId;
    private String mOrderId;
    private OBOPerson mOboUser;
    private List<OBOPerson> mOboUsers;
    // Keeps track of which Index item is in the cart
    private int mCartIndex;
    /**
     * The only field used by equals and hashCode.
     */
    private String mCartItemId;
    private boolean mUserChanged;
    /**
     * The count the user chose. 0 means not set, and getSelectedQuantity then reloads it from the
     * profile.
     */
    private long mQuantity;
    private boolean mAnswerChanged;
    private String mBundleId;
    private String mShoppingCartParentId;
    private String mParentBundleName;
    // Map of bundleItemId's and RequestIds
    private Map<String, String> mRequestIds;
    /**
     * Keyed by this item's getRequestId() at the time of the call, with the bundle's request id as
     * the value.
     */
    private Map<String, String> bundleRequestIds;

    /**
     * A null profile is rejected at once because most getters dereference it. The quantity starts
     * at the profile's selected quantity. The removed-items list is copied into a new list only
     * when the profile has one. Otherwise it stays null, and getBundledServices then returns the
     * profile's full bundle list.
     */
    public SbeShoppingCartItem(final SbeProfile sbeProfile) {
        if (sbeProfile == null) {
            throw new NullPointerException("SbeProfile can't be null!");
        }
        mSbeProfile = sbeProfile;
        mFailReason = "";
        mStatus = Status.INITIAL;
        mQuantity = mSbeProfile.getSelectedQuantity();
        final ArrayList<String> removedItemList = mSbeProfile.getRemovedBundleItemList();
        if (removedItemList != null) {
            mRemovedBundleItems = new ArrayList<>();
            mRemovedBundleItems.addAll(removedItemList);
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so any change must be made to
     * both. The lists always come back non-null, even when empty. mCartIndex, mUserChanged,
     * mAnswerChanged and the mBundleServices cache are not in the parcel and hold their defaults
     * afterwards.
     */
    public SbeShoppingCartItem(Parcel in) {
        mSbeProfile = in.readParcelable(SbeProfile.class.getClassLoader());
        mBundleQuantity = in.readParcelable(SbeProfile.class.getClassLoader());
        mStatus = (Status) in.readSerializable();
        mFailReason = in.readString();
        mSubmitResponse = in.readParcelable(Submit.class.getClassLoader());
        mQuestionnaireResponse = in.readParcelable(QuestionnaireRequestResponse.class.getClassLoader());
        mRequestId = in.readString();
        mOrderId = in.readString();
        mCartItemId = in.readString();
        mOboUser = in.readParcelable(OBOPerson.class.getClassLoader());
        mQuantity = in.readLong();
        mRemovedBundleItems = new ArrayList<>();
        in.readList(mRemovedBundleItems, SbeProfile.class.getClassLoader());
        mBundleId = in.readString();
        mShoppingCartBundleItems = new ArrayList<>();
        in.readTypedList(mShoppingCartBundleItems, CREATOR);
        mOboUsers = new ArrayList<>();
        in.readTypedList(mOboUsers, OBOPerson.CREATOR);
        mShoppingCartParentId = in.readString();
        mParentBundleName = in.readString();
        mRequestIds = (Map<String, String>) in.readSerializable();
        bundleRequestIds = (Map<String, String>) in.readSerializable();
    }

    @Override
    public List<SbeProfile> getBundledServices() {

        // When a removed list exists, the profile's bundled services are filtered by a
        // case-insensitive id match. For example, bundles A, B and C with removed ["b"] give [A,
        // C]. The result is cached until setRemovedBundleItems clears it, so later changes to the
        // profile's bundle list are not picked up.
        if (mRemovedBundleItems != null) {

            // Built once and cached
            if (mBundleServices == null) {
                mBundleServices = new ArrayList<>();
                final List<SbeProfile> bundledItems = mSbeProfile.getBundledServices();
                for (SbeProfile sbeProfile : bundledItems) {
                    boolean isRemovedItem = false;

                    // Is this one of the items removed by the user
                    for (String id : mRemovedBundleItems) {
                        if (sbeProfile.getId().equalsIgnoreCase(id)) {
                            isRemovedItem = true;
                            break;
                        }
                    }

                    if (!isRemovedItem) {
                        mBundleServices.add(sbeProfile);
                    }

                }
            }
            return mBundleServices;

        }
        return mSbeProfile.getBundledServices();
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public void setStatus(final Status status) {
        mStatus = status;
    }

    @Override
    public String getFailReason() {
        return mFailReason;
    }

    @Override
    public void setFailReason(final String failReason) {
        mFailReason = failReason;
    }

    @Override
    public ProfilePrice getOneTimeCost() {
        return mSbeProfile.getOneTimeCost();
    }

    @Override
    public ProfilePrice getRecurringCost() {
        return mSbeProfile.getRecurringCost();
    }

    /**
     * Returns the profile's Quantity object, whose minimum getSelectedQuantity uses for bundle
     * children.
     */
    @Override
    public Quantity getQuantity() {
        return mSbeProfile.getQuantity();
    }

    @Override
    public Quantity getBundleQuantity() {
        return mBundleQuantity;
    }

    /**
     * When mQuantity is 0, it is reloaded from the profile and returned as is. A bundle child,
     * meaning any item with a bundle id, returns the user count times the profile's minimum: 2
     * with a minimum of 5 gives 10. Any other item returns mQuantity unchanged.
     */
    @Override
    public long getSelectedQuantity() {

        if (mQuantity == 0) {
            mQuantity = mSbeProfile.getSelectedQuantity();
        } else if (isMultiRequestChild()) {
            return mQuantity * mSbeProfile.getQuantity().getMin();
        }

        return mQuantity;
    }

    /**
     * Returns the raw user count, with no reload and no multiplication.
     */
    @Override
    public long getUserSelectedQuantity() {
        return mQuantity;
    }

    /**
     * The map key is the current getRequestId(). If the request id changes later,
     * getBundleRequestId looks up a different key and finds nothing.
     */
    @Override
    public void setBundleRequestId(String requestId) {
        if (bundleRequestIds == null) {
            bundleRequestIds = new LinkedHashMap<>();
        }
        bundleRequestIds.put(getRequestId(), requestId);
    }

    @Override
    public String getBundleRequestId() {
        String bundleRequestId = null;
        if (bundleRequestIds != null) {
            bundleRequestId = bundleRequestIds.get(getRequestId());
        }
        return bundleRequestId;
    }

    @Override
    public boolean userChanged() {
        return mUserChanged;
    }

    @Override
    public void setUserChanged(boolean updated) {
        mUserChanged = updated;
    }

    @Override
    public void setAnswerChanged(boolean answerChanged) {
        mAnswerChanged = answerChanged;
    }

    @Override
    public boolean answerChanged() {
        return mAnswerChanged;
    }

    @Override
    public void setCartIndex(int index) {
        mCartIndex = index;
    }

    @Override
    public int getCartIndex() {
        return mCartIndex;
    }

    @Override
    public void setSelectedQuantity(long quantity) {
        mQuantity = quantity;
    }

    /**
     * Any non-null bundle id marks this entry as a child of a bundle.
     */
    private boolean isMultiRequestChild() {

        return getBundleId() != null;

    }

    @Override
    public List<String> getRemovedBundleItems() {
        return mRemovedBundleItems;
    }

    /**
     * Dropping the cache forces getBundledServices to rebuild from the new list. Passing null
     * returns the profile's unfiltered list.
     */
    @Override
    public void setRemovedBundleItems(List<String> removedBundleItems) {
        mRemovedBundleItems = removedBundleItems;
        mBundleServices = null;
    }

    @Override
    public SbeProfile getSbeProfile() {
        return mSbeProfile;
    }


    @Override
    public String getBundleId() {
        return mBundleId;
    }

    @Override
    public void setBundleId(String bundleId) {
        mBundleId = bundleId;
    }

    @Override
    public String getParentBundleName() {
        return mParentBundleName;
    }

    @Override
    public void setParentBundleName(final String parentBundleName) {
        mParentBundleName = parentBundleName;
    }

    @Override
    public List<SbeShoppingCartItem> getShoppingCartBundleItems() {
        return mShoppingCartBundleItems;
    }

    @Override
    public void setShoppingCartBundleItems(List<SbeShoppingCartItem> shoppingCartBundleItems) {
        mShoppingCartBundleItems = shoppingCartBundleItems;
    }

    @Override
    public void setShoppingCartParentId(String parentId) {
        mShoppingCartParentId = parentId;
    }

    @Override
    public String getShoppingCartParentId() {
        return mShoppingCartParentId;
    }

    /**
     * Created lazily, so callers never get null. getRequestId can also create it through its
     * fallback lookup.
     */
    @Override
    public Map<String, String> getRequestIds() {
        if (mRequestIds == null) {
            mRequestIds = new LinkedHashMap<>();
        }
        return mRequestIds;
    }

    @Override
    public Map<String, String> getBundleRequestIds() {
        if (bundleRequestIds == null) {
            bundleRequestIds = new LinkedHashMap<>();
        }
        return bundleRequestIds;
    }

    @Override
    public void setBundleRequestIds(Map<String, String> requestIds) {
        bundleRequestIds = requestIds;
    }

    @Override
    public String getId() {
        return mSbeProfile.getId();
    }

    /**
     * Tries three sources in order: the explicitly set mRequestId, then the profile's request id,
     * then the getRequestIds() entry keyed by the profile id.
     */
    @Override
    public String getRequestId() {
        String retVal = mRequestId;
        if (mRequestId == null) {
            retVal = mSbeProfile.getRequestId();
        }

        if (retVal != null) {
            return retVal;
        } else if (mSbeProfile != null) {
            return getRequestIds().get(mSbeProfile.getId());
        } else {
            return null;
        }
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }

    @Override
    public String getShoppingCartItemId() {
        return mCartItemId;
    }

    public void setShoppingCartItemId(String cartItemId) {
        mCartItemId = cartItemId;
    }

    @Override
    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    @Override
    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    @Override
    public String getName() {
        return mSbeProfile.getName();
    }

    @Override
    public String getIconUrl() {
        return mSbeProfile.getIconUrl();
    }

    @Override
    public OBOPerson getOboUser() {
        return mOboUser;
    }

    @Override
    public void setOboUser(OBOPerson oboUser) {
        mOboUser = oboUser;
    }

    @Override
    public List<OBOPerson> getOboUsers() {
        return mOboUsers;
    }

    @Override
    public void setOboUsers(final List<OBOPerson> oboUsers) {
        mOboUsers = oboUsers;
    }

    @Override
    public void displayCostText(TextView oneTimeCostView, TextView recurringCostView) {
        SbeUtils.displayPriceLong(oneTimeCostView, recurringCostView, mSbeProfile);
    }

    @Override
    public void displaySLAShortText(TextView textView) {
        SbeUtils.displaySLALongText(mSbeProfile.getProvisioningTime(), textView);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null removed list is replaced with an empty one before writing. This leaves the field
     * non-null here as well as after restore, so getBundledServices takes the filtering path. Both
     * maps are written as Serializable, which holds for the LinkedHashMaps this class creates.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSbeProfile, flags);
        dest.writeParcelable(mBundleQuantity, flags);
        dest.writeSerializable(mStatus);
        dest.writeString(mFailReason);
        dest.writeParcelable(mSubmitResponse, flags);
        dest.writeParcelable(mQuestionnaireResponse, flags);
        dest.writeString(mRequestId);
        dest.writeString(mOrderId);
        dest.writeString(mCartItemId);
        dest.writeParcelable(mOboUser, flags);
        dest.writeLong(mQuantity);

        if (mRemovedBundleItems == null) {
            mRemovedBundleItems = new ArrayList<>();
        }

        dest.writeList(mRemovedBundleItems);
        dest.writeString(mBundleId);
        dest.writeTypedList(mShoppingCartBundleItems);
        dest.writeTypedList(mOboUsers);
        dest.writeString(mShoppingCartParentId);
        dest.writeString(mParentBundleName);
        dest.writeSerializable((Serializable) mRequestIds);
        dest.writeSerializable((Serializable) bundleRequestIds);
    }



    /**
     * Two entries are equal only when they are the same class and have equal cart item ids, with
     * two null ids counting as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SbeShoppingCartItem that = (SbeShoppingCartItem) o;

        return !(mCartItemId != null ? !mCartItemId.equals(that.mCartItemId) : that.mCartItemId != null);

    }

    @Override
    public int hashCode() {
        return mCartItemId != null ? mCartItemId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ShoppingCartItem{" +
                "Title=" + (mSbeProfile != null ? mSbeProfile.getName() : "null") +
                 ", id=" + (mSbeProfile != null ?  mSbeProfile.getId() : "null") +
                ", mStatus=" + mStatus +
                ", mFailReason=" + mFailReason +
                ",mQuantity=" + mQuantity +
                '}';
    }

    @Override
    public void setRequestIds(final Map<String, String> requestIds) {
        mRequestIds = requestIds;
    }

    /**
     * Unavailable when the profile says so or when more than one on-behalf-of user is set. A null
     * list or a single user does not block the entry.
     */
    @Override
    public boolean available() {
        final boolean unavailable = mOboUsers != null && (mOboUsers.size() > 1);
        return mSbeProfile.isAvailable() && !unavailable;
    }

    @Override
    public boolean hasUnavailableBundledItems() {
        return mSbeProfile.hasUnavailableOptionalBundledItems();
    }

    @Override
    public List<SbeProfile> getUnavailableBundledItems() {
        return mSbeProfile.getUnavailableOptionalBundledItems();
    }

    /**
     * Counts the profile's full bundle list, so an item stays a bundle even when the user has
     * removed every child.
     */
    @Override
    public boolean isBundle() {
        return mSbeProfile.getBundledServices().size() > 0;
    }


    /**
     * Stored as is and returned by getBundleQuantity. It is also written to and read from the
     * parcel.
     */
    public void setBundleQty(Quantity qty) {
        mBundleQuantity = qty;
    }
}
