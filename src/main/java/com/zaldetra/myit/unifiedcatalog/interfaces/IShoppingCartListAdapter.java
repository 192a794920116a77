package com.zaldetra.myit.unifiedcatalog.interfaces;

import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

/**
 * Interface for the Adapter of the ShoppingCartListFragment, used to notify about the selected row
 */
public interface IShoppingCartListAdapter {
    /**
     * Called when the quantity of a cart row is tapped.
     */
    void onRowQtyPressed(ShoppingCartItem item);
}
