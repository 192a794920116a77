/*
 * Carries a list of SRD records alongside their question records, split by kind into text, number,
 * choice, choice-option and date lists. Question maps, condition maps, actions and a sync time
 * come with them. Every field is an independent read-write property with no validation or copying,
 * and each list starts null. The data stays flat, so grouping questions, options or conditions
 * under an SRD falls to the reader.
 */
package com.zaldetra.myit.data.model.response;

import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.model.servicerequest.SRDActions;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoice;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionConditionMap;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionDate;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionMap;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionNumber;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionText;

import java.util.List;

public class SRDsAndQuestionsResponse {

    /**
     * A primitive long; it reads 0 until setSyncTime runs.
     */
    private long syncTime;
    private List<SRD> srds;
    private List<SRDQuestionText> questionTexts;
    private List<SRDQuestionNumber> questionNumbers;

    /**
     * Choices and their options arrive as two flat lists rather than nested, so each option has to
     * be matched to its choice by the reader.
     */
    private List<SRDQuestionChoice> questionChoices;
    private List<SRDQuestionChoiceOption> questionChoiceOptions;
    private List<SRDQuestionMap> questionMaps;

    /**
     * Condition maps sit in their own list, apart from the plain question maps.
     */
    private List<SRDQuestionConditionMap> questionConditionMaps;
    private List<SRDQuestionDate> questionDates;
    private List<SRDActions> actions;

    /**
     * Returns the stored reference; changing it from outside changes this response as well.
     */
    public List<SRD> getSrds() {
        return srds;
    }

    public void setSrds(List<SRD> srds) {
        this.srds = srds;
    }

    public List<SRDQuestionText> getQuestionTexts() {
        return questionTexts;
    }

    /**
     * The parameter name is singular, but the whole list is stored in questionTexts.
     */
    public void setQuestionTexts(List<SRDQuestionText> questionText) {
        this.questionTexts = questionText;
    }

    public List<SRDQuestionNumber> getQuestionNumbers() {
        return questionNumbers;
    }

    public void setQuestionNumbers(List<SRDQuestionNumber> questionNumbers) {
        this.questionNumbers = questionNumbers;
    }

    public List<SRDQuestionChoice> getQuestionChoices() {
        return questionChoices;
    }

    public void setQuestionChoices(List<SRDQuestionChoice> questionChoices) {
        this.questionChoices = questionChoices;
    }

    /**
     * Holds the same option type that DynamicOptionsResponse carries for a single question.
     */
    public List<SRDQuestionChoiceOption> getQuestionChoiceOptions() {
        return questionChoiceOptions;
    }

    public void setQuestionChoiceOptions(List<SRDQuestionChoiceOption> questionChoiceOptions) {
        this.questionChoiceOptions = questionChoiceOptions;
    }

    public List<SRDQuestionMap> getQuestionMaps() {
        return questionMaps;
    }

    public void setQuestionMaps(List<SRDQuestionMap> questionMaps) {
        this.questionMaps = questionMaps;
    }

    public List<SRDQuestionConditionMap> getQuestionConditionMaps() {
        return questionConditionMaps;
    }

    public void setQuestionConditionMaps(List<SRDQuestionConditionMap> questionConditionMaps) {
        this.questionConditionMaps = questionConditionMaps;
    }

    public List<SRDQuestionDate> getQuestionDates() {
        return questionDates;
    }

    public void setQuestionDates(List<SRDQuestionDate> questionDates) {
        this.questionDates = questionDates;
    }

    public List<SRDActions> getActions() {
        return actions;
    }

    /**
     * Replaces the list outright; it does not merge with the actions already held.
     */
    public void setActions(List<SRDActions> actions) {
        this.actions = actions;
    }

    public long getSyncTime() {
        return syncTime;
    }

    /**
     * Overwrites any earlier value without comparing the two.
     */
    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}
