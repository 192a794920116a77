/*
 * Couples one QuestionAnswer with the TextInputLayout on which it is entered or shown, so both can
 * be handled as one item; either part can be swapped later through its setter.
 */
package com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions;

import android.support.design.widget.TextInputLayout;

/**
 * Pairs a question answer with the input layout that shows it.
 */
public class DetailQuestionAnswer {

    private QuestionAnswer mQuestionAnswer;
    private TextInputLayout mQuestionTextInputLayout;



    /**
     * Leaves the layout null until setQuestionTextInputLayout is called, so callers of
     * getQuestionTextInputLayout must allow for null.
     */
    public DetailQuestionAnswer (QuestionAnswer questionAnswer){
        mQuestionAnswer = questionAnswer;
    }

    public DetailQuestionAnswer (QuestionAnswer questionAnswer, TextInputLayout questionTextInputLayout){
        mQuestionAnswer = questionAnswer;
        mQuestionTextInputLayout = questionTextInputLayout;

    }




    public QuestionAnswer getQuestionAnswer() {
        return mQuestionAnswer;
    }

    public void setQuestionAnswer(QuestionAnswer questionAnswer) {
        mQuestionAnswer = questionAnswer;
    }

    public TextInputLayout getQuestionTextInputLayout() {
        return mQuestionTextInputLayout;
    }

    public void setQuestionTextInputLayout(TextInputLayout questionTextInputLayout) {
        mQuestionTextInputLayout = questionTextInputLayout;
    }

}
