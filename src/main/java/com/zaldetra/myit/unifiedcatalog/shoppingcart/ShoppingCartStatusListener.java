/*
 * Declares a callback that reports a question position, its questionnaire status and a completion
 * flag.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart;

import com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout.QuestionnaireStatus;

/**
 * Callback for questionnaire status changes.
 */
public interface ShoppingCartStatusListener {
    void onStatusChanged(int questionPosition, QuestionnaireStatus status, boolean completed);
}
