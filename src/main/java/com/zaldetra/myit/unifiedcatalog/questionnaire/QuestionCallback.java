/*
 * Callbacks for an answered question and for next or previous navigation by position.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire;

public interface QuestionCallback {

    void onQuestionAnswered();

    void onNextPressed(int position);

    void onPrevPressed(int position);

}
