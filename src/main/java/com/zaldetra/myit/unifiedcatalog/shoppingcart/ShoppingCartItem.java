/*
 * Defines one cart entry, either a single service or a bundle, passed between Android components
 * as a Parcelable. ShoppingCartHolder looks entries up by shopping cart item id in get,
 * getByCartId and getParentBundle, by plain id in get(String), and by request id in
 * getItemByRequestId. A bundle entry exposes its children through getShoppingCartBundleItems, and
 * each child points back to it through its bundle id and parent id.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart;

import android.os.Parcelable;
import android.widget.TextView;

import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.ProfilePrice;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.vo.OBOPerson;

import java.util.List;
import java.util.Map;

public interface ShoppingCartItem extends Parcelable {
    /**
     * Each status carries an explicit code that differs from its ordinal: UNDEFINED has ordinal 0
     * but code -1, and SUBMISSION_FAILED, declared last, has ordinal 5 but code 3, so compare or
     * store getStatusCode rather than ordinal().
     */
    enum Status {
        UNDEFINED(-1),
        INITIAL(0),
        QUESTIONNAIRE_NOT_LOADED(1),
        QUESTIONNAIRE_LOADED(2),
        SUBMITTED(4),
        SUBMISSION_FAILED(3);

        public int getStatusCode() {
            return mStatusCode;
        }

        public final int mStatusCode;

        Status(int code) {
            mStatusCode = code;
        }
    }

    void setUserChanged(boolean changed);

    boolean userChanged();

    void setCartIndex(int index);

    int getCartIndex();

    void setFailReason(String failReason);

    String getFailReason();

    boolean answerChanged();

    /**
     * Read without a null check throughout ShoppingCartHolder, whose updateCartAvailability writes
     * availability and bundled services into it.
     */
    SbeProfile getSbeProfile();

    String getId();

    String getName();

    String getIconUrl();

    void displayCostText(TextView oneTimeCostView, TextView recurringCostView);

    List<OBOPerson> getOboUsers();

    void setOboUsers(List<OBOPerson> oboUsers);

    Status getStatus();

    void setStatus(Status status);

    void setRequestId(String requestId);

    String getRequestId();

    boolean isBundle();

    List<SbeProfile> getBundledServices();

    Map<String, String> getBundleRequestIds();

    void setBundleRequestIds(Map<String, String> requestIds);

    Quantity getBundleQuantity();

    String getOrderId();

    void setOrderId(String orderId);

    void setRequestIds(Map<String, String> requestIds);

    Map<String, String> getRequestIds();

    ProfilePrice getOneTimeCost();

    ProfilePrice getRecurringCost();

    void displaySLAShortText(TextView slaText);

    boolean available();

    Quantity getQuantity();

    long getSelectedQuantity();

    void setSelectedQuantity(long selectedQuantity);

    void setBundleId(String bundleId);

    String getBundleId();

    long getUserSelectedQuantity();

    String getBundleRequestId();

    void setBundleRequestId(String requestId);

    void setShoppingCartBundleItems(List<SbeShoppingCartItem> shoppingCartBundleItems);

    /**
     * Null until ShoppingCartHolder.add builds the children of a multi-request bundle; the holder
     * treats null as not yet expanded.
     */
    List<SbeShoppingCartItem> getShoppingCartBundleItems();

    /**
     * Written by getAllWithMultiRequest with the parent's cart item id and read back by
     * getParentBundle.
     */
    void setShoppingCartParentId(String shoppingCartParentId);

    String getShoppingCartParentId();

    String getParentBundleName();

    void setParentBundleName(String parentBundleName);

    void setOboUser(OBOPerson oboUser);

    OBOPerson getOboUser();

    List<SbeProfile> getUnavailableBundledItems();

    //Indicates that the user has UNAVAILABLE items on the bundle,
    // and it is necessary to display a warning message.
    boolean hasUnavailableBundledItems();

    void setAnswerChanged(boolean changed);

    List<String> getRemovedBundleItems();

    /**
     * ShoppingCartHolder.getItemByRequestId uses this setter to copy the parent's list onto a
     * matched child.
     */
    void setRemovedBundleItems(List<String> removedBundleItems);

    String getShoppingCartItemId();

}
