/*
 * Implements the cart provider operations by sending most calls straight to an inner network
 * provider, and builds the list of displayable cart items by joining cart entries with catalog
 * profiles. shoppingCartItems fetches the single cart through the inner provider and collects one
 * lookup id per entry that has content, preferring externalId over id. It then hands those ids to
 * profilesById, which asks the catalog provider for profiles and walks the same cart again to fill
 * an SbeShoppingCartItem for each entry whose profile came back. The cart title goes into the
 * ShoppingCartHolder singleton after the profile lookup is started or the empty list is delivered.
 * The manager's own shoppingCart throws, so callers get the raw cart through shoppingCarts or the
 * network provider instead.
 */
package com.zaldetra.myit.data.provider.unifiedcatalog.shoppingcart;

import android.support.annotation.Nullable;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.request.AlterRequest;
import com.zaldetra.myit.data.model.response.AlterRequestResponse;
import com.zaldetra.myit.data.provider.unifiedcatalog.UnifiedCatalogNetworkProvider;
import com.zaldetra.myit.data.provider.unifiedcatalog.UnifiedCatalogProvider;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCart;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartSbeItemData;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartWrapperItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.UpdateCartResponse;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.SbeShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartHolder;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartManager implements ShoppingCartProvider {

    /**
     * Inner provider that receives every pass-through call and the raw cart fetch; the constructor
     * sets it to a ShoppingCartNetworkProvider.
     */
    private ShoppingCartProvider mShoppingCartProvider;
    /**
     * Used only by profilesById, to look up catalog profiles for the cart's ids.
     */
    private UnifiedCatalogProvider mUnifiedCatalogProvider;

    public ShoppingCartManager() {
        mShoppingCartProvider = new ShoppingCartNetworkProvider();
        mUnifiedCatalogProvider = new UnifiedCatalogNetworkProvider();
    }

    @Override
    public void shoppingCarts(DataListener<ShoppingCart[]> listener) {
        mShoppingCartProvider.shoppingCarts(listener);
    }

    @Override
    public void shoppingCartItems(final DataListener<List<ShoppingCartItem>> listener) {
        // Calls the inner provider's shoppingCart, because this class's own shoppingCart throws.
        mShoppingCartProvider.shoppingCart(new DataListener<ShoppingCart>() {
            @Override
            public void onSuccess(final ShoppingCart cart) {
                // One lookup id per entry with content; for entries {externalId "x1", id "7"} and
                // {externalId null, id "9"} the list is ["x1", "9"].
                List<String> ids = new ArrayList<>();
                for (ShoppingCartWrapperItem item : cart.getItems()) {
                    if (item.getContent() == null) { // skip items without content
                        continue;
                    }
                    ShoppingCartSbeItemData content = item.getContent();
                    // This preference must match the one in profilesById, or fetched profiles
                    // would not be matched to their entries.
                    if (content.getExternalId() != null) { // prefer externalId
                        ids.add(content.getExternalId());
                    } else {
                        ids.add(content.getId());
                    }
                }

                // With no ids the catalog is not queried and an empty list is delivered at once.
                if (ids.size() > 0) {
                    profilesById(ids, cart, listener);
                } else {
                    List<ShoppingCartItem> cartItems = new ArrayList<>();
                    listener.onSuccess(cartItems);
                }
                // Runs on every successful cart fetch, whether the cart is empty or not.
                ShoppingCartHolder.getInstance().setTitle(cart.getTitle());
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // Cart fetch errors reach the caller with their original code.
                listener.onError(errorCode);
            }
        });
    }

    @Override
    public void shoppingCart(DataListener<ShoppingCart> listener) {
        // The manager does not serve the raw cart; shoppingCartItems reaches it through the inner
        // provider instead.
        throw new UnsupportedOperationException();
    }

    /**
     * This method and the ones below go to the inner provider unchanged, so its input checks and
     * error mapping apply.
     */
    @Override
    public void deleteShoppingCart(DataListener<Void> listener) {
        mShoppingCartProvider.deleteShoppingCart(listener);
    }

    @Override
    public void deleteShoppingCartItem(DataListener<Void> listener, String id) {
        mShoppingCartProvider.deleteShoppingCartItem(listener, id);
    }

    @Override
    public void addShoppingCartItem(DataListener<String> listener, ShoppingCartSbeItemData data) {
        mShoppingCartProvider.addShoppingCartItem(listener, data);
    }

    @Override
    public void updateShoppingCartItem(DataListener<UpdateCartResponse> listener, String id, ShoppingCartSbeItemData data) {
        mShoppingCartProvider.updateShoppingCartItem(listener, id, data);
    }

    @Override
    public void request(DataListener<RequestResponse> listener, Request requestBody) {
        mShoppingCartProvider.request(listener, requestBody);
    }

    @Override
    public void alterRequest(DataListener<AlterRequestResponse> listener, String requestId, AlterRequest alterRequest) {
        mShoppingCartProvider.alterRequest(listener, requestId, alterRequest);
    }

    @Override
    public void alterBundleRequest(DataListener<AlterRequestResponse> listener, String requestId, AlterRequest alterBundleRequest) {
        mShoppingCartProvider.alterBundleRequest(listener, requestId, alterBundleRequest);
    }

    /**
     * Linear search that returns a copy of the first profile whose id equals itemId, or null if
     * none does; copying gives each cart item its own profile object, even when two entries share
     * an id.
     */
    @Nullable
    private SbeProfile findSbeProfile(String itemId, List<SbeProfile> profiles) {
        for (SbeProfile profile : profiles) {
            if (profile.getId().equals(itemId)) {
                return SbeProfile.copy(profile);
            }
        }
        return null;
    }

    /**
     * Builds the displayed items once the catalog returns profiles for cartItemIds, reading
     * per-entry fields from the same cart that produced the ids.
     */
    private void profilesById(List<String> cartItemIds, final ShoppingCart cart, final DataListener<List<ShoppingCartItem>> listener) {
        mUnifiedCatalogProvider.sbeProfilesById(new DataListener<List<SbeProfile>>() {
            @Override
            public void onSuccess(List<SbeProfile> data) {
                List<ShoppingCartItem> cartItems = new ArrayList<>();

                // Walks the cart entries, not the returned profiles, so item order follows the
                // cart, and an entry whose profile is not returned is dropped, leaving the list
                // shorter than the cart.
                for (ShoppingCartWrapperItem item : cart.getItems()) {
                    if (item.getContent() == null) { // skip items without content
                        continue;
                    }
                    String itemId = item.getContent().getExternalId() == null ? item.getContent().getId() : item.getContent().getExternalId();

                    SbeProfile sbeProfile = findSbeProfile(itemId, data);
                    if (sbeProfile != null) {
                        SbeShoppingCartItem cartItem = new SbeShoppingCartItem(sbeProfile);
                        //Obo user from cart item
                        cartItem.setOboUser(item.getOboUser());
                        cartItem.setOboUsers(item.getContent().getOboUsers());
                        // The wrapper's own id, distinct from the content id used for the profile
                        // match.
                        cartItem.setShoppingCartItemId(item.getId());
                        cartItem.setSelectedQuantity(item.getContent().getQuantity());
                        cartItem.setRemovedBundleItems(item.getContent().getRemovedBundleIdList());
                        cartItem.setRequestIds(item.getContent().getRequestIds());
                        cartItem.setBundleRequestIds(item.getContent().getBundleRequestIds());
                        cartItems.add(cartItem);
                    }
                }
                listener.onSuccess(cartItems);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                // The catalog's error code is replaced by REQUEST_FAILED.
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        }, cartItemIds);
    }
}
