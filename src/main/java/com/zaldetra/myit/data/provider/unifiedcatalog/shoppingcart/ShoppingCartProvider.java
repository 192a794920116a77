/*
 * Declares the asynchronous cart operations: each returns nothing and delivers its result or an
 * ErrorCode through the DataListener passed first. ShoppingCartNetworkProvider and
 * ShoppingCartManager both implement it, and the manager forwards most calls to a network
 * instance.
 */
package com.zaldetra.myit.data.provider.unifiedcatalog.shoppingcart;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.request.AlterRequest;
import com.zaldetra.myit.data.model.response.AlterRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCart;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartSbeItemData;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.UpdateCartResponse;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

import java.util.List;

/**
 * The interface is used for implementing common operations with shopping cart items.
 * You could use manager or network implementation to perform defined below operations.
 *
 */
public interface ShoppingCartProvider {

    void shoppingCarts(DataListener<ShoppingCart[]> listener);

    /**
     * Cart entries joined with catalog profiles; the manager supports this and the network
     * provider throws.
     */
    void shoppingCartItems(DataListener<List<ShoppingCartItem>> listener);

    /**
     * The raw cart; the network provider supports this and the manager throws.
     */
    void shoppingCart(DataListener<ShoppingCart> listener);

    void deleteShoppingCart(DataListener<Void> listener);

    void deleteShoppingCartItem(DataListener<Void> listener, String id);

    /**
     * The network implementation delivers the id of the newly added entry.
     */
    void addShoppingCartItem(DataListener<String> listener, ShoppingCartSbeItemData data);

    void updateShoppingCartItem(DataListener<UpdateCartResponse> listener, String id, ShoppingCartSbeItemData data);

    /**
     * The network implementation maps a 400 status to FORBIDDEN and other failing statuses to
     * SERVICE_UNAVAILABLE.
     */
    void request(DataListener<RequestResponse> listener, Request requestModel);

    void alterRequest(DataListener<AlterRequestResponse> listener, String requestId, AlterRequest alterRequest);

    void alterBundleRequest(DataListener<AlterRequestResponse> listener, String requestId, AlterRequest alterBundleRequest);

}
