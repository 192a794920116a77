/*
 * Keeps one process-wide list of cart items and expands multi-request bundles into one child item
 * per bundled service when they are added. Items can be looked up by request id, cart id, plain id
 * or parent link, with top-level items searched before each item's bundle children. Every add,
 * remove, clearItems and clear ends by notifying registered subscribers with the live list.
 * getAllWithMultiRequest flattens parents and children and stamps each child's parent id, which
 * getParentBundle needs to find the parent. updateCartAvailability refreshes each item's profile
 * through the data provider and reports back once all requests have answered.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart;

import android.text.TextUtils;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.confirmation.ShoppingCartRequestHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.util.CollectionUtils;

/**
 * Singleton shopping cart holder.
 */
// Implementation details:
// IMPORTANT NOTE: the class uses synchronized collections but it actually cannot be guaranteed
// that iterations performed in it will be mutual exclusive - to do it we should lock each of such places
// but it is quite complicated.
public class ShoppingCartHolder {

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no lazy
     * initialisation.
     */
    private static final ShoppingCartHolder sInstance = new ShoppingCartHolder();
    /**
     * Holds top-level items only, in insertion order; bundle children live inside their parent
     * item, not in this list.
     */
    private final List<ShoppingCartItem> mItems = Collections.synchronizedList(new ArrayList<ShoppingCartItem>());
    /**
     * Guarded by locking on the set itself in subscribe, unsubscribe and notifySubscribers; a
     * subscriber added twice is kept once.
     */
    private final Set<ShoppingCartSubscriber> mSubscribers = new HashSet<ShoppingCartSubscriber>();
    /**
     * Reset to null by clear and when remove empties the cart; clearItems leaves it unchanged.
     */
    private String mTitle;

    public static synchronized ShoppingCartHolder getInstance() {
        return sInstance;
    }

    private ShoppingCartHolder() {
        // singleton
    }

    /**
     * Adds the item to the cart.
     */
    public void add(ShoppingCartItem item) {
        // The item is in the list before its bundle children are attached, but subscribers are
        // told only after the children are attached.
        mItems.add(item);
        // Children are built only when the item carries no children list yet, so an item that
        // already has one keeps it.
        if (item.getSbeProfile().isMultiRequestBundle() && item.getShoppingCartBundleItems() == null) {
            List<SbeShoppingCartItem> sbeShoppingCartItems = new ArrayList<SbeShoppingCartItem>();
            for (SbeProfile bundledService : item.getBundledServices()) {
                bundledService.setupOptionalItems();
                SbeShoppingCartItem sbeShoppingCartItem = new SbeShoppingCartItem(bundledService);

                sbeShoppingCartItem.setOboUser(item.getOboUser());
                sbeShoppingCartItem.setBundleId(item.getId());
                sbeShoppingCartItem.setSelectedQuantity(sbeShoppingCartItem.getUserSelectedQuantity());
                sbeShoppingCartItem.setOboUser(sbeShoppingCartItem.getOboUser());

                // The child's bundle quantity copies the child's own quantity, with the bundle
                // item count taken from the parent's minimum; for a parent minimum of 2, every
                // child records 2.
                Quantity bundleQty = new Quantity(sbeShoppingCartItem.getQuantity());
                bundleQty.setBundleItemQuantity(item.getSbeProfile().getQuantity().getMin());
                sbeShoppingCartItem.setBundleQty(bundleQty);
                sbeShoppingCartItem.setBundleRequestIds(item.getBundleRequestIds());
                sbeShoppingCartItems.add(sbeShoppingCartItem);
            }
            item.setShoppingCartBundleItems(sbeShoppingCartItems);
        }
        notifySubscribers();
    }

    /**
     * Returns current shopping cart size.
     */
    public int size() {
        return mItems.size();
    }

    /**
     * Thread safe getter for items list.
     */
    public List<ShoppingCartItem> getAll() { // 'defensive copy' - unmodifiable copy of the original list
        return Collections.unmodifiableList(new ArrayList<ShoppingCartItem>(mItems));
    }

