package com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout;

import android.support.v4.app.Fragment;

import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.unifiedcatalog.fragment.BaseCheckoutFragment;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.SbeShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartHolder;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout pager in which each multi request bundle is replaced by one page per bundle item.
 */
public class ShoppingCartCheckoutFragment extends BaseCheckoutFragment {

    public static final String TAG = ShoppingCartCheckoutFragment.class.getCanonicalName();

    public static ShoppingCartCheckoutFragment newInstance() {
        return new ShoppingCartCheckoutFragment();
    }

    /**
     * Flattens the cart: bundles vanish and their items take their place, in order. Each returned
     * item's cart index equals its position in the list, and reloadBundleQuestionnaires compares
     * that index with pager positions. Example: a cart [A, bundle B of 3 items, C] gives [A, B1,
     * B2, B3, C] with indexes 0 to 4.
     */
    @Override
    public List<ShoppingCartItem> getShoppingCartItems() {
        // Get all items
        List<ShoppingCartItem> shoppingCartItems = new ArrayList<>(ShoppingCartHolder.getInstance().getAvailableItems());

        // Compile the bundle items
        List<ShoppingCartItem> compiledShoppingItems = new ArrayList<>();
        for (ShoppingCartItem item : shoppingCartItems) {
            // Compile multi request (remove bundles and compile the items)
            if (item.getSbeProfile().isMultiRequestBundle()) {

                List<SbeShoppingCartItem> bundleItems = item.getShoppingCartBundleItems();
                for (SbeShoppingCartItem bundleItem : bundleItems) {
                    bundleItem.setShoppingCartParentId(item.getShoppingCartItemId());
                    bundleItem.setParentBundleName(item.getName());
                    bundleItem.setSelectedQuantity(item.getUserSelectedQuantity());
                    bundleItem.setOboUser(item.getOboUser());
                    // Save bundle quantity (number of quantity selected)
                    Quantity bundleQuantity = new Quantity(item.getQuantity());
                    // Save bundle item quantity
                    Quantity quantity = bundleItem.getSbeProfile().getQuantity();
                    // add the bundle min quantity to the bundle quantity object
                    // for number of purchase calculation
                    bundleQuantity.setBundleItemQuantity(quantity.getMin());
                    bundleItem.setBundleQty(bundleQuantity);
                    bundleItem.setRequestIds(item.getRequestIds());

                    compiledShoppingItems.add(bundleItem);
                    // save index of the item
                    bundleItem.setCartIndex(compiledShoppingItems.size() - 1);
                }
            } else {
                compiledShoppingItems.add(item);
                item.setCartIndex(compiledShoppingItems.size() - 1);
            }
        }
        return compiledShoppingItems;
    }

    /**
     * Resets and reloads the questionnaires of all sub items of a bundle.
     *
     * @param action The bundle shopping cart item
     * @param currentItemIndex Index of the current page within the bundle
     */
    public void reloadBundleQuestionnaires(ShoppingCartItem action, int currentItemIndex) {
        // Find the page range covered by the bundle items
        int fragmentIndex = mPager.getCurrentItem() - currentItemIndex;
        // The range is fragmentIndex inclusive to fragmentStopIndex exclusive. In the example
        // above, being on B3 (pager position 3, currentItemIndex 2) gives 1 to 4.
        int fragmentStopIndex;
        if (action.getShoppingCartBundleItems() != null) {
            fragmentStopIndex = fragmentIndex + action.getShoppingCartBundleItems().size();
        } else {
            // Without bundle items the range is empty, so no status is reset and no fragment is
            // reinitialised, though the pager still moves to fragmentIndex.
            fragmentStopIndex = 0;
        }
        // Apply status on all sub items
        for (int i = fragmentIndex; i < fragmentStopIndex; i++) {
            setQuestionnaireStatus(i, QuestionnaireStatus.UNKNOWN, true);
        }
        // Back to first item of the bundle
        mPager.setCurrentItem(fragmentIndex);

        // Reload the fragments init in order to display new (or obo related) questions
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShoppingCartItemFragment) {
                ShoppingCartItemFragment shoppingCartItemFragment = (ShoppingCartItemFragment) fragment;
                // check if item was not removed in-between
                if (shoppingCartItemFragment.getShoppingCartItem() != null) {
                    int index = shoppingCartItemFragment.getShoppingCartItem().getCartIndex();
                    if (index >= fragmentIndex && index < fragmentStopIndex) {
                        // The obo user is updated before init so the reloaded questions use the
                        // bundle's current obo user. Only the bundle's first page gets init(true).
                        shoppingCartItemFragment.updateObo(action.getOboUser());
                        shoppingCartItemFragment.init((index == fragmentIndex));
                    }
                }

            }
        }
    }
}
