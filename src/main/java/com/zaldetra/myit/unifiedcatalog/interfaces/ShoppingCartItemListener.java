/*
 * Callbacks for stepping through shopping cart items, completing a request, reporting a loaded
 * item questionnaire and OBO changes.
 */
package com.zaldetra.myit.unifiedcatalog.interfaces;

import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

public interface ShoppingCartItemListener {
    int getCurrentItem();
    void onNextClicked();
    void onPrevClicked();
    void onCompleteRequestClicked();
    void onItemQuestionnaireLoaded(boolean haveData, ShoppingCartItem item, String queryPrefix);
    void onOBOChanged(String oboUserId, Boolean isOboRequest);
}
