/*
 * Status of a questionnaire page; UNKNOWN marks pages reset before reload.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart.checkout;

public enum QuestionnaireStatus {
    UNKNOWN,
    QUESTIONNAIRE_OK,
    WARNING
}
