package com.zaldetra.myit.unifiedcatalog.interfaces;

import android.support.design.widget.TextInputLayout;

import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;

/**
 * Listener that informs hosting activity about certain events that occurred on the fragment
 */
public interface IConditionalQuestionFragment {
    /**
     * Calls when selection is made in the fragment
     * @param item question page item that was chosen
     * @param defaultAnswers answers that were chosen
     */
    void onAnswerSelected(PageItem item, QuestionAnswer defaultAnswers);
    /**
     * Same as onAnswerSelected, but also passes the input field that shows any error.
     */
    void onAnswerSelectedWithErrorUI(PageItem item, QuestionAnswer defaultAnswers, TextInputLayout textInputLayout);
    /**
     * Reports that the answer to this item was removed.
     */
    void onAnswerCleared(PageItem item);
}