    /**
     * Flattens the given items into parent-then-children order: a multi-request bundle with two
     * children yields bundle, child1, child2, while other items appear once. Each child is stamped
     * with the parent's cart item id and bundle name. The parent's selected quantity and OBO user
     * are overwritten on every pass, so the last child's values remain. The children list is read
     * without a null check, so it must already be set, as add does.
     */
    public static  List<ShoppingCartItem> getAllWithMultiRequest(final List<ShoppingCartItem> shoppingCartItems) { // 'defensive copy' - unmodifiable copy of the resulting list
        List<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
        for (ShoppingCartItem item : shoppingCartItems) {
            if(item.getSbeProfile().isMultiRequestBundle()){
                items.add(item);
                for (ShoppingCartItem bundleItem : item.getShoppingCartBundleItems()) {
                    bundleItem.setShoppingCartParentId(item.getShoppingCartItemId());
                    bundleItem.setParentBundleName(item.getParentBundleName());
                    item.setSelectedQuantity(bundleItem.getUserSelectedQuantity());
                    item.setOboUser(bundleItem.getOboUser());
                    items.add(bundleItem);
                }
            } else {
                items.add(item);
            }
        }
        return Collections.unmodifiableList(new ArrayList<ShoppingCartItem>(items));
    }

    /**
     * Passes a snapshot, so the flattening loop never iterates the shared list directly.
     */
    public  List<ShoppingCartItem> getAllWithMultiRequest() { // works on a copy of the items list
        return getAllWithMultiRequest(new ArrayList<>(mItems));
    }


    /**
     * Returns shopping cart item by it's request id.
     */
    public ShoppingCartItem getItemByRequestId(String itemRequestID) {
        // A top-level request id is checked before that item's children. A matching child first
        // receives its parent's removed-bundle-items list, so callers see that list on the child.
        // Returns null when nothing matches, including for a null id.
        for (ShoppingCartItem item : mItems) {
            if (item.getRequestId() != null && item.getRequestId().equals(itemRequestID)) {
                return item;
            } else if(!CollectionUtils.isEmpty(item.getShoppingCartBundleItems())) {
                for (ShoppingCartItem bundleItem : item.getShoppingCartBundleItems()) {
                    if (bundleItem.getRequestId() != null && bundleItem.getRequestId().equals(itemRequestID)) {
                        bundleItem.setRemovedBundleItems(item.getRemovedBundleItems());
                        return bundleItem;
                    }
                }
            }
        }
        return null;
    }

