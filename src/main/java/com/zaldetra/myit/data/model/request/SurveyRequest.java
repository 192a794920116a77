/*
 * Holds a rating and an answer text, both stored unchanged as strings.
 */
package com.zaldetra.myit.data.model.request;

public class SurveyRequest {
    private String rate;
    private String answer;

    public SurveyRequest(String rate, String answer) {
        this.rate = rate;
        this.answer = answer;
    }
}
