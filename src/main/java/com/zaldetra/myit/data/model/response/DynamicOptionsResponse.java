/*
 * Pairs a list of choice options with a question id, through getters and setters that drop the
 * fields' m prefix.
 */
package com.zaldetra.myit.data.model.response;

import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;

import java.util.List;

public class DynamicOptionsResponse {

    /**
     * Both fields start null and are stored by reference exactly as given.
     */
    private List<SRDQuestionChoiceOption> mOptions;
    private String mQuestionId;

    public List<SRDQuestionChoiceOption> getOptions() {
        return mOptions;
    }

    public void setOptions(List<SRDQuestionChoiceOption> options) {
        this.mOptions = options;
    }

    public String getQuestionId() {
        return mQuestionId;
    }

    public void setQuestionId(String questionId) {
        this.mQuestionId = questionId;
    }
}
