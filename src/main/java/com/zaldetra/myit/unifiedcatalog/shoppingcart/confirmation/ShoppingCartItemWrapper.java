/*
 * Pairs an optional cart item with the kind of list row it should become, so one list can mix
 * category headers with item rows. A header carries only a name, and a normal row carries the item
 * plus an optional MyStuff name that is set after construction.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart.confirmation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

/**
 * Wrapper for shopping cart items. Need to display item categories.
 */
public class ShoppingCartItemWrapper {

    public enum ShoppingCartItemAdapterType {
        NORMAL_ITEM(0), HEADER_ITEM(1);

        /**
         * These values are returned directly as list view types, so they must stay contiguous from
         * 0.
         */
        public final int type;

        private ShoppingCartItemAdapterType(int type) {
            this.type = type;
        }
    }

    private final ShoppingCartItem mShoppingCartItem;
    private final ShoppingCartItemAdapterType mShoppingCartItemAdapterType;
    /**
     * For a header, a null name hides the title row. The field is public as well as exposed
     * through a getter.
     */
    public final String mName;
    private String mMyStuffName; // MyStuff service name, relates to item

    /**
     * Header wrappers may pass a null item, and normal wrappers pass a null name; the adapter
     * reads the name only for headers.
     */
    public ShoppingCartItemWrapper(@Nullable ShoppingCartItem shoppingCartItem, @NonNull ShoppingCartItemAdapterType shoppingCartItemAdapterType, @Nullable String name) {
        mShoppingCartItem = shoppingCartItem;
        mShoppingCartItemAdapterType = shoppingCartItemAdapterType;
        mName = name;
    }

    @Nullable
    public ShoppingCartItem getShoppingCartItem() {
        return mShoppingCartItem;
    }

    @NonNull
    public ShoppingCartItemAdapterType getShoppingCartItemAdapterType() {
        return mShoppingCartItemAdapterType;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    public String getMyStuffName() {
        return mMyStuffName;
    }

    /**
     * A null value hides the description line when the row is bound.
     */
    public void setMyStuffName(String myStuffName) {
        this.mMyStuffName = myStuffName;
    }
}
