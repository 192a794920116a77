/*
 * Gathers service request definitions and their question data into one SRDsAndQuestionsResponse.
 * Each parse call receives one named JSON source, matches the name against nine constants and
 * passes the parsed array to the matching setter, and getResponse returns the same object after
 * the calls. The names must match exactly, since equals is case-sensitive, and a name with no
 * match is dropped without error.
 */
package com.zaldetra.myit.data.model.deserializer.strategy;

import com.zaldetra.myit.data.model.deserializer.datasource.DataSourceStrategy;
import com.zaldetra.myit.data.model.response.SRDsAndQuestionsResponse;
import com.zaldetra.myit.data.model.servicerequest.SRD;
import com.zaldetra.myit.data.model.servicerequest.SRDActions;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoice;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionConditionMap;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionDate;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionMap;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionNumber;
import com.zaldetra.myit.data.model.servicerequest.SRDQuestionText;
import com.google.gson.JsonObject;

public class SRDsAndQuestionsStrategy extends DataSourceStrategy<SRDsAndQuestionsResponse> {
    /**
     * Primary source, and the only one whose JSON is checked for syncTime.
     */
    private static final String SOURCE_SRD = "ServiceRequestDefinition";


    /**
     * Question sources: the map, the typed question kinds, condition maps and choice options.
     */
    private static final String SOURCE_SRD_QUESTION_MAP = "ServiceRequestDefinitionQuestionMap";
    private static final String SOURCE_SRD_QUESTION_TEXT = "ServiceRequestDefinitionQuestionText";
    private static final String SOURCE_SRD_QUESTION_DATE = "ServiceRequestDefinitionQuestionDate";
    private static final String SOURCE_SRD_QUESTION_CONDITION_MAP = "ServiceRequestDefinitionQuestionConditionMap";
    private static final String SOURCE_SRD_QUESTION_NUMBER = "ServiceRequestDefinitionQuestionNumber";
    private static final String SOURCE_SRD_QUESTION_CHOICE_OPTION = "ServiceRequestDefinitionQuestionChoiceOption";

    /**
     * Actions and question choices, checked last in the else-if chain.
     */
    private static final String SOURCE_SRD_ACTIONS = "ServiceRequestDefinitionActions";
    private static final String SOURCE_SRD_QUESTION_CHOICE = "ServiceRequestDefinitionQuestionChoice";


    /**
     * Single response filled in place by every parse call and held for the strategy's whole life.
     */
    private SRDsAndQuestionsResponse mResponse = new SRDsAndQuestionsResponse();

    @Override
    public void parse(String responseName, JsonObject json) {
        // Tests run in order and stop at the first match, and the names are distinct, so at most
        // one branch runs per call. Example: ServiceRequestDefinitionQuestionDate fails the first
        // three tests and calls setQuestionDates.
        if (responseName.equals(SOURCE_SRD)) {
            mResponse.setSrds(parseItems(json, SRD[].class));
            // syncTime is optional. When present it must be readable as a long, or getAsLong
            // throws.
            if (json.has("syncTime")) {
                mResponse.setSyncTime(json.get("syncTime").getAsLong());
            }
        } else if (responseName.equals(SOURCE_SRD_QUESTION_MAP)) {
            mResponse.setQuestionMaps(parseItems(json, SRDQuestionMap[].class));
        } else if (responseName.equals(SOURCE_SRD_QUESTION_TEXT)) {
            mResponse.setQuestionTexts(parseItems(json, SRDQuestionText[].class));
        } else if (responseName.equals(SOURCE_SRD_QUESTION_DATE)) {
            mResponse.setQuestionDates(parseItems(json, SRDQuestionDate[].class));
        } else if (responseName.equals(SOURCE_SRD_QUESTION_CONDITION_MAP)) {
            mResponse.setQuestionConditionMaps(parseItems(json, SRDQuestionConditionMap[].class));
        } else if (responseName.equals(SOURCE_SRD_QUESTION_NUMBER)) {
            mResponse.setQuestionNumbers(parseItems(json, SRDQuestionNumber[].class));
        } else if (responseName.equals(SOURCE_SRD_QUESTION_CHOICE_OPTION)) {
            mResponse.setQuestionChoiceOptions(parseItems(json, SRDQuestionChoiceOption[].class));
        } else if (responseName.equals(SOURCE_SRD_ACTIONS)) {
            mResponse.setActions(parseItems(json, SRDActions[].class));
        } else if (responseName.equals(SOURCE_SRD_QUESTION_CHOICE)) {
            mResponse.setQuestionChoices(parseItems(json, SRDQuestionChoice[].class));
        }
    }

    @Override
    public SRDsAndQuestionsResponse getResponse() {
        // Returns the accumulated field itself, so later parse calls still change what the caller
        // holds.
        return mResponse;
    }

}
