/*
 * Models a catalog profile that can be passed between Android components as a Parcel, marked as a
 * favorite, and grouped into a bundle of other profiles. The Parcel constructor and writeToParcel
 * handle every field in one fixed order, and copy duplicates every field into a new profile with
 * fresh list containers. Bundle choices are kept as a list of removed item ids alongside
 * bundledServices. setupOptionalItems seeds that list from each child's optional flags, and
 * onBundleItemChosen updates it as items are toggled. isBundleItemRemoved and
 * isBundleServicesEmpty read the list. Equality and hashing depend on id alone.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldetra.myit.components.favorite.FavoriteModel;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SbeProfile implements Parcelable, FavoriteModel {

    private String id;
    private String name;
    private String externalUrl;
    private String description;
    private String iconUrl;
    private String requestId;
    private String createdDate;
    private String modifiedDate;
    private ProfilePrice price;
    private ProfilePrice oneTimeCost;
    private ProfilePrice recurringCost;
    private float rating;
    private int ratingCount;
    private ProfileSupplier supplier;
    /**
     * Exposed through getWorkflowId and setWorkflowId rather than accessors of its own name.
     */
    private String externalId;
    /**
     * Raw workflow string that getSBEItemType maps to an SBEItemType without regard to case.
     */
    private String externalWorkflow;
    private SbeExtData.ProvisioningTime provisioningTime;
    private List<Category> categories;
    private List<String> images;
    private List<Media> media;
    private List<DynamicField> dynamicFields;
    private List<SbeProfile> bundledServices;
    private boolean entitled;
    private boolean multiRequestBundle;
    private boolean restrictedFullCatalogView;
    private Quantity quantity;
    /**
     * Ids of bundled child profiles that are left out of the bundle. It may be null until
     * setupOptionalItems, onBundleItemChosen or the Parcel constructor creates it.
     */
    private ArrayList<String> mRemovedBundleItemList;
    /**
     * Read on bundled child profiles by setupOptionalItems: an item that is optional but not
     * included starts out in the removed list.
     */
    private boolean bundleOptional;
    private boolean bundleOptionalIncluded;
    /**
     * Zero means no quantity has been chosen yet, so getSelectedQuantity falls back to the minimum
     * of quantity.
     */
    private long selectedQuantity;
    private boolean favoriteEnabled;
    /**
     * A non-empty value is what isFavorited treats as already favorited.
     */
    private String favoriteId;
    private boolean available;
    private boolean quickRequest;
    private boolean useBundledServicesCosts;

    public SbeProfile(){

    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public SbeProfile(String id){
        this.id = id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later value. Each list is created empty first because readTypedList
     * and readList fill an existing list rather than returning one.
     */
    public SbeProfile(Parcel inputParcel){
        createdDate = inputParcel.readString();
        description = inputParcel.readString();
        iconUrl = inputParcel.readString();
        id = inputParcel.readString();
        modifiedDate = inputParcel.readString();
        name = inputParcel.readString();
        price = inputParcel.readParcelable(ProfilePrice.class.getClassLoader());
        oneTimeCost = inputParcel.readParcelable(ProfilePrice.class.getClassLoader());
        recurringCost = inputParcel.readParcelable(ProfilePrice.class.getClassLoader());
        rating = inputParcel.readFloat();
        ratingCount = inputParcel.readInt();
        supplier = inputParcel.readParcelable(ProfileSupplier.class.getClassLoader());
        externalId = inputParcel.readString();
        externalWorkflow = inputParcel.readString();
        categories = new ArrayList<>();
        inputParcel.readTypedList(categories, Category.CREATOR);
        images = new ArrayList<>();
        inputParcel.readList(images, getClass().getClassLoader());
        dynamicFields = new ArrayList<>();
        inputParcel.readTypedList(dynamicFields, DynamicField.CREATOR);
        bundledServices = new ArrayList<>();
        inputParcel.readList(bundledServices, SbeProfile.class.getClassLoader());
        media = new ArrayList<>();
        inputParcel.readList(media, Media.class.getClassLoader());
        provisioningTime = inputParcel.readParcelable(SbeExtData.ProvisioningTime.class.getClassLoader());
        quantity = inputParcel.readParcelable(Quantity.class.getClassLoader());
        selectedQuantity = inputParcel.readLong();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        entitled = (inputParcel.readByte() != 0);
        multiRequestBundle = (inputParcel.readByte() != 0);
        restrictedFullCatalogView = (inputParcel.readByte() != 0);
        mRemovedBundleItemList = new ArrayList<>();
        inputParcel.readList(mRemovedBundleItemList, getClass().getClassLoader());
        bundleOptional = inputParcel.readByte() !=0;
        bundleOptionalIncluded = inputParcel.readByte() !=0;
        favoriteEnabled =  inputParcel.readByte() !=0;
        favoriteId =  inputParcel.readString();
        requestId = inputParcel.readString();
        available = inputParcel.readByte() !=0;
        quickRequest = inputParcel.readByte() !=0;
        useBundledServicesCosts = inputParcel.readByte() !=0;
        externalUrl = inputParcel.readString();
    }

    /**
     * Typed lists such as categories and dynamicFields go through writeTypedList, while images,
     * bundled profiles, media and removed ids go through writeList. These calls match the
     * readTypedList and readList calls in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createdDate);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(id);
        dest.writeString(modifiedDate);
        dest.writeString(name);
        dest.writeParcelable(price, flags);
        dest.writeParcelable(oneTimeCost, flags);
        dest.writeParcelable(recurringCost, flags);
        dest.writeFloat(rating);
        dest.writeInt(ratingCount);
        dest.writeParcelable(supplier, flags);
        dest.writeString(externalId);
        dest.writeString(externalWorkflow);
        dest.writeTypedList(categories);
        dest.writeList(images);
        dest.writeTypedList(dynamicFields);
        dest.writeList(bundledServices);
        dest.writeList(media);
        dest.writeParcelable(provisioningTime, flags);
        dest.writeParcelable(quantity, flags);
        dest.writeLong(selectedQuantity);
        dest.writeByte(entitled ? (byte) 1 : (byte) 0);
        dest.writeByte(multiRequestBundle ? (byte) 1 : (byte) 0);
        dest.writeByte(restrictedFullCatalogView ? (byte) 1 : (byte) 0);
        dest.writeList(mRemovedBundleItemList);
        dest.writeByte(bundleOptional ? (byte) 1 : (byte) 0);
        dest.writeByte(bundleOptionalIncluded ? (byte) 1 : (byte) 0);
        dest.writeByte(favoriteEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(favoriteId);
        dest.writeString(requestId);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeByte((byte) (quickRequest ? 1 : 0));
        dest.writeByte((byte) (useBundledServicesCosts ? 1 : 0));
        dest.writeString(externalUrl);
    }

    public boolean isQuickRequest() {
        return quickRequest;
    }

    public boolean getUseBundledServicesCosts() {
        return useBundledServicesCosts;
    }

    /**
     * Matches externalWorkflow ignoring case, so "srm" and "SRM" both give SRM. A null or
     * unrecognised value gives NORMAL.
     */
    public SBEItemType getSBEItemType()
    {
        if (externalWorkflow != null) {

            if (externalWorkflow.equalsIgnoreCase("LINK")) {
                return SBEItemType.LINK;
            } else if (externalWorkflow.equalsIgnoreCase("SRM")) {
                return SBEItemType.SRM;
            } else if (externalWorkflow.equalsIgnoreCase("CLM")) {
                return SBEItemType.CLM;
            } else {
                return SBEItemType.NORMAL;
            }

        } else {
            return SBEItemType.NORMAL;
        }
    }

    public boolean isEntitled() {
        return entitled;
    }

    public boolean isBundleOptional() {
        return bundleOptional;
    }

    public boolean isBundleOptionalIncluded() {
        return bundleOptionalIncluded;
    }

    /**
     * Lazily fills and stores selectedQuantity from the quantity minimum. For example, with a
     * minimum of 1, an unset value of 0 becomes 1. When selectedQuantity is 0, quantity must be
     * non-null or the call throws.
     */
    public long getSelectedQuantity() {

        if (selectedQuantity == 0) {
            selectedQuantity = getQuantity().getMin();
        }

        return selectedQuantity;
    }

    public void setSelectedQuantity(long quantity) {
        selectedQuantity = quantity;
    }

    public boolean isMultiRequestBundle() {

        return multiRequestBundle;
    }

    public void setMultiRequestBundle(boolean multiRequestBundle) {

        this.multiRequestBundle = multiRequestBundle;
    }

    public boolean isRestrictedFullCatalogView() {
        return restrictedFullCatalogView;
    }

    public void setRestrictedFullCatalogView(boolean restrictedFullCatalogView) {
        this.restrictedFullCatalogView = restrictedFullCatalogView;
    }

    public Quantity getQuantity() {

        return quantity;
    }

    public void setQuantity(Quantity quantity) {

        this.quantity = quantity;
    }

    public ProfilePrice getOneTimeCost() {
        return oneTimeCost;
    }

    public void setOneTimeCost(ProfilePrice oneTimeCost) {
        this.oneTimeCost = oneTimeCost;
    }

    public ProfilePrice getRecurringCost() {
        return recurringCost;
    }

    public void setRecurringCost(ProfilePrice recurringCost) {
        this.recurringCost = recurringCost;
    }

    public void setProvisioningTime(SbeExtData.ProvisioningTime provisioningTime) {
        this.provisioningTime = provisioningTime;
    }

    public List<SbeProfile> getBundledServices() {
        return bundledServices;
    }

    public void setBundledServices(List<SbeProfile> bundledServices) {
        this.bundledServices = bundledServices;
    }

    public List<DynamicField> getDynamicFields() {
        return dynamicFields;
    }

    public void setDynamicFields(List<DynamicField> dynamicFields) {
        this.dynamicFields = dynamicFields;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProfilePrice getPrice() {
        return price;
    }

    public void setPrice(ProfilePrice price) {
        this.price = price;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public ProfileSupplier getSupplier() {
        return supplier;
    }

    public void setSupplier(ProfileSupplier supplier) {
        this.supplier = supplier;
    }

    /**
     * Backed by the externalId field.
     */
    public String getWorkflowId() {
        return externalId;
    }

    public void setWorkflowId(String workflowId) {
        this.externalId = workflowId;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public SbeExtData.ProvisioningTime getProvisioningTime() {
        return provisioningTime;
    }

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public ArrayList<String> getRemovedBundleItemList() {
        return  mRemovedBundleItemList;
    }

    /**
     * Exact, case-sensitive match of the child's id against the removed ids, so the removed list
     * must be non-null here.
     */
    public boolean isBundleItemRemoved(SbeProfile sbeProfile) {
        return mRemovedBundleItemList.contains(sbeProfile.getId());
    }

    public void setRemovedBundleItemList(ArrayList<String> removedBundleItemList) {
        mRemovedBundleItemList = removedBundleItemList;
    }

    /**
     * Keeps the removed list in step with a checkbox. A checked item ends up with its id taken
     * out, and an unchecked item ends up with its id added at the end of the list.
     */
    public void onBundleItemChosen(SbeProfile sbeProfile, boolean isChecked) {

        if (mRemovedBundleItemList == null) {
            mRemovedBundleItemList = new ArrayList<>();
        }

        // Finds an entry equal to the id ignoring case and removes the id before deciding whether
        // to add it back.
        for (String profileId : mRemovedBundleItemList) {
            if (profileId.equalsIgnoreCase(sbeProfile.getId())) {
                mRemovedBundleItemList.remove(sbeProfile.getId());
                // Stopping right after the removal is required, because continuing the for-each
                // over a list that was just changed would throw ConcurrentModificationException.
                break;
            }
        }

        if (!isChecked) {
            mRemovedBundleItemList.add(sbeProfile.getId());
        }
    }

    /**
     * Resets the removed list to the ids of optional children that are not included by default.
     * With children A (optional, not included) and B (optional, included), the list becomes [A].
     */
    public void setupOptionalItems() {

        // The flag is true when bundledServices is null, and in that case the method returns early
        // and leaves the existing removed list untouched.
        final boolean hasBundledServices = bundledServices == null;

        if (hasBundledServices) {
            return;
        }

        // A new list replaces any earlier one, so selections made before this call are discarded.
        mRemovedBundleItemList = new ArrayList<>();
        for (SbeProfile sbeProfile : bundledServices) {
            if (sbeProfile.bundleOptional && !sbeProfile.bundleOptionalIncluded) {
                mRemovedBundleItemList.add(sbeProfile.getId());
            }
        }
    }

    /**
     * Returns true only when every bundled child's id matches a removed id, ignoring case. For
     * example, children [A, B] with removed [a, b] gives true, while removed [A] gives false. An
     * empty bundle also gives true, but a null bundle or a null removed list gives false.
     */
    public boolean isBundleServicesEmpty() {

        final boolean hasBundledServices = bundledServices == null || mRemovedBundleItemList == null;

        if (hasBundledServices) {
            return false;
        }

        for (SbeProfile profile : bundledServices) {

            boolean isItemRemoved = false;

            for (String removedItemId : mRemovedBundleItemList) {

                if (profile.getId().equalsIgnoreCase(removedItemId)) {
                    isItemRemoved = true;
                    break;
                }
            }

            if (!isItemRemoved) {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @param favoriteEnabled Boolean value indicating whether favoriting is enabled
     */
    @Override
    public void setFavoriteEnabled(boolean favoriteEnabled) {
        this.favoriteEnabled = favoriteEnabled;
    }

    /**
     *
     * @return boolean value indicating whether favoriting is enabled
     */
    @Override
    public boolean isFavoriteEnabled(){
        return this.favoriteEnabled;
    }

    /**
     *
     * @return the id of this favorite
     */
    @Override
    public String getFavoriteId(){
        return this.favoriteId;
    }

    /**
     *
     * @param id Sets the id of this favorite
     */
    @Override
    public void setFavoriteId(String id){
        this.favoriteId = id;
    }

    /**
     * Indicates whether or not this profile is already a favorite
     * @return true if the profile has a favorite id, false otherwise
     */
    @Override
    public boolean isFavorited() {

        // TextUtils.isEmpty treats null and an empty favoriteId alike, so both read as not
        // favorited.
        return !TextUtils.isEmpty(favoriteId);
    }

    /**
     * Two profiles are equal when both ids are null or the ids are equal, whatever their other
     * fields hold. Comparing getClass keeps a subclass instance from equalling a plain SbeProfile.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        SbeProfile that = (SbeProfile) o;

        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    /**
     * Agrees with equals by hashing only id, with a null id hashing to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    private boolean hasBundledItems() {
        return bundledServices != null && bundledServices.size() > 0;
    }

    /**
     * Returns true at the first bundled child that is both unavailable and optional. It returns
     * false for a null or empty bundle.
     */
    public boolean hasUnavailableOptionalBundledItems() {
        if (hasBundledItems()) {
            for (SbeProfile profile : bundledServices) {
                if (!profile.isAvailable() && profile.isBundleOptional()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always returns a new list, which is empty when no child is both unavailable and optional. It
     * uses the same test as hasUnavailableOptionalBundledItems.
     */
    public List<SbeProfile> getUnavailableOptionalBundledItems() {

        List<SbeProfile> unavailableItems = new ArrayList<>();
        if (hasUnavailableOptionalBundledItems()) {
            for (SbeProfile profile : bundledServices) {
                if (!profile.isAvailable() && profile.isBundleOptional()) {
                    unavailableItems.add(profile);
                }
            }
        }

        return unavailableItems;
    }

    /**
     * Lists get new containers holding the same element objects, and price, supplier, quantity and
     * provisioningTime are shared references. Adding to or removing from a copied list leaves the
     * original alone, but changing a shared element shows in both profiles.
     */
    public static SbeProfile copy(SbeProfile original) {

        SbeProfile copy = new SbeProfile();

        if (original.categories != null)
            copy.categories = new ArrayList<>(original.categories);

        if (original.media != null)
            copy.media = new ArrayList<>(original.media);

        if (original.images != null)
            copy.images = new ArrayList<>(original.images);

        copy.createdDate = original.createdDate;
        copy.description = original.description;
        copy.iconUrl = original.iconUrl;
        copy.id = original.id;
        copy.modifiedDate = original.modifiedDate;
        copy.name = original.name;
        copy.price = original.price;
        copy.oneTimeCost = original.oneTimeCost;
        copy.recurringCost = original.recurringCost;
        copy.rating = original.rating;
        copy.ratingCount = original.ratingCount;
        copy.supplier = original.supplier;
        copy.externalId = original.externalId;
        copy.externalWorkflow = original.externalWorkflow;
        copy.externalUrl = original.externalUrl;

        if (original.dynamicFields != null)
            copy.dynamicFields = new ArrayList<>(original.dynamicFields);

        if (original.bundledServices != null)
            copy.bundledServices = new ArrayList<>(original.bundledServices);

        copy.provisioningTime = original.provisioningTime;
        copy.quantity = original.quantity;
        copy.entitled = original.entitled;
        copy.multiRequestBundle = original.multiRequestBundle;
        copy.restrictedFullCatalogView = original.restrictedFullCatalogView;

        if (original.mRemovedBundleItemList != null)
            copy.mRemovedBundleItemList = new ArrayList<>(original.mRemovedBundleItemList);

        copy.bundleOptional = original.bundleOptional;
        copy.bundleOptionalIncluded = original.bundleOptionalIncluded;
        copy.available = original.available;
        copy.favoriteEnabled = original.favoriteEnabled;
        copy.quickRequest = original.quickRequest;
        copy.useBundledServicesCosts = original.useBundledServicesCosts;
        copy.requestId = original.requestId;
        copy.selectedQuantity = original.selectedQuantity;
        copy.favoriteId = original.favoriteId;

        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds profiles through the Parcel constructor. The bundled child profiles written by
     * writeList are also read back through this creator.
     */
    public static final Parcelable.Creator<SbeProfile> CREATOR = new Parcelable.Creator<SbeProfile>(){

        @Override
        public SbeProfile createFromParcel(Parcel source) {
            return new SbeProfile(source);
        }

        @Override
        public SbeProfile[] newArray(int size) {
            return new SbeProfile[size];
        }
    };

    /**
     * NORMAL also covers a null or unrecognised externalWorkflow value.
     */
    public enum SBEItemType
    {
        NORMAL,
        SRM,
        LINK,
        CLM
    }
}
