/*
 * Pages the checkout pager with one ShoppingCartItemFragment per item that is not a multi-request
 * bundle, and tells each fragment whether it is the first or last page. When a page is selected,
 * it collects request ids from earlier questionnaires and hands them to that page's fragment as
 * prefill before calling its onPageSelected. Positions index both mItems and the superclass's
 * mFragments, so the two stay in the same order.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.zaldetra.myit.components.FragmentStatePagerAdapter;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartStatusListener;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartCheckoutItemAdapter extends FragmentStatePagerAdapter {

    /**
     * Items in page order; a position is an index into this list.
     */
    private final List<ShoppingCartItem> mItems = new ArrayList<>();
    private ShoppingCartStatusListener mShoppingCartStatusListener;

    public ShoppingCartCheckoutItemAdapter(FragmentManager fragmentManager, List<ShoppingCartItem> items) {
        super(fragmentManager);

        // Skip multi request bundles, only their compiled items get a page
        for (ShoppingCartItem item : items) {
            if (!item.getSbeProfile().isMultiRequestBundle()) {
                mItems.add(item);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        boolean isFirst = position == 0;
        // With three items, position 2 is last; with one item, page 0 is both first and last.
        boolean isLast = position == mItems.size() - 1;

        // Passes the listener's current value, so fragments created before
        // setShoppingCartStatusListener is called receive null.
        return ShoppingCartItemFragment.newInstance(mItems.get(position), isFirst, isLast, position, mShoppingCartStatusListener);
    }

    public void setShoppingCartStatusListener(ShoppingCartStatusListener shoppingCartStatusListener) {
        mShoppingCartStatusListener = shoppingCartStatusListener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).getName();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public ShoppingCartItemFragment getShoppingCartFragment(int position) {
        return (ShoppingCartItemFragment) mFragments.get(position);
    }

    public List<Fragment> getFragments() {
        return mFragments;
    }

    public void onPageSelected(int position) {
        ShoppingCartItemFragment fragment = (ShoppingCartItemFragment) mFragments.get(position);
        initFragment(fragment, position);
    }

    private void initFragment(ShoppingCartItemFragment fragment, int position) {
        ShoppingCartItem item = mItems.get(position);

        // A page with no fragment gets no prefill ids and no onPageSelected call.
        if (fragment == null) {
            return;
        }

        List<String> requestIds = new ArrayList<>();
        // If the item doesn't already have a request attached, handle requests from older questionnaires to allow segmented questionnaires
        String requestId = item.getRequestId();
        // Prefill only applies when the item has no request of its own; otherwise an empty list is
        // passed. For example, with items A (r1), B (r2) and C (no request), selecting C at
        // position 2 yields [r1, r2].
        if (requestId == null) {
            for (int i = 0; i < mItems.size(); i++) {
                ShoppingCartItem otherShoppingCartItem = mItems.get(i);
                if (!otherShoppingCartItem.getId().equals(item.getId())) {
                    if (position > i) {
                        requestIds.add(otherShoppingCartItem.getRequestId());
                    }
                } else if (!TextUtils.isEmpty(otherShoppingCartItem.getRequestId()) && !otherShoppingCartItem.getRequestId().equals(requestId)) {
                    requestIds.add(otherShoppingCartItem.getRequestId());
                }
            }
        }

        // Set before onPageSelected so the fragment already holds its prefill ids when it handles
        // selection.
        fragment.setPrefillIds(requestIds);
        fragment.onPageSelected();
    }
}
