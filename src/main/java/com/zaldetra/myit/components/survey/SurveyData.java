/*
 * Serializable holder for a survey's rating, comment and question text; the no-argument
 * constructor leaves both strings null and the rating at -1.
 */
package com.zaldetra.myit.components.survey;

import java.io.Serializable;

/**
 * Survey data
 */
public class SurveyData implements Serializable {
    public String commentValue;
    public String questionValue;
    public int ratingValue;

    public SurveyData(int ratingValue, String commentValue, String questionValue) {
        this.questionValue = questionValue;
        this.ratingValue = ratingValue;
        this.commentValue = commentValue;
    }

    public SurveyData() {
        this.questionValue = null;
        this.ratingValue = -1;
        this.commentValue = null;
    }
}
