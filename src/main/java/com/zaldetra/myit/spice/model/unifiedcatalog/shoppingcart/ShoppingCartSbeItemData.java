/*
 * Describes one catalog item stored in a shopping cart: id, external id, source type, on-behalf-of
 * user or users, quantity, removed bundle members and two maps of request ids. It is built from a
 * ShoppingCartItem, from explicit values, or from a Parcel, and the Parcel constructor must read
 * fields in the order writeToParcel writes them. Both non-Parcel constructors set the source type
 * to SBE and seed oboUsers with the single oboUser.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.vo.OBOPerson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shopping Cart service / Bundle item data object model
 */
public class ShoppingCartSbeItemData implements Parcelable {

    private String id;
    
    /** Bundle ID for bundle items, otherwise the item ID */
    private String externalId;
    
    /**
     * Final and assigned exactly once in each constructor, so no setter can change the source type
     * or the primary on-behalf-of user.
     */
    private final CatalogSourceType sourceType;
    private final OBOPerson oboUser;
    private List<OBOPerson> oboUsers;
    /** Item quantity */
    private long quantity;
    
    /** List of bundle IDs that have been removed from selection */
    private List<String> removedBundleItems;
    
    /**
     * LinkedHashMap keeps insertion order; constructors or setters may replace it with another
     * map.
     */
    private Map<String, String> requestIds = new LinkedHashMap<>();
    
    private Map<String, String> bundleRequestIds = new LinkedHashMap<>();

    public String getId() {
		return id;
	}

	public List<OBOPerson> getOboUsers() {
		return oboUsers;
	}

	public void setOboUsers(List<OBOPerson> oboUsers) {
		this.oboUsers = oboUsers;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(id);
        // Stores the enum ordinal, with -1 standing for null, so the sending and receiving side
        // need the same CatalogSourceType declaration order.
        dest.writeInt(sourceType == null?-1:sourceType.ordinal());
        dest.writeString(externalId);
        dest.writeParcelable(oboUser, flags);
        // A null list is replaced by an empty one before writing, which changes this object, so
        // the reader always gets a list.
        if (null == oboUsers)
        {
        	oboUsers = new ArrayList<>();
        }
        dest.writeList(oboUsers);
        dest.writeLong(quantity);
        if (null == removedBundleItems)
        {
        	removedBundleItems = new ArrayList<String>();
        }
        dest.writeList(removedBundleItems);
        // The cast requires a Serializable map; the LinkedHashMap defaults qualify, but a
        // non-Serializable map set through a setter throws ClassCastException here.
        dest.writeSerializable((Serializable)requestIds);
        dest.writeSerializable((Serializable)bundleRequestIds);
    }
    
    protected ShoppingCartSbeItemData(Parcel source)
    {
    	id = source.readString();
        int tmpSourceType = source.readInt();
        // Reverses the write: -1 becomes null, any other value indexes values(), for example 0
        // gives the first declared constant.
        sourceType = tmpSourceType == -1 ? null : CatalogSourceType.values()[tmpSourceType];
        externalId = source.readString();
        oboUser = source.readParcelable(OBOPerson.class.getClassLoader());
        oboUsers = new ArrayList<OBOPerson>();
        // Fills a fresh list, using this class's loader to resolve the parcelled OBOPerson
        // elements.
        source.readList(oboUsers, getClass().getClassLoader());
        quantity = source.readLong();
        removedBundleItems = new ArrayList<String>();
        source.readList(removedBundleItems, getClass().getClassLoader());
        @SuppressWarnings("unchecked")
        Map<String, String> readSerializable = (Map<String, String>)source.readSerializable();
        requestIds = readSerializable;
        @SuppressWarnings("unchecked")
        Map<String,String> readSerializable2 = (Map<String, String>)source.readSerializable();
        bundleRequestIds = readSerializable2;
    }
	
	public ShoppingCartSbeItemData(ShoppingCartItem item, OBOPerson oboUser)
	{
		this.id = item.getId();
		// Bundle items use their bundle id as external id; for example bundle id "b1" gives "b1",
		// and a null bundle id falls back to the item id.
		if (item.getBundleId() != null) {
			this.externalId = item.getBundleId();
		}
		else {
			this.externalId = this.id;
		}
		this.oboUser = oboUser;
		this.oboUsers = new ArrayList<>();
		// oboUsers starts with exactly one entry, which is null when oboUser is null.
		this.oboUsers.add(this.oboUser);
		this.quantity = item.getUserSelectedQuantity();
        // Lists and maps are stored as returned by the item's getters; this constructor makes no
        // copies.
        this.removedBundleItems = item.getRemovedBundleItems();
        this.bundleRequestIds = item.getBundleRequestIds();
        this.requestIds = item.getRequestIds();
		sourceType = CatalogSourceType.SBE;

	}

	/**
	 * Leaves both request-id maps as the empty LinkedHashMaps from the field initialisers, and
	 * uses ID as the external id.
	 */
	public ShoppingCartSbeItemData(String ID, OBOPerson oboUser, long quantity, List<String> removedBundleItems)
	{
		this.id = ID;
		this.externalId = this.id;
		sourceType = CatalogSourceType.SBE;
		this.oboUser = oboUser;
		this.oboUsers = new ArrayList<>();
		this.oboUsers.add(this.oboUser);
		this.quantity = quantity;
		this.removedBundleItems = removedBundleItems;
	}

	public String getExternalId()
	{
		return externalId;
	}

	public long getQuantity()
	{
		return quantity;
	}

	/**
	 * Returns the same list as getRemovedBundleItems.
	 */
	public List<String> getRemovedBundleIdList() {
		return removedBundleItems;
	}

	public OBOPerson getOboUser()
	{
		return oboUser;
	}

	public void setRequestIds(Map<String, String> requestIds) {
		this.requestIds = requestIds;
	}

	public static final Parcelable.Creator<ShoppingCartSbeItemData> CREATOR = new Parcelable.Creator<ShoppingCartSbeItemData>()
    {
        @Override
        public ShoppingCartSbeItemData createFromParcel(Parcel source)
        {
            return new ShoppingCartSbeItemData(source);
        }

        @Override
        public ShoppingCartSbeItemData[] newArray(int size)
        {
            return new ShoppingCartSbeItemData[size];
        }
    };

	public List<String> getRemovedBundleItems() {
		return removedBundleItems;
	}

	public void setRemovedBundleItems(List<String> removedBundleItems) {
		this.removedBundleItems = removedBundleItems;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public Map<String, String> getRequestIds() {
		return requestIds;
	}

	public void setBundleRequestIds(Map<String, String> bundleRequestIds) {
		this.bundleRequestIds = bundleRequestIds;
	}

	public Map<String, String> getBundleRequestIds() {
		return bundleRequestIds;
	}
}