    public ShoppingCartItem getParentBundle(ShoppingCartItem shoppingCartItem) {
        // Looks only at top-level items and matches their cart item id against the parent id that
        // getAllWithMultiRequest writes onto children; until that has run, this class has set no
        // parent id on them.
        for (ShoppingCartItem item : mItems) {
            if (item.getShoppingCartItemId() != null && item.getShoppingCartItemId().equals(shoppingCartItem.getShoppingCartParentId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns shopping cart item that corresponds to incoming shopping cart item.
     */
    public ShoppingCartItem get(ShoppingCartItem shoppingCartItem) {
        // A top-level item matches on cart item id; otherwise, only when the incoming item has a
        // bundle id, that item's children are searched by plain id. The first match in list order
        // wins.
        for (ShoppingCartItem item : mItems) {
            if (item.getShoppingCartItemId() != null && item.getShoppingCartItemId().equals(shoppingCartItem.getShoppingCartItemId())) {
                return item;
            }else if(shoppingCartItem.getBundleId() !=null&&item.getShoppingCartBundleItems() != null){
                for (ShoppingCartItem bundleItem: item.getShoppingCartBundleItems()) {
                    if(bundleItem.getId().equals(shoppingCartItem.getId())){
                        return bundleItem;
                    }
                }
            }
        }
        return null;
    }

    public ShoppingCartItem getByCartId(String cartId){
        // A null or empty id returns null at once, and items without a cart item id never match.
        if (TextUtils.isEmpty(cartId)){
            return null;
        }
        for (ShoppingCartItem item : mItems){
            if (!TextUtils.isEmpty(item.getShoppingCartItemId()) && item.getShoppingCartItemId().equals(cartId)){
                return item;
            }else if (!CollectionUtils.isEmpty(item.getShoppingCartBundleItems())){
                for (ShoppingCartItem bundleItem : item.getShoppingCartBundleItems()){
                    if (bundleItem != null && !TextUtils.isEmpty(bundleItem.getShoppingCartItemId())
                    && bundleItem.getShoppingCartItemId().equals(cartId)){
                        return bundleItem;
                    }
                }
            }
        }
        return null;
    }

    public ShoppingCartItem get(String id){
        // Same search as getByCartId but on plain ids: a parent and one of its children that share
        // an id resolve to the parent, since top-level ids are tested first.
        if (TextUtils.isEmpty(id)){
            return null;
        }
        for (ShoppingCartItem item : mItems){
            if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(id)){
                return item;
            }else if (!CollectionUtils.isEmpty(item.getShoppingCartBundleItems())){
                for (ShoppingCartItem bundleItem : item.getShoppingCartBundleItems()){
                    if (bundleItem != null && !TextUtils.isEmpty(bundleItem.getId())
                            && bundleItem.getId().equals(id)){
                        return bundleItem;
                    }
                }
            }
        }
        return null;
    }

    public void remove(ShoppingCartItem selectedShoppingCartItem) {
        // Removal uses equals. Removing the last item also resets the title and calls the helper's
        // server-side comment removal before subscribers are notified.
        mItems.remove(selectedShoppingCartItem);
        if(mItems != null && mItems.size() == 0){
            setTitle(null);
            ShoppingCartRequestHelper.removeCommentOnServer("tag");
        }
        notifySubscribers();
    }

    public void clearItems() {
        mItems.clear();
        notifySubscribers();
    }

    public void clear() {
        mItems.clear();
        setTitle(null);
        notifySubscribers();
    }

    void subscribe(ShoppingCartSubscriber subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.add(subscriber);
        }
    }

    void unsubscribe(ShoppingCartSubscriber subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    private void notifySubscribers() {
        synchronized (mSubscribers) {
            for (ShoppingCartSubscriber subscriber : mSubscribers) {
                // Subscribers get the live synchronized list, not a copy, so later changes show
                // through it; each callback runs while the subscriber set is locked.
                subscriber.onShoppingCartUpdated(mItems);
            }
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * onFinish runs once every profile request has answered, or at once for an empty cart. On error an item keeps
     * its previous availability and bundled services.
     */
    void updateCartAvailability(SyncListener listener) {
        DataProvider data = DataProviderFactory.create();
        // Works on a snapshot, so items added or removed during the requests do not change the
        // count; replies still update the item objects, which are shared with the cart.
        List<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>(mItems);
        if (items.isEmpty()) {
            listener.onFinish();
            return;
        }
        // Counts outstanding replies. Success and error both decrement it, and whichever reply
        // brings it to zero calls onFinish; with three items, the third reply to arrive, in any
        // order, finishes.
        final AtomicInteger pending = new AtomicInteger(items.size());
        for (ShoppingCartItem item : items) {
            data.getSbeProfile(new DataListener<SbeProfile>() {
                @Override
                public void onSuccess(SbeProfile result) {
                    // Only availability and bundled services are copied from the fresh profile;
                    // other profile fields stay as they were.
                    item.getSbeProfile().setAvailable(result.isAvailable());
                    item.getSbeProfile().setBundledServices(result.getBundledServices());
                    if (pending.decrementAndGet() == 0) {
                        listener.onFinish();
                    }
                }

                @Override
                public void onError(ErrorCode error) {
                    if (pending.decrementAndGet() == 0) {
                        listener.onFinish();
                    }
                }
            }, item.getSbeProfile().getId());
        }
    }

    /**
     * Filters top-level items by the availability that updateCartAvailability last wrote and
     * returns a new mutable list; bundle children are not listed separately.
     */
    public List<ShoppingCartItem> getAvailableItems() {
        List<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
        for (ShoppingCartItem item : mItems) {
            if (item.getSbeProfile().isAvailable()) {
                list.add(item);
            }
        }
        return list;
    }

    interface ShoppingCartSubscriber {
        void onShoppingCartUpdated(Collection<ShoppingCartItem> shoppingCartItems);
    }

    public interface SyncListener {
        void onFinish();
    }
}
