/*
 * Models a user's cart as a list of wrapper items, plus id, tenant, dates, title and a default
 * flag. Only the item list crosses a Parcel, so after unparcelling the other fields keep their
 * Java defaults.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.spice.util.JsonContainer;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Shopping Cart object model
 */
public class ShoppingCart implements Parcelable {

    /**
     * Starts as an empty list, so readList in the Parcel constructor has a list to append into.
     */
    private List<ShoppingCartWrapperItem> items = new ArrayList<>();

    private String id;
    /**
     * "default" is a Java keyword, so Gson maps that JSON key onto this field instead.
     */
    @SerializedName("default")
    private boolean defaultValue;
    private String tenantId;
    private long createDate;
    private long modifiedDate;
    private String title;

    private ShoppingCart (Parcel parcel){
        // Appends the parcelled items to items, using the JsonContainer class loader to resolve
        // the element classes.
        parcel.readList(items, JsonContainer.class.getClassLoader());
    }

    /**
     * Returns list of items
     * @return shopping cart items
     */
    public List<ShoppingCartWrapperItem> getItems() {
        // Returns the live list, so callers' changes alter this cart.
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
    }

    public static Creator<ShoppingCart> CREATOR = new Creator<ShoppingCart>(){

        public ShoppingCart createFromParcel(Parcel source) {
            return new ShoppingCart(source);
        }

        public ShoppingCart[] newArray(int size) {
            return new ShoppingCart[size];
        }
    };

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public String getTitle() {
        return title;
    }
}
