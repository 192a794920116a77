/*
 * Builds an order from request ids and an optional title. The ids come from a single id, a
 * ready-made list or the cart items that carry one.
 */
package com.zaldetra.myit.data.model.request.unifiedcatalog;

import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

import java.util.ArrayList;
import java.util.List;

public class CreateOrderRequest {
    public List<String> requestIds = new ArrayList<>();
    public String title;

    /**
     * Adds the single id even if it is null.
     */
    public CreateOrderRequest(String requestId, String title) {
        this.requestIds.add(requestId);
        this.title = title;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show in the request. The title stays
     * null.
     */
    public CreateOrderRequest(List<String> requestIds) {
        this.requestIds = requestIds;
    }

    /**
     * Items whose getRequestId returns null are skipped, so three items with one null id give two
     * ids. An empty cart gives an empty list.
     */
    public CreateOrderRequest(List<ShoppingCartItem> shoppingCartItems, String title) {
        for (ShoppingCartItem shoppingCartItem : shoppingCartItems) {
            if (shoppingCartItem.getRequestId() != null) {
                requestIds.add(shoppingCartItem.getRequestId());
            }
        }
        this.title = title;
    }
}
