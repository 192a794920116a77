/*
 * Wraps one cart entry, holding its item payload as a JSON string in content. getContent parses
 * that string with Gson into a ShoppingCartSbeItemData on every call, and getOboUser goes through
 * it. Parcelling carries only the raw string and metadata in a fixed order, so no JSON is parsed
 * while parcelling.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zaldetra.myit.vo.OBOPerson;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Common Shopping Cart object wrapper
 */
public class ShoppingCartWrapperItem implements Parcelable {

    private String id;
    private String tenantId;
    /**
     * JSON text that getContent parses into a ShoppingCartSbeItemData.
     */
    private String content; // <ShoppingCartSbeItemData>
    private long createDate;
    private long modifiedDate;

    /**
     * Returns service item data from Shopping Cart
     * @return shopping cart item data
     */
    public ShoppingCartSbeItemData getContent() {
    	ShoppingCartSbeItemData shoppingCartSbeItemData;
        // Parses anew each call and caches nothing, so changes made to a returned object are never
        // written back into content.
        try {
            Gson gson = new Gson();
            shoppingCartSbeItemData = gson.fromJson(content, ShoppingCartSbeItemData.class);
        } catch (JsonParseException e) {
            Log.d("ShoppingCartWrapperItem", "**** Shopping cart data has wrong format: " + e.getMessage());
            shoppingCartSbeItemData = null;
        }
        return shoppingCartSbeItemData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tenantId);
        dest.writeString(content);
        dest.writeLong(createDate);
        dest.writeLong(modifiedDate);
    }

    public static final Parcelable.Creator<ShoppingCartWrapperItem> CREATOR = new Parcelable.Creator<ShoppingCartWrapperItem>()
    {
        @Override
        public ShoppingCartWrapperItem createFromParcel(Parcel source)
        {
            return new ShoppingCartWrapperItem(source);
        }

        @Override
        public ShoppingCartWrapperItem[] newArray(int size)
        {
            return new ShoppingCartWrapperItem[size];
        }
    };

    /**
     * A no-argument constructor, used where an empty wrapper is needed outside parcelling.
     */
    public ShoppingCartWrapperItem (){}
    
    protected ShoppingCartWrapperItem(Parcel source){
        id = source.readString();
        tenantId = source.readString();
        content = source.readString();
        createDate = source.readLong();
        modifiedDate = source.readLong();
    }

    public String getId() {
        return id;
    }

    /**
     * Parses content again and needs it to parse, because getContent's null result is dereferenced
     * here.
     */
    public OBOPerson getOboUser(){
        return getContent().getOboUser();
    }
}
